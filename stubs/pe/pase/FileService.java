// Stand-in for the workflow server's remote file service; FileServer in this folder serves it.
package pe.pase;

import java.rmi.Remote;
import java.rmi.RemoteException;

import pe.filesystem.FileTransfer;

public interface FileService extends Remote
{
    FileTransfer getFileTransfer() throws RemoteException;

    void releaseFileTransfer(String id) throws RemoteException;
}
