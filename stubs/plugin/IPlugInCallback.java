// Stand-in for the workflow client's plug-in callback: what the host's scripts call on a plug-in.
package plugin;

public interface IPlugInCallback
{
    void attachFile(String fileName, String filePath, boolean bMultiFile);

    boolean hasModify();
}
