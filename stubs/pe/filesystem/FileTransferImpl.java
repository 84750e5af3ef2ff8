// Small working replacement for the workflow server's file transfer: each call works on the files
// of the server's folder, a stored file under its file ID and its upload under the ID plus ".tmp".
package pe.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

public class FileTransferImpl extends UnicastRemoteObject implements FileTransfer
{
    private final String id = UUID.randomUUID().toString();
    private final File folder;
    private final Hashtable records;
    private final byte[] block = new byte[4096];
    private InputStream in;
    private OutputStream out;

    public FileTransferImpl(File folder, Hashtable records) throws RemoteException
    {
        this.folder = folder;
        this.records = records;
    }

    private File stored(String fileID)
    {
        return new File(folder, fileID);
    }

    private File temp(String fileID)
    {
        return new File(folder, fileID + ".tmp");
    }

    public String getID()
    {
        return id;
    }

    public String getNewFileID()
    {
        return UUID.randomUUID().toString();
    }

    public String createTempFile(AttachFileInfo info) throws RemoteException
    {
        String fileID = info.getFileID();
        if (fileID == null || fileID.length() == 0)
            fileID = getNewFileID();
        try
        {
            new FileOutputStream(temp(fileID)).close();
        }
        catch (IOException e)
        {
            throw new RemoteException("cannot create the temp file of " + fileID, e);
        }
        return fileID;
    }

    public boolean openTempFile(String fileID, boolean read)
    {
        return open(temp(fileID), read);
    }

    public boolean openFile(String fileID, boolean read)
    {
        return open(stored(fileID), read);
    }

    private boolean open(File file, boolean read)
    {
        closeFile();
        try
        {
            if (read)
                in = new FileInputStream(file);
            else
                out = new FileOutputStream(file);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public boolean writeData(TransBuffer buf)
    {
        if (out == null)
            return false;
        try
        {
            out.write(buf.getBuffer(), 0, buf.getLength());
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public TransBuffer readData() throws RemoteException
    {
        if (in == null)
            return null;
        try
        {
            int len = in.read(block);
            return len == -1 ? null : new TransBuffer(block, len);
        }
        catch (IOException e)
        {
            throw new RemoteException("read failed", e);
        }
    }

    public void closeFile()
    {
        try
        {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
        catch (IOException e)
        {
            // nothing more can be done with a stream that fails to close
        }
        in = null;
        out = null;
    }

    /** With no upload waiting, the answer is whether the file is stored already. */
    public boolean renameTempFile(AttachFileInfo info)
    {
        File temp = temp(info.getFileID());
        File stored = stored(info.getFileID());
        try
        {
            if (temp.exists())
                Files.move(temp.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            return false;
        }
        if (!stored.exists())
            return false;
        records.put(info.getFileID(), info);
        return true;
    }

    public boolean deleteFile(String fileID)
    {
        return stored(fileID).delete() | temp(fileID).delete() | records.remove(fileID) != null;
    }

    public Vector getFileList(String artInsID)
    {
        return getFileList(artInsID, null);
    }

    /** A null itemID matches every item. */
    public Vector getFileList(String artInsID, String itemID)
    {
        Vector list = new Vector();
        synchronized (records)
        {
            for (Iterator i = records.values().iterator(); i.hasNext();)
            {
                AttachFileInfo info = (AttachFileInfo)i.next();
                if (info.getArtInsID().equals(artInsID) && (itemID == null || itemID.equals(info.getItemID())))
                    list.add(info);
            }
        }
        return list;
    }
}
