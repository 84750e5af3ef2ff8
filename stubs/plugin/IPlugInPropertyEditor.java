// Stand-in for the workflow client's property editor type, which the designer asks a plug-in for.
package plugin;

public interface IPlugInPropertyEditor
{
}
