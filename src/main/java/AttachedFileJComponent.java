/*
 * Swing panel that shows a table of attached files under a bar of attach, save, open and delete
 * buttons, and serves as a plug-in component for its parent AttachedFile. Files picked in a file
 * chooser or passed by path become AttachFileInfo rows carrying task, artifact, member, item and
 * server-time values taken from the parent, after checks on existence, name conflicts and a
 * kilobyte size limit. The table model holds the rows and does the uploading, renaming, deleting,
 * downloading and opening, so most public methods here forward to it or to the parent. getValue
 * and setValue convert between the row list and a single value through AttachFileInfo. The file
 * chooser is built on first attach or save and then reused, so it keeps the directory last
 * browsed.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EtchedBorder;

import pe.filesystem.AttachFileInfo;

import plugin.IPlugInDesignTimePolicy;
import plugin.IPlugInRunTimePolicy;

public class AttachedFileJComponent extends JPanel
                                    implements IPlugInDesignTimePolicy, IPlugInRunTimePolicy
{
    /**
     * Shared by every instance; setWaitingCursor and setNormalCursor switch between these two.
     */
    public static Cursor m_waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static Cursor m_defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * Source of the server address, IDs, member name, server time, properties and password checks;
     * the getters near the end of the class forward to it.
     */
    private AttachedFile  m_attachedFile;    // Parent

    /**
     * Stays null until the first attach or save calls initFileChooser.
     */
    private MyFileChooser m_fc;
    private FileListTable m_fileListTable;

    /**
     * Taken from m_fileListTable in init, so the buttons and the table act on the same rows.
     */
    private FileListTableModel m_tableModel;
    private JButton m_deleteButton;
    private JButton m_attachButton;
    private JButton m_saveButton;
    private JButton m_openButton;

    /**
     * Offered in the chooser; saveFile_actionPerformed preselects one of these by the suffix of
     * the file being saved.
     */
    private AttachFileFilter  docFilter = new AttachFileFilter("doc", "MS Word(*.doc)");
    private AttachFileFilter  txtFilter = new AttachFileFilter("txt", "Text File(*.txt)");
    private AttachFileFilter  pdfFilter = new AttachFileFilter("pdf", "PDF File(*.pdf)");
    private AttachFileFilter  xlsFilter = new AttachFileFilter("xls", "Microsoft Excel File(*.xls)");
    private AttachFileFilter  jpgFilter = new AttachFileFilter("jpg", "JPEG File(*.jpg)");

    private String fieldSp = "\t\t";
    private String lineSp = "\n\n";

    /**
     * Read back only through IsCheckPassword and canModify; nothing else in this class acts on
     * them.
     */
    private boolean m_check;
    private boolean m_modify;
    /**
     * Size limit in kilobytes; a negative value, the default -1, turns the check off. Must not be
     * null, because both attach methods call intValue on it.
     */
    private Integer maxSize;

    public static Font m_defaultFont = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Limit on the byte length of the file name, applied only when attaching through the chooser.
     */
    private static final int FILE_NAME_LIMIT = 100;

    /**
     * Starts with password checking and modify mode off and no size limit, then builds the table
     * and buttons.
     */
    public AttachedFileJComponent(AttachedFile attachedFile) 
    {
        m_attachedFile = attachedFile;
        m_check = false;
        m_modify = false;
        maxSize = new Integer(-1);
        init();
    }
    
    /**
     * Starts in the working directory with the accept-all filter selected, so the five extension
     * filters are offered but none is forced.
     */
    private void initFileChooser() 
    {
        m_fc = new MyFileChooser(this);
        m_fc.setCurrentDirectory(new File("."));
        m_fc.addChoosableFileFilter(docFilter);
        m_fc.addChoosableFileFilter(txtFilter);
        m_fc.addChoosableFileFilter(jpgFilter);
        m_fc.addChoosableFileFilter(pdfFilter);
        m_fc.addChoosableFileFilter(xlsFilter);
        m_fc.setFileFilter(m_fc.getAcceptAllFileFilter());
    }

    private void init() 
    {
        setLayout(new BorderLayout());

        m_fileListTable = new FileListTable(this);
        m_tableModel = m_fileListTable.getTableModel();
        // Columns are looked up by their localized header text, so these keys must produce the
        // same names the table model uses, or JTable.getColumn throws IllegalArgumentException.
        m_fileListTable.getColumn(AttachedFile.getString("columnName_fileName")).setPreferredWidth(200);
        // The multi-line renderer covers every column whose class is String.
        m_fileListTable.setDefaultRenderer(String.class, new MultiLineCellRenderer(m_fileListTable));
        m_fileListTable.getColumn(AttachedFile.getString("columnName_uploadTime")).setPreferredWidth(120);
        m_fileListTable.getColumn(AttachedFile.getString("columnName_uploadMember")).setPreferredWidth(50);
        m_fileListTable.getColumn(AttachedFile.getString("columnName_fileSize")).setPreferredWidth(50);
        m_fileListTable.getColumn(AttachedFile.getString("columnName_fileMemo")).setPreferredWidth(100);

        JScrollPane scroller = new JScrollPane(m_fileListTable);

        //Enable the file list for file drag and drop.
        JViewport vp = scroller.getViewport(); 
        // Registering the viewport rather than the table lets drops anywhere in the visible area,
        // including empty space under the last row, reach the table's drop handling.
        DropTarget dropTarget = new DropTarget(vp, m_fileListTable);      
        scroller.setBorder(new EtchedBorder());
        add(scroller, BorderLayout.CENTER);

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        // No vertical gap keeps the borderless buttons tight inside the bar.
        layout.setVgap(0);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(layout);      
        buttonPanel.setBorder(new EtchedBorder());

        // Each button gets a localized label and tooltip, a classpath icon, no margin or border,
        // and a listener that calls one private handler of this class.
        m_attachButton = new JButton(AttachedFile.getString("attachFile"), createImageIcon("images/af.gif"));
        m_attachButton.setActionCommand("AttachFile");
        m_attachButton.setMargin(new Insets(0, 0, 0, 0));
        m_attachButton.setToolTipText(AttachedFile.getString("attachFile"));
        m_attachButton.setBorderPainted(false);
        m_attachButton.setFont(m_defaultFont);
        m_attachButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ate)
            {
                localAttach_actionPerformed();
            }
        });
        buttonPanel.add(m_attachButton);

        m_saveButton = new JButton(AttachedFile.getString("saveFile"), createImageIcon("images/savefile.gif"));
        m_saveButton.setActionCommand("SaveFile");
        m_saveButton.setMargin(new Insets(0, 0, 0, 0));
        m_saveButton.setToolTipText(AttachedFile.getString("saveFile"));
        m_saveButton.setBorderPainted(false);
        m_saveButton.setFont(m_defaultFont);
        m_saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ate)
            {
                saveFile_actionPerformed();
            }
        });
        buttonPanel.add(m_saveButton);

        m_openButton = new JButton(AttachedFile.getString("openFile"), createImageIcon("images/openfile.gif"));
        m_openButton.setActionCommand("OpenFile");
        m_openButton.setMargin(new Insets(0, 0, 0, 0));
        m_openButton.setToolTipText(AttachedFile.getString("openFile"));
        m_openButton.setBorderPainted(false);
        m_openButton.setFont(m_defaultFont);
        m_openButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ate)
            {
                openFile_actionPerformed();
            }
        });
        buttonPanel.add(m_openButton);

        m_deleteButton = new JButton(AttachedFile.getString("deleteFile"), createImageIcon("images/deletefile.gif"));
        m_deleteButton.setActionCommand("DeleteFile");
        m_deleteButton.setMargin(new Insets(0, 0, 0, 0));
        m_deleteButton.setToolTipText(AttachedFile.getString("deleteFile"));
        m_deleteButton.setBorderPainted(false);
        m_deleteButton.setFont(m_defaultFont);
        m_deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ate)
            {
                deleteFile_actionPerformed();
            }
        });
        buttonPanel.add(m_deleteButton);

        add(buttonPanel, BorderLayout.NORTH);

        // Small starting size; isResizable reports true so the host may enlarge it.
        setPreferredSize(new Dimension(100, 100));
    }

    /**
     * Sets the cursor on both the panel and the table so the wait cursor shows over either;
     * setNormalCursor undoes both.
     */
    public void setWaitingCursor()
    {
        this.setCursor(m_waitCursor);
        m_fileListTable.setCursor(m_waitCursor);
    }

    public void setNormalCursor()
    {
        this.setCursor(m_defaultCursor);
        m_fileListTable.setCursor(m_defaultCursor);
    }

    /**
     * Plug-in policy answers: resizable, not kept running, not scrollable and visible; saveAfter
     * gives an empty string, and behavior and reset do nothing.
     */
    public boolean isResizable() 
    {
        return (true);
    }

    public boolean isKeepRunning() 
    {
       return false;
    }
    
    public String saveAfter() 
    {
        return "";
    }
    
    public boolean isScrollable()
    {
        return false;
    }
    
    public boolean isNonvisible()
    {
        return(false);
    }
       
    public void behavior()
    {
    }
    
    public void reset()
    {
    }
           
    /**
     * The four row-list methods pass values straight to the table model; setFileList hands the
     * value to setRowList, while appendFileList and setValue use appendRowList.
     */
    public int getFileCount() 
    {
        return m_tableModel.getRowCount();
    }

    public Object getFileList() 
    {
        return m_tableModel.getRowList();
    }

    public void setFileList(Object value) 
    {
        m_tableModel.setRowList(value);
    }

    public void appendFileList(Object value) 
    {
        m_tableModel.appendRowList(value);
    }

    /**
     * Combines all current rows into one value with AttachFileInfo.mergeAttachFileInfo; setValue
     * parses such a string back.
     */
    public Object getValue() 
    {
        return  AttachFileInfo.mergeAttachFileInfo(m_tableModel.getRowList());
    }

    public void setMaxSize(Integer bytes)
    {
        maxSize = bytes;
    }

    public Integer getMaxSize()
    {
        return maxSize;
    }

    public void setValue(Object value) 
    {
        // Any non-String value, null included, is ignored and leaves the table unchanged.
        if (!(value instanceof String))
        {
            return;
        }

        m_tableModel.appendRowList(AttachFileInfo.parseAttachFileInfo((String)value));
    }

    /**
     * Adds a file by path without a dialog. Order of checks: existence, then size limit, then name
     * conflict. With isOverwrite a row of the same name is removed and replaced; otherwise a
     * conflict shows a message and nothing is added. Unlike attachLocalFile it stores the memo as
     * the note and does not test the name length or that the path is a regular file.
     */
    public void attachFile(String filePath, String memo, boolean isOverwrite)
    {
        File file = new File(filePath);

        if(!file.exists())
        {
            JOptionPane.showMessageDialog(this, 
                AttachedFile.getString("file") +
                " [" + filePath + "] " +
                AttachedFile.getString("noExist"));
            return;
        }

        String fileSizeExceedErrorMsg = "";
        
        if (maxSize.intValue() >= 0)
        {
            // Integer division floors to whole kilobytes: with maxSize 100, a 102,400-byte file
            // gives 100 and passes, while 103,424 bytes gives 101 and is rejected; maxSize 0
            // accepts only files under 1024 bytes.
            if (file.length()/1024 > maxSize.intValue())
            {
                fileSizeExceedErrorMsg = AttachedFile.getString("fileTooLarge") + 
                                         "," +
                                         AttachedFile.getString("mustLessThan") + 
                                         maxSize.intValue() + 
                                         "KB";

                JOptionPane.showMessageDialog(this, fileSizeExceedErrorMsg);
                return;
            }
        }

        String fileName = file.getName();
        String uploadPath = file.getPath();
        long fileSize = file.length();

        // Looks up the row by file name alone; a negative index means no row has that name.
        int index = m_tableModel.getFileIndex(fileName);
        if(isOverwrite)
        {
            if (index >= 0)
            {
                // The old row goes through deleteAttachFileInfo before the new one is added, so
                // the table never holds two rows with this name.
                AttachFileInfo info =
                        (AttachFileInfo)m_tableModel.getRowList().get(index);
                m_tableModel.deleteAttachFileInfo(info);
            }
        }
        else
        { 
            //  档名不可重复
            if (index >= 0) 
            {
                JOptionPane.showMessageDialog(this,
                         AttachedFile.getString("fileNameDuplicate")+ "[" + fileName +"]"
                         );
                return;
            }
        }
        AttachFileInfo fileInfo = new AttachFileInfo(fileName);
        // A file ID is set only when the model supplies one; otherwise the row keeps whatever the
        // AttachFileInfo constructor gave it.
        String fileid = m_tableModel.getNewFileID();
        if (fileid !=null)
        {
            fileInfo.setFileID(fileid);
        }
        fileInfo.setTaskID(getTaskID());
        fileInfo.setArtifactID(getArtifactID());
        fileInfo.setArtInsID(getArtInsID());
        fileInfo.setMemberName(getMemberName());
        // Save time comes from the parent's server time rather than the local clock.
        fileInfo.setSaveTime(m_attachedFile.getServerTime());
        fileInfo.setItemID(getItemID());
        fileInfo.setFileSize(fileSize);
        // Download true marks the row as a local file readable at its upload path, so saving it
        // copies from that path instead of downloading it.
        fileInfo.setDownload(true);
        fileInfo.setUploadPath(uploadPath);
        fileInfo.setNote(memo);

        m_tableModel.addAttachFileInfo(fileInfo);
    }

    private void  localAttach_actionPerformed() 
    {
        // Builds the chooser on first use; later calls reuse it.
        if(m_fc == null)
            initFileChooser();

        m_fc.rescanCurrentDirectory();
        // Clearing the selection keeps the previous pick or a name proposed by a save from being
        // offered again.
        m_fc.setSelectedFile(null);
        m_fc.setDialogTitle(AttachedFile.getString("attachFile"));
        
        // The approve text matters: MyFileChooser shows its replace prompt only when the text
        // equals the localized "save", so attach dialogs never ask.
        int result = m_fc.showDialog(this, AttachedFile.getString("attach"));
                                   
        if(result == JFileChooser.APPROVE_OPTION) 
        {
            File localFile = m_fc.getSelectedFile(); 

            if(localFile == null) 
                return;

            // Rejects a file that vanished after selection and any directory.
            if(!localFile.exists() || !localFile.isFile())
            {
               JOptionPane.showMessageDialog(this, AttachedFile.getString("addNonExistFile"));
               return;
            }
            
            // Counts bytes in the platform default charset, not characters: in a two-byte encoding
            // a name of 60 double-byte characters is 120 bytes and is refused.
            if(localFile.getName().getBytes().length > FILE_NAME_LIMIT)
            {
               JOptionPane.showMessageDialog(this, AttachedFile.getString("fileNameExceed") +
                                      FILE_NAME_LIMIT + " bytes");
               return;
            }
            attachLocalFile(localFile);            
        }
    }
    /**
     * Adds a file without the existence and name-length checks of the chooser path, never
     * overwrites, and sets no note. Here the duplicate-name check runs before the size limit, the
     * reverse of attachFile.
     */
    public void attachLocalFile (File localFile)
    {
        String uploadPath = localFile.getPath();
        String fileName = localFile.getName();
        long fileSize = localFile.length();
        
        //  檔名不可重複
        if(m_tableModel.getFileIndex(fileName) >= 0)
        {
            JOptionPane.showMessageDialog(this,
                    AttachedFile.getString("fileNameDuplicate")
                    + "[" + fileName + "]");
            return;
        }
        if (maxSize.intValue() >= 0)
        {
            if (localFile.length()/1024 > maxSize.intValue())
            {
                String fileSizeExceedErrorMsg = AttachedFile.getString("fileTooLarge") + 
                                         "," +
                                         AttachedFile.getString("mustLessThan") + 
                                         maxSize.intValue() + 
                                         "KB";

                JOptionPane.showMessageDialog(this, fileSizeExceedErrorMsg);
                return;
            }
        }
        AttachFileInfo fileInfo = new AttachFileInfo(fileName);
        String fileid = m_tableModel.getNewFileID();
        if (fileid !=null)
        {
            fileInfo.setFileID(fileid);
        }
        fileInfo.setTaskID(getTaskID());
        fileInfo.setArtifactID(getArtifactID());
        fileInfo.setArtInsID(getArtInsID());
        fileInfo.setMemberName(getMemberName());
        fileInfo.setSaveTime(m_attachedFile.getServerTime());
        fileInfo.setItemID(getItemID());
        fileInfo.setFileSize(fileSize);
        fileInfo.setDownload(true);
        fileInfo.setUploadPath(uploadPath);

        m_tableModel.addAttachFileInfo(fileInfo);
    }

    /**
     * Passes the selected row to the model's openFile; no selection, or a selected index past the
     * model's row count, does nothing.
     */
    private void  openFile_actionPerformed() 
    {
        int selectRow = m_fileListTable.getSelectedRow();
        if(selectRow != -1 && selectRow < m_tableModel.getRowCount())
        {
            AttachFileInfo fileInfo = m_tableModel.getSelectedFile(selectRow);
            m_tableModel.openFile(fileInfo);
        }
    }

    /**
     * Copies the selected attachment to a place the user picks. A row not yet local is first
     * fetched by the model's downloadFile, whose empty-string result ends the save with a message;
     * a local row is read from its upload path.
     */
    private void  saveFile_actionPerformed() 
    {
        int selectRow = m_fileListTable.getSelectedRow();
        if(selectRow != -1 && selectRow < m_tableModel.getRowCount())
        {
            AttachFileInfo fileInfo = m_tableModel.getSelectedFile(selectRow);

            String serverFile;
            if(!fileInfo.isDownload())
            {
                serverFile = m_tableModel.downloadFile(fileInfo);
                if(serverFile.equals(""))
                {
                   JOptionPane.showMessageDialog(this, AttachedFile.getString("cannotDownloadFile") + ":" + fileInfo.getFileName());
                   return;
                }
            }
            else
            {
                serverFile = fileInfo.getUploadPath();
            }

            if(m_fc == null)
                initFileChooser();

            m_fc.rescanCurrentDirectory();
            // Proposes the attachment's own trimmed name and picks a filter by its suffix:
            // "report.xls" selects xlsFilter, and any unlisted suffix falls back to accept-all.
            // endsWith checks the bare letters, so "memo.mytxt" also selects the text filter.
            String fileName = fileInfo.getFileName().trim();
            File proposedFile = new File(fileName);
            m_fc.setSelectedFile(proposedFile);
            if(fileName.endsWith("txt"))
                m_fc.setFileFilter(txtFilter);
            else if(fileName.endsWith("doc"))
                m_fc.setFileFilter(docFilter);
            else if(fileName.endsWith("xls"))
                m_fc.setFileFilter(xlsFilter);
            else if(fileName.endsWith("pdf"))
                m_fc.setFileFilter(pdfFilter);
            else if(fileName.endsWith("jpg"))
                m_fc.setFileFilter(jpgFilter);
            else
                m_fc.setFileFilter(m_fc.getAcceptAllFileFilter());

            m_fc.setDialogTitle(AttachedFile.getString("saveFile"));
            int result = m_fc.showDialog(this, AttachedFile.getString("save"));
            // canSave is false only when the user declined to replace an existing file in the
            // chooser, in which case nothing is written.
            if(result == JFileChooser.APPROVE_OPTION && m_fc.canSave()) 
            {
                // Get file to save
                File destFile = m_fc.getSelectedFile();
                File parent = destFile.getParentFile();
                // Creates missing folders so the output stream can be opened. Failures here are
                // ignored, and a path that still can't be opened ends the save with a message when
                // the streams are created.
                if(parent != null) 
                    parent.mkdirs();
                try 
                {
                    // The outcome of createNewFile is ignored; opening the FileOutputStream below
                    // creates the file or truncates an existing one anyway.
                    destFile.createNewFile();
                } 
                catch(IOException e) 
                {
                }
                // Write to the chosen destination
                BufferedOutputStream fout;
                // Read the downloaded or locally attached file, opened first so that a source
                // that can't be read leaves the destination as it was
                BufferedInputStream fin = null;
                try 
                {
                    fin = new BufferedInputStream(
                            new FileInputStream(serverFile));
                    fout = new BufferedOutputStream(
                            new FileOutputStream(destFile));
                }
                catch(IOException e) 
                {
                    try
                    {
                        if(fin != null)
                            fin.close();
                    }
                    catch(IOException ex)
                    {
                    }
                    JOptionPane.showMessageDialog(this, AttachedFile.getString("cannotSaveFile") + fileInfo.getFileName());
                    return;
                }
                // Copies in 4096-byte blocks. A read or write error ends the loop with a message,
                // and the streams are still closed afterwards.
                byte buff[] = new byte[4096];
                try 
                {
                    while(true) 
                    {
                        int read = fin.read(buff, 0, buff.length);
                        if(read == -1)
                            break;
                        fout.write(buff, 0, read);
                    }
                    fout.flush();
                } 
                catch(IOException e) 
                {
                    JOptionPane.showMessageDialog(this, AttachedFile.getString("cannotSaveFile") + fileInfo.getFileName());
                }
                try 
                {
                    fin.close();
                    fout.close();
                } 
                catch(IOException e) 
                {
                }
            }
        }
    }

    /**
     * Asks for confirmation naming the file and removes the row through the model only on Yes; a
     * null row from the model ends the action without a prompt.
     */
    private void  deleteFile_actionPerformed() 
    {
        int selectRow = m_fileListTable.getSelectedRow();
        if(selectRow != -1 && selectRow < m_tableModel.getRowCount())
        {
            AttachFileInfo fileInfo = m_tableModel.getSelectedFile(selectRow);
            if(fileInfo == null) 
                return;

            String fileName = fileInfo.getFileName();
            int result = JOptionPane.showConfirmDialog(this, 
                         AttachedFile.getString("sureDelete") + fileName, 
                         AttachedFile.getString("alarm"), 
                         JOptionPane.YES_NO_OPTION);
            
            if(result == JOptionPane.YES_OPTION)
                m_tableModel.deleteAttachFileInfo(fileInfo);
        } 
    }

    //upload all physical files
    public boolean uploadAllFile()
    {
        //Avoid to get a cell that is still in editing.
        if(m_fileListTable.isEditing())
        {
            // A cell still being edited holds text the model has not received yet; stopping the
            // editor and writing the cell value into the model makes the upload use what was
            // typed.
            int row = m_fileListTable.getEditingRow();
            int column = m_fileListTable.getEditingColumn();
            (m_fileListTable.getCellEditor(row, column)).stopCellEditing();
            m_tableModel.setValueAt(m_fileListTable.getValueAt(row, column),
                                    row, column);
        }

        // Returns the model's success flag unchanged.
        return m_fileListTable.getTableModel().uploadAllFile();        
    }

    public boolean renameAllFile()
    {
        // Both this and deleteFileSure only return the model's result; the physical work happens
        // in the table model.
        return m_fileListTable.getTableModel().renameAllFile();
    }
    // deleting physical files
    public boolean deleteFileSure()
    {
        return m_fileListTable.getTableModel().deleteFileSure();
    }
    // Get attribute from owner
    public String getFlowServerIP() 
    {
        // These getters return the parent's values unchanged; attach methods read them when
        // filling a new row.
        return m_attachedFile.getFlowServerIP();
    }

    public String getFlowServerPort() 
    {
        return m_attachedFile.getFlowServerPort();
    }

    public String getArtInsID() 
    {
        return m_attachedFile.getArtInsID();
    }

    public String getTaskID() 
    {
        return m_attachedFile.getTaskID();
    }

    public String getArtifactID() 
    {
        return m_attachedFile.getArtifactID();
    }

    public String getMemberName() 
    {
        return m_attachedFile.getMemberName();
    }

    public void performOpenFileCheck()
    {
        m_attachedFile.performOpenFileCheck();
    }

    /**
     * Returns whatever file the model recorded as downloaded.
     */
    public File getDownLoadedFile()
    {
        return m_tableModel.getDownLoadedFile();
    }

    /**
     * Reads the classpath resource fully into memory and builds the icon from its bytes; on an
     * IOException it falls back to building the icon from the resource URL.
     */
    private ImageIcon createImageIcon(String path) 
    {
        try 
        {
            InputStream is = getClass().getResourceAsStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int ch;
            while((ch = is.read()) != -1)
                baos.write(ch);
            is.close();

            return (new ImageIcon(baos.toByteArray()));
        } 
        catch(IOException e) 
        {
            return (new ImageIcon(getClass().getResource(path)));
        }
    }

    /**
     * Overrides JPanel.setEnabled without calling super: only the attach and delete buttons and
     * the model's edit mode follow the flag, while the save and open buttons and the panel's own
     * enabled state stay as they were.
     */
    public void setEnabled(boolean isEnabled)
    {
         m_attachButton.setEnabled(isEnabled);
         m_deleteButton.setEnabled(isEnabled); 
         m_tableModel.setEditMode(isEnabled); 
    }

    /**
     * The button states double as the permission record: canAttach, canSave, canOpen and canDelete
     * read them back.
     */
    public void setAttachMode(boolean isEnabled)
    {
         m_attachButton.setEnabled(isEnabled);
    }

    public void setSaveMode(boolean isEnabled)
    {
         m_saveButton.setEnabled(isEnabled);
    }

    public void setOpenMode(boolean isEnabled)
    {
         m_openButton.setEnabled(isEnabled);
    }

    public void setDeleteMode(boolean isEnabled)
    {
         m_deleteButton.setEnabled(isEnabled);
    }

    public void setModifyMode(boolean modify)
    {
         m_modify = modify;
    }

    /**
     * Only stored here; IsCheckPassword reports it, and checkPassword hands the actual test to the
     * parent.
     */
    public void setCheckPassword(boolean check)
    {
        m_check = check;
    }

    public boolean canAttach()
    {
        return m_attachButton.isEnabled();
    }

    public boolean canSave()
    {
        return m_saveButton.isEnabled();
    }

    public boolean canOpen()
    {
        return m_openButton.isEnabled();
    }

    public boolean canDelete()
    {
        return m_deleteButton.isEnabled();
    }

    public boolean canModify()
    {
        return m_modify;
    }

    public boolean IsCheckPassword()
    {
        return m_check;
    }

    public boolean checkPassword(String passwd)
    {
        return m_attachedFile.checkPassword(passwd);
    }

    /**
     * The ItemID property is cast to String, so a value of another type raises ClassCastException;
     * a missing property yields null.
     */
    public String getItemID()
    {
        return (String)m_attachedFile.getProperty("ItemID");
    }

    /**
     * Chooser that, when a save dialog is approved, asks before replacing an existing file and
     * keeps the answer for canSave. Save dialogs are recognized by their approve text equal to the
     * localized "save".
     */
    static class  MyFileChooser extends JFileChooser
    {
        /**
         * True at construction and reset to true on each approved save, so one declined
         * replacement does not block later saves.
         */
        private boolean bSave;

        public MyFileChooser(AttachedFileJComponent owner) 
        {
            this.owner = owner;
            bSave = true;
            addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    String s = e.getActionCommand();
                    // Only approval is handled; cancelling leaves bSave as it was, which is
                    // harmless because the caller checks canSave only after approval.
                    if(s.equals("ApproveSelection"))
                        ok_actionPerformed();
                }
            });
        }

        final void ok_actionPerformed() 
        {
            String s = getApproveButtonText();
            if(s.equals(AttachedFile.getString("save")))
            {
                bSave = true;
                File file = getSelectedFile();
                // Ask before replacing an existing file
                if(file.exists()) 
                {
                    // Any answer but Yes, closing the prompt included, sets bSave false; the
                    // dialog still closes and saveFile_actionPerformed then skips the copy.
                    if(JOptionPane.showConfirmDialog(this, file.getName() + AttachedFile.getString("replaceHint"), AttachedFile.getString("save"), JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
                        bSave = false;
                }
            }
        }

        public boolean canSave() 
        {
            return(bSave);
        }

        private final AttachedFileJComponent owner;
    }
}
