// Stand-in for the workflow server's remote file transfer; FileTransferImpl in this folder serves
// it. A transfer has at most one file open at a time, for reading or for writing.
package pe.filesystem;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface FileTransfer extends Remote
{
    String getID() throws RemoteException;

    String getNewFileID() throws RemoteException;

    String createTempFile(AttachFileInfo info) throws RemoteException;

    boolean openTempFile(String fileID, boolean read) throws RemoteException;

    boolean writeData(TransBuffer buf) throws RemoteException;

    boolean renameTempFile(AttachFileInfo info) throws RemoteException;

    boolean openFile(String fileID, boolean read) throws RemoteException;

    TransBuffer readData() throws RemoteException;

    void closeFile() throws RemoteException;

    boolean deleteFile(String fileID) throws RemoteException;

    Vector getFileList(String artInsID) throws RemoteException;

    Vector getFileList(String artInsID, String itemID) throws RemoteException;
}
