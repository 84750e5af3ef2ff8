// Small working replacement for the workflow server's file service, which cannot be had: an RMI
// registry on this machine serving FileService and UtilityService, with the files kept in a folder.
// Start: java -cp <classes> pe.pase.FileServer [port] [folder]
package pe.pase;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import pe.filesystem.FileTransfer;
import pe.filesystem.FileTransferImpl;

public class FileServer extends UnicastRemoteObject implements FileService, UtilityService
{
    private final File folder;
    /** File ID to the AttachFileInfo recorded when the file was stored, shared by all transfers. */
    private final Hashtable records = new Hashtable();
    private final Hashtable transfers = new Hashtable();

    private FileServer(File folder) throws RemoteException
    {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
        File folder = new File(args.length > 1 ? args[1] : "fileserver");
        start(port, folder);
        System.out.println("File server on localhost:" + port + ", files in " + folder.getAbsolutePath());
    }

    public static FileServer start(int port, File folder) throws RemoteException
    {
        // Set before anything is exported, so clients are sent to loopback alone.
        System.setProperty("java.rmi.server.hostname", "localhost");
        folder.mkdirs();
        Registry registry = LocateRegistry.createRegistry(port);
        FileServer server = new FileServer(folder);
        registry.rebind("FileService", server);
        registry.rebind("UtilityService", server);
        return server;
    }

    public FileTransfer getFileTransfer() throws RemoteException
    {
        FileTransferImpl transfer = new FileTransferImpl(folder, records);
        transfers.put(transfer.getID(), transfer);
        return transfer;
    }

    public void releaseFileTransfer(String id) throws RemoteException
    {
        FileTransferImpl transfer = (FileTransferImpl)transfers.remove(id);
        if (transfer != null)
        {
            transfer.closeFile();
            UnicastRemoteObject.unexportObject(transfer, true);
        }
    }

    public long getServerTime()
    {
        return System.currentTimeMillis();
    }
}
