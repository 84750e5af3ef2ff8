// Stand-in for the workflow client's system callback, which the host hands each plug-in.
package plugin;

import javax.swing.JComponent;

import pe.pase.ClientAPI;

public interface ISystemCallback
{
    ClientAPI getClientAPI();

    JComponent getCompByName(String name);
}
