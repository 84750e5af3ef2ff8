// Stand-in for the workflow server's remote utility service; FileServer in this folder serves it.
package pe.pase;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UtilityService extends Remote
{
    long getServerTime() throws RemoteException;
}
