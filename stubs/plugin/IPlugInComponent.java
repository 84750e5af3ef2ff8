// Stand-in for the workflow client's plug-in contract: the calls the host makes on a form
// component. The real host platform is not in this repo.
package plugin;

import javax.swing.JComponent;

public interface IPlugInComponent
{
    IPlugInCallback getPlugInCallback();

    void setSystemCallback(ISystemCallback callback);

    JComponent getJComponent();

    Object getProperty(String name);

    void setProperty(String name, Object obj);
}
