// Stand-in for the workflow client's globals: the one ClientAPI of this client, the same one that
// the host's system callback hands the plug-in.
package objectbroker;

import pe.pase.ClientAPI;

public class Globals
{
    private static final ClientAPI clientAPI = new ClientAPI();

    public static ClientAPI getClientAPI()
    {
        return clientAPI;
    }
}
