/*
 * Backs a Swing table of file attachments and moves their contents to and from a remote file
 * service reached over RMI. Rows are AttachFileInfo objects in m_rowList. Removed rows are queued
 * in deleteFileVector and uploaded rows in uploadFileVector, so a later step can delete them with
 * deleteFileSure and finalize them with renameAllFile. connect looks up the services on first use
 * and caches one FileTransfer that every remote call shares; downloadFile and uploadFile are
 * synchronized and end by closing the server file. Each download's MD5 digest is kept so
 * uploadFile can skip a copy whose content has not changed.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.table.AbstractTableModel;

import objectbroker.Globals;

import pe.filesystem.AttachFileInfo;
import pe.filesystem.FileTransfer;
import pe.filesystem.TransBuffer;
import pe.pase.ClientAPI;
import pe.pase.FileService;
import pe.pase.UtilityService;

/**
 * Column indexes 0 to 4 are name, save time, member, size and note; only the note column can be
 * edited.
 */
public class FileListTableModel extends javax.swing.table.AbstractTableModel 
{
/**
 * Field m_columnName
 */
private final String[] m_columnName = {
	AttachedFile.getString("columnName_fileName"),
	AttachedFile.getString("columnName_uploadTime"),
	AttachedFile.getString("columnName_uploadMember"),
	AttachedFile.getString("columnName_fileSize"),
	AttachedFile.getString("columnName_fileMemo") };

/**
 * Field m_rowList
 */
private Vector m_rowList;

/**
 * Field m_jcmp
 */
AttachedFileJComponent m_jcmp;

/**
 * Field m_buf
 */
private byte[] m_buf;

/**
 * Field fileServer
 */
private FileService fileServer;

/**
 * Looked up together with fileServer in connectServer; used only to stamp uploads with the server
 * time.
 */
private UtilityService utilityService;

/**
 * Field fileTransfer
 */
private FileTransfer fileTransfer;

/**
 * Field m_editMode
 */
private boolean m_editMode;

/**
 * Field m_downLoadedFile
 */
java.io.File m_downLoadedFile;

/**
 * Field dateFormatter
 */
private DateFormat dateFormatter;

/**
 * Field uploadFileVector
 */
private Vector uploadFileVector ;

/**
 * Field deleteFileVector
 */
private Vector deleteFileVector;

/**
 * Maps each downloaded AttachFileInfo object to the MD5 digest of its local copy.
 */
private HashMap md5FileInfo ;

private SimpleDateFormat dateFormat;
/**
 * Construct a table model for an attached file component.
 * 
 * @param jcmp AttachedFileJComponent the comp of this table model
 */
public FileListTableModel(AttachedFileJComponent jcmp)
{
	super();
	m_jcmp = jcmp;
	dateFormatter = DateFormat.getInstance();
	// One chunk buffer is reused by every upload, which relies on uploadFile being synchronized.
	m_buf = new byte[4096];
	uploadFileVector = new Vector();
	deleteFileVector = new Vector();
	md5FileInfo  = new HashMap();
	dateFormat = new SimpleDateFormat();

	m_rowList = new Vector();
	// Both stay null until connect first runs, so nothing touches the network until the first
	// remote call.
	fileServer = null;
	fileTransfer = null;
	// Edit mode starts on, so notes of rows not yet uploaded can be edited.
	m_editMode = true;
}

/**
 * Gets the rowList.
 * 
 * @return Returns a Vector
 */
public Vector getRowList()
{
	// Returns a copy, so callers cannot add or remove rows without the model firing a change
	// event.
	Vector temp = new Vector();
	temp.addAll(m_rowList);
	return temp;
}
/**
 * Sets the rowList. 
 * 
 * @param rows the new rows, ignored unless a Vector
 */
public void setRowList(Object rows)
{
	// Anything other than a Vector, null included, is ignored and the rows stay as they were.
	if(!(rows instanceof Vector))
		return;
	m_rowList.clear();
	m_rowList.addAll((Vector)rows);
	fireTableDataChanged();
}

/**
 * Adds after the existing rows with no duplicate check, so the same info can appear twice.
 */
public void appendRowList(Object rows)
{
	if(!(rows instanceof Vector))
		return;
	m_rowList.addAll((Vector)rows);
	fireTableDataChanged();
}


/**
 * Gets the selected file.
 * 
 * @return Returns a AttachFileInfo
 */
public AttachFileInfo getSelectedFile(int row)
{
	// There is no bounds check, so a row outside 0 to size-1 makes Vector.get throw.
	return (AttachFileInfo)m_rowList.get(row);
}

public void addAttachFileInfo(AttachFileInfo info)
{
	m_rowList.add(info);
	// a re-added file is no longer pending deletion
	int deleteIndex = -1;
	int nDelSize = deleteFileVector.size();
	// Matches by file name only, and only the first matching pending deletion is dropped.
	for(int i=0;i<nDelSize;i++)
	{
		AttachFileInfo temp = (AttachFileInfo)deleteFileVector.get(i);
		if(info.getFileName().equals(temp.getFileName()))
		{
			deleteIndex = i;
			break;
		}
	}
	if(deleteIndex >= 0)
	{
		deleteFileVector.remove(deleteIndex);
	}
	fireTableDataChanged();
}

public void deleteAttachFileInfo(AttachFileInfo afi)
{
	// Queued for deleteFileSure; Vector.remove(Object) uses equals and removes the first equal
	// row.
	deleteFileVector.add(afi);
	m_rowList.remove(afi);
	fireTableDataChanged();
}

private boolean deleteSelectedRow(int row)
{
	// Only the upper bound is checked; a negative row makes Vector.get throw.
	if(row >= m_rowList.size())
		return false;

	deleteFileVector.add(m_rowList.get(row));
	m_rowList.remove(row);	
	
	fireTableDataChanged(); // refresh GUI
	return true;
}

public String getNewFileID()
{
	// Returns null when the service cannot be reached or the remote call fails.
	if(!connect())
		return null;	
	try
	{	
		return fileTransfer.getNewFileID();
	}
	
	catch(RemoteException e)
	{
		System.err.println("FileListTableModel:getNewFileID> can't get new file ID");
	}
	return null;
}
/**
 * 重新加载文件列表 
 */
public void reloadFileList()
{
	if(!connect())
		return;
	// Lists every file of the article instance, not filtered by item as in getUploadedFileList.
	String artInsID = m_jcmp.getArtInsID();
	m_rowList.clear();
	try
	{
		// The field is replaced by the server's Vector, so the clear above only shows when this
		// call fails and the table is left empty.
		m_rowList = fileTransfer.getFileList(artInsID);
		for(int i=0;i<m_rowList.size();i++)
		{
			AttachFileInfo info = (AttachFileInfo)m_rowList.get(i);
			// Server rows are marked uploaded, which locks their note cell and skips them in
			// uploadAllFile unless modification is allowed.
			info.setUpload(true);
		}
	}
	catch(RemoteException e)
	{
		System.err.println("FileListTableModel:reloadFileList> can't get file list");
	}
	fireTableDataChanged();
}
 /**
  * Gets the files already uploaded for the current article instance and item.
  * 
  * @return the file list, or null on failure
  */
public Vector getUploadedFileList()
{
	if(!connect())
		return null;
	String artInsID = m_jcmp.getArtInsID();
	String itemID = m_jcmp.getItemID();
	try
	{
		// Filters by both the article instance and the item ID.
		return fileTransfer.getFileList(artInsID,itemID);
	}
	catch(RemoteException e)
	{
		System.err.println("FileListTableModel:getUploadedFileList> can't get file list");
	}
	return null;
}


public boolean openFile(final AttachFileInfo info)
{
	if(!connect())
		return false;
	// The modal dialog blocks until OK or Cancel; Cancel clears the field, so the check then gets
	// an empty string.
	if(m_jcmp.IsCheckPassword())
	{
		PasswordDialog dialog = new PasswordDialog(this, JOptionPane.getFrameForComponent(m_jcmp), AttachedFile.getString("pleaseInputPassword"), true);
		softCenter(m_jcmp, dialog);
		dialog.setVisible(true);
		if(!m_jcmp.checkPassword(dialog.getPassword()))
		{
			JOptionPane.showMessageDialog(m_jcmp, AttachedFile.getString("wrongPassword"));
			return false;
		}
	}
	
	// The download runs off the event thread; finished reads construct's result through get(),
	// where an empty string means failure.
	SwingWorker worker = new SwingWorker() 
	{
		public Object construct()
		{
			return downloadFile(info);
		}
		
		public void finished()
		{
			String filePathName = (String)get();
			if(filePathName.equals(""))
			{
				JOptionPane.showMessageDialog(m_jcmp,
					AttachedFile.getString("cannotDownloadFile") + info.getFileName()
					);	
				return;	
				}
			m_downLoadedFile = new java.io.File(filePathName);
			// performOpenFileCheck runs only for an existing file, and existence is tested again
			// afterwards before the editor starts.
			if (m_downLoadedFile.exists())
				m_jcmp.performOpenFileCheck();
			if(!m_downLoadedFile.exists())
			{
				JOptionPane.showMessageDialog(m_jcmp,
					AttachedFile.getString("cannotOpenFile") + info.getFileName()
					);
				return;
			}
			
			invokeEditor(filePathName);		
		}
	};
	
	worker.start();
	// True means the download was started, not that it succeeded.
	return true;
}


public File getDownLoadedFile()
{
	return m_downLoadedFile;
}
	
/**
 * Centers target over reference. Example: reference at (100,50) sized 400x300 and target 300x130
 * gives x = 100+50 = 150 and y = 50+85 = 135.
 */
public void softCenter(Component reference,Component target)
{
	Point p = reference.getLocationOnScreen();
	Dimension rd = reference.getSize();
	Dimension td = target.getSize();
	int x = p.x + (rd.width - td.width ) / 2;
	int y = p.y + (rd.height - td.height ) / 2;
	target.setLocation(x,y);
}

public boolean deleteFile(AttachFileInfo info,int row)
{
	if(!connect())
		return false;
	{		
		// The row is removed locally and queued before the server delete, so it stays queued even
		// when the remote call fails.
		deleteSelectedRow(row);
		try
		{
			return fileTransfer.deleteFile(info.getFileID());
		}
		catch(RemoteException e)
		{
			System.err.println("FileListTableModel:deleteFile>can't delte file:"+e);
			return false;
		}		
	}		
}

public boolean deleteFileSure()
{
	if(!connect())
		return false;
	{		
		try
		{
			int size = deleteFileVector.size();
			for(int i=0;i<size;i++)
			{
				AttachFileInfo info = (AttachFileInfo)deleteFileVector.get(i);
				// Only files already on the server are deleted remotely; rows that were never
				// uploaded are simply dropped.
				if(info.isUpload())
					fileTransfer.deleteFile(info.getFileID());
			}
			return true;
		}
		catch(RemoteException e)
		{
			// The first RemoteException stops the loop and returns false; the vector is not
			// cleared in either case.
			System.err.println("FileListTableModel:deleteFile>can't delte file:"+e);
			return false;
		}		
	}		
}

/**
 * Opens the file with the application registered for its extension,
 * asking the user for one if none is registered.
 */
final void invokeEditor(final String filePathName)
{
	m_jcmp.setWaitingCursor();
	// The text after the last dot picks the application, and with no dot the type is a single
	// space. Example: report.v2.doc gives doc.
	int idx = filePathName.lastIndexOf(".");
	String type = " ";	
	if (idx != -1)
			type = filePathName.substring(idx+1);
	ClientAPI clientAPI = Globals.getClientAPI();
	String app = clientAPI.getApplication(type);
	if (app == null) 
	{
		// An unknown type prompts the user, and the mapping is registered only when a non-empty
		// application is chosen.
		NewTypeMapDialog typeMap = new NewTypeMapDialog(null, type);
		typeMap.pack();
		typeMap.setVisible(true);

		app = typeMap.getApp();
		if (app != null && app.length() != 0) 
		{
			clientAPI.registerType(type, app);
		}
	}
	try
	{	
		// With no application chosen, nothing is launched.
		if(app!=null)
		{
			Runtime run = Runtime.getRuntime();
			String strCMD = null;
			
			// strCMD is only printed; the process is started from cmdArray below.
			if (app.toLowerCase().endsWith(".dll"))
			{
				strCMD = app +" "+ filePathName + "";
			}
			else
			{
				strCMD = app +" \""+ filePathName + "\"";
			}

			System.out.println("Execution command : "+strCMD);
			// The application string is split on whitespace so it can carry its own arguments,
			// with the file path added as the last element. Example: app "viewer -r" and
			// /tmp/a.txt give {viewer, -r, /tmp/a.txt}.
			java.util.StringTokenizer st = new java.util.StringTokenizer(app);
			String[] cmdArray = new String[st.countTokens() + 1];
			int n = 0;
			while (st.hasMoreTokens())
			{
				cmdArray[n++] = st.nextToken();
			}
			cmdArray[n] = filePathName;
			// a registered program whose path has spaces stays one argument
			if (new File(app).isFile())
				cmdArray = new String[] {app, filePathName};
			run.exec(cmdArray);
		}
	}
	catch (Exception e)
	{
		System.out.println(e);
	}
			
	// Launch exceptions are caught above, so the cursor is restored after them too.
	m_jcmp.setNormalCursor();
}

public String downloadFile(AttachFileInfo info)
{
	// Defaults to writing a new temp file rather than the stored file name.
	return downloadFile(info,false);
}

/**
 * Downloads and uploads are synchronized, as the transfer holds one open file at a time.
 */
public synchronized String downloadFile(AttachFileInfo info,boolean keepFileName)
{
	if(!connect())
		return "";
	String filePathName = "";
	if(!keepFileName)
	{
		filePathName = createTempFile(info);	
	}
	else
	{
		// With keepFileName the info's file name is used as the local path, relative to the
		// working directory unless absolute.
		filePathName = info.getFileName();	
	}	
	if(filePathName.equals(""))
	{
		JOptionPane.showMessageDialog(m_jcmp, AttachedFile.getString("cannotCreateTempFile"));
		return "";
	}
	boolean isSuccess = false;
	try
	{
		// Opens the server file for reading on the shared transfer, which later exits release
		// through closeFile.
		isSuccess = fileTransfer.openFile(info.getFileID(), true);
		if(!isSuccess)
			return "";
	}
	catch(RemoteException e)
	{
		return "";
	}
	
	String fileSaveName = info.getFileName().trim();

	long totalLen = info.getFileSize();
	long readLen = 0;
	
	// The monitor's range is the size cast to int, and progress is the running byte count cast the
	// same way.
	ProgressMonitor pm = new ProgressMonitor(m_jcmp,AttachedFile.getString("download")+fileSaveName,null,0,(int)totalLen);	
	
	BufferedOutputStream bos = null;
	try
	{
		bos = new BufferedOutputStream(new FileOutputStream(filePathName));
	}
	catch(FileNotFoundException e)
	{
		closeFile();
		return "";
	}

	TransBuffer buf = null;
	int len = 0;
	byte[] data = null;
	// Reads chunks until readData returns null, which ends the file.
	while(true)
	{
		try
		{
			buf = fileTransfer.readData();
		}
		catch(RemoteException e)
		{
			// a failed read fails the download
			return failDownload(bos, pm);
		}
		if(buf == null)
			break;
		try
		{
			data = buf.getBuffer();
			len = buf.getLength();
			
			bos.write(data,0,len);
			readLen += len;
			pm.setProgress((int)readLen);
		}
		catch(IOException e)
		{
			return failDownload(bos, pm);
		}	
	}
	try
	{
		bos.flush();
		bos.close();	
		if(pm!=null)
		{
			pm.close();
			pm = null;
		}
	}
	catch(IOException e)
	{
		return failDownload(bos, pm);
	}
	// The local path becomes the upload path, so a later uploadFile sends this copy back.
	info.setDownload(true);
	info.setUploadPath(filePathName);
	closeFile();
	try
	{
		// The digest lets uploadFile skip an unchanged copy; a hashing error only loses that
		// shortcut.
		byte[] bTemp = MD5.getMD5(new File(filePathName));
		md5FileInfo.put(info, bTemp);
	}
	catch (Exception e)
	{
		System.out.println(e);
	}
	return filePathName;
}

/**
 * Ends a failed download: closes the local file, the progress monitor and the server's file.
 */
private String failDownload(BufferedOutputStream bos, ProgressMonitor pm)
{
	// Returns an empty string so callers can return it directly as their failure value.
	pm.close();
	try
	{
		bos.close();
	}
	catch(IOException e)
	{
		// the download has failed already
	}
	closeFile();
	return "";
}

public boolean uploadAllFile()
{
	boolean isSuccess = false;
	boolean canModify = m_jcmp.canModify();
	
	// Stops at the first failed upload and returns false; rows after it are not tried and earlier
	// uploads stay recorded.
	for(int i=0;i<m_rowList.size();i++)
	{
		AttachFileInfo info = (AttachFileInfo)m_rowList.get(i);
		// With modify rights every row goes through uploadFile, uploaded ones included, and its
		// digest check skips unchanged downloads.
		if (canModify)
		{
			isSuccess=uploadFile(info);	
			if(!isSuccess)
			{
				System.out.println("Upload file fail : "+info);	
				return false;
			}			
		}
		// A row just uploaded above is now marked uploaded, so this branch then skips it.
		if (!info.isUpload())
		{
			isSuccess=uploadFile(info);	
			if(!isSuccess)
			{
				System.out.println("Upload file fail : "+info);	
				return false;
			}
		}
	}
	return true;
}

public int getFileIndex(String filePath)
{	
	// Matches the exact file name and returns the first index, or -1 if none matches.
	for(int i=0,size = m_rowList.size();i<size;i++)
	{
		AttachFileInfo info = (AttachFileInfo)m_rowList.get(i);
		if(info.getFileName().equals(filePath))
			return i;
	}
	return -1;
}


public boolean renameAllFile()
{
	try
	{
		// Asks the server to finalize each file uploaded here, stopping at the first failure.
		// There is no connect call, so fileTransfer must already be set by an earlier call.
		int size = uploadFileVector.size();
		for(int i=0;i<size;i++)
		{
			AttachFileInfo info = (AttachFileInfo)uploadFileVector.get(i);
			boolean isSuccess = fileTransfer.renameTempFile(info);			
			if(!isSuccess)
			{
				System.out.println("rename file fail : "+info);
				return false;
			}
		}
	return true;
	}
	catch(RemoteException e)
	{
		return false;
	}
}

/**
 * Uploads the file unless its content still matches the downloaded copy.
 */
public synchronized boolean uploadFile(AttachFileInfo info)
{
	try 
	{
		// A recorded digest equal to the current one counts as uploaded with no transfer; a
		// hashing error falls through to a normal upload.
		byte[] bTemp = (byte[])md5FileInfo.get(info);
		if(bTemp!=null&&MD5.equalsByteArray(bTemp, MD5.getMD5(new File(info.getUploadPath()))))
		{
			return true;
		}
	} 
	catch (Exception e) 
	{
		System.out.println(e);
	}


	if(!connect())
		return false;
	// A row with no local path has nothing to send and counts as success.
	if(info.getUploadPath() == null || info.getUploadPath().equals(""))
		return true;

	File uldFile=new File(info.getUploadPath());
	if(!uldFile.exists()) // UpLoadPath not exit
	{
		JOptionPane.showMessageDialog(m_jcmp, AttachedFile.getString("uploadNonExistFile")+info.getFileName());
		return false;	
	}

	try 
	{
	   // Save time comes from the server clock; if that call fails the previous value stays.
	   info.setSaveTime(utilityService.getServerTime());
	} 
	catch (Exception e) 
	{
		
	}
	String tmpFileID = info.getFileID();
	// New rows get a server temp file whose ID replaces the info's ID; uploaded rows write to
	// their existing ID.
	if(!info.isUpload())		
	{
		try
		{
			tmpFileID = fileTransfer.createTempFile(info);
			
			
		}
		catch(RemoteException e)
		{
			return false;
		}
		info.setFileID(tmpFileID);
	}

	boolean isSuccess = false;
	try
	{
		isSuccess = fileTransfer.openTempFile(tmpFileID, false); 
		if(!isSuccess)
			return false;
	}
	catch(RemoteException e)
	{
		return false;
	}	

	BufferedInputStream bis = null;
	try
	{
		// ProgressMonitorInputStream shows a Swing progress dialog as the local file is read.
		bis = new BufferedInputStream(
			new ProgressMonitorInputStream(
			m_jcmp,AttachedFile.getString("upload") + info.getFileName(), new FileInputStream(info.getUploadPath())));
	}
	catch(FileNotFoundException e)
	{
		closeFile();
		return false;
	}
	
	long totalLen = info.getFileSize();
	long writeLen = 0;
	int  len = 0;
	int  buflen = 4096;
	boolean isFill = true;
	
	while(true)
	{
		try
		{
			len = bis.read(m_buf,0,buflen);
		}
		catch(IOException e)
		{
			try
			{
				bis.close();
			}
			catch(IOException ex)
			{
				// the upload has failed already
			}
			closeFile();
			return false;
		}	
		if(len == -1)
			break;
		TransBuffer tmpBuf = new TransBuffer(m_buf,len);
		// Reset before each write so a RemoteException leaves it false and ends the loop as a
		// failure.
		isFill = false;
		try
		{
			isFill = fileTransfer.writeData(tmpBuf);
		}
		catch(RemoteException e)
		{
			// a failed write ends the transfer and fails the upload
		}
		if(isFill)
		{
			writeLen += len;
		}	
		else
			break;
	}
	try
	{
		bis.close();
	}
	catch(IOException e)
	{
		closeFile();
		return false;
	}
	// The server file is closed whether the loop ended at end of file or on a failed write.
	closeFile();
	if(!isFill)
		return false;

	info.setUpload(true);
	// Recorded for renameAllFile; a row uploaded twice is recorded twice.
	uploadFileVector.add(info);
		
	return true;
}

private String createTempFile(AttachFileInfo info)
{
	// The extension is kept as the suffix so invokeEditor can pick the application. Example:
	// report.doc gives prefix _AF_report and suffix .doc.
	String fileName = info.getFileName();
	int pos = fileName.lastIndexOf('.');
	String file = "_AF_";
	String ext = "";
	if(pos != -1)
	{
		file += fileName.substring(0,pos);
		ext = fileName.substring(pos,fileName.length());
	}
	else
		file = file + fileName;
	File tempFile = null;
	try
	{
		tempFile = File.createTempFile(file,ext);
	}
	catch(IOException e)
	{
		return "";	
	}
	return tempFile.getAbsolutePath();
}

private void closeFile()
{
	// Without a connection there is no transfer to close.
	if(!connect())
		return;
	try
	{
		fileTransfer.closeFile();
	}
	catch(RemoteException e)
	{
		// errors on close are ignored
	}
}


private boolean connect()
{
	// Connects once and reuses the cached transfer; a failed lookup leaves it null, so the next
	// call retries.
	if(fileTransfer == null)
	{				
		if(!connectServer(m_jcmp.getFlowServerIP(),m_jcmp.getFlowServerPort()))
			return false;
		try
		{
			fileTransfer = fileServer.getFileTransfer();		
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	return true;
}

private boolean connectServer(String server,String port)
{	
	String serviceName = "rmi://" + server + ":" + port + "/FileService";			
	try
	{					
		fileServer = (FileService)Naming.lookup(serviceName);
	} 
	catch(Exception e)
	{						
		System.err.println("Error in look up Server:" + e);
		System.err.println("ServiceName:" + serviceName);
		fileServer = null;
		return false;
	}

	String utilityServiceName = "rmi://" + server + ":" + port + "/UtilityService";			
	try
	{					
		// Both services must resolve; if only this one fails, false is returned while fileServer
		// stays set.
		utilityService = (UtilityService)Naming.lookup(utilityServiceName);
	} 
	catch(Exception e)
	{						
		System.err.println("Error in look up Server:" + e);
		System.err.println("ServiceName:" + utilityServiceName);
		utilityService = null;
		return false;
	}

	return true;
}

protected void finalize() throws Throwable
{
	// Releases the server-side transfer when the model is garbage-collected, if one was obtained.
	if(fileTransfer != null && fileServer != null)
	{
		try
		{
			fileServer.releaseFileTransfer(fileTransfer.getID());
		}
		catch(RemoteException e)
		{
			// errors on release are ignored
		}	
	}

}

/**
 * @see AbstractTableModel#getRowCount()
 */
public int getRowCount()
{
	if (m_rowList != null)
		return m_rowList.size();
	else
		return 0;
}

/**
 * @see AbstractTableModel#getColumnCount()
 */
public int getColumnCount()
{
	return m_columnName.length;
}

/**
 * @see AbstractTableModel#getColumnName(int)
 */
public String getColumnName(int col)
{
	// Only the upper bound is checked, so a negative col throws.
	if (col >= getColumnCount())
		return "ERROR";
	return m_columnName[col];
}

/**
 * @see AbstractTableModel#getColumnClass(int)
 */
public Class getColumnClass(int c)
{
	return String.class;
}

/**
 * Method setEditMode.
 * @param editMode boolean
 */
public void setEditMode(boolean editMode)
{
	m_editMode = editMode;
}

/**
 * Method isEditMode.
 * @return boolean
 */
public boolean isEditMode()
{
	return m_editMode;
}

/**
 * @see AbstractTableModel#isCellEditable(int, int)
 */
public boolean isCellEditable(int row, int col)
{
	// Only column 4, the note, is editable, and only for rows not yet on the server.
	if (m_editMode)
	{
		AttachFileInfo info = (AttachFileInfo)m_rowList.get(row);
		if (col == 4&&!info.isUpload())
			return true;
		else
			return false;
	}
	else
		return false;
}
/**
 * @see AbstractTableModel#getValueAt(int, int)
 */
public Object getValueAt(int row, int col)
{
	AttachFileInfo info = (AttachFileInfo)m_rowList.get(row);
	switch (col)
	{
		case 0 :
			{
			return info.getFileName();
		}				
		case 1 :
			{
			// The save time is read as milliseconds since the epoch.
			java.util.Date d = new java.util.Date(info.getSaveTime());
			return dateFormatter.format(d);
		}
		case 2 :
			{
			return info.getMemberName();
		}
		case 3 :
			{
			return info.getFileSize_str();
		}
	}
	// Column 4, and any index above 3, shows the note.
	return info.getNote();
}
/**
 * @see AbstractTableModel#setValueAt(Object, int, int)
 */
public void setValueAt(Object obj, int row, int col)
{
	if(row >= m_rowList.size())
		return;
	AttachFileInfo info = (AttachFileInfo)m_rowList.get(row);
	switch (col)
	{
		// Every column writes the note, but isCellEditable allows only column 4, so edits reach
		// only notes.
		default :
			info.setNote((String) obj);
		return;
	}
}
static class PasswordDialog extends JDialog
{
	/**
	 * Field passwordField
	 */
	private JPasswordField passwordField;
	private final FileListTableModel owner;
	/**
	 * Constructor PasswordDialog
	 * @param parent Frame
	 * @param title String
	 * @param modal boolean
	 */
	public PasswordDialog(FileListTableModel owner,Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		this.owner = owner;
		InitUI();
	}
	/**
	 * Method InitUI.
	 */
	private void InitUI()
	{
		// With a null layout each child is placed by setBounds inside a fixed 300x130 dialog.
		JPanel panel = new JPanel(null);
		JLabel Label = new JLabel(AttachedFile.getString("pleaseInputPassword"));
		Label.setBounds(10, 12, 70, 24);
		panel.add(Label);
		passwordField = new JPasswordField();
		passwordField.setBounds(80, 10, 170, 30);
		panel.add(passwordField);

		JButton OKButton = new JButton(AttachedFile.getString("ok"));
		OKButton.setBounds(80, 55, 80, 30);
		OKButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ok_actionPerformed();
				}			
			});
		panel.add(OKButton);

		JButton cancelButton = new JButton(AttachedFile.getString("calcel"));
		cancelButton.setBounds(170, 55, 80, 30);
		cancelButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) {
				cancel_actionPerformed();
				}
			
			});
		panel.add(cancelButton);

		getContentPane().add(panel);
		setSize(300,130);
	}

	/**
	 * Method getPassword.
	 * @return String
	 */
	public String getPassword()
	{
		// Returns the typed characters as a String.
		return passwordField.getText();
	}
	/**
	 * Method ok_actionPerformed.
	 */
	final void ok_actionPerformed()
	{ 
		setVisible(false);
	}
	/**
	 * Method cancel_actionPerformed.
	 */
	final void cancel_actionPerformed()
	{ 
		// Clearing the field makes getPassword return an empty string after Cancel.
		passwordField.setText("");
		setVisible(false);
	}
}
}
