import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.JTable;

/**
 * The table of a component's attached files. It is also the drop target listener of the list, so
 * dropped files are attached the way chosen ones are.
 */
public class FileListTable extends JTable implements DropTargetListener
{
    private AttachedFileJComponent m_jcmp;

    public FileListTable(AttachedFileJComponent jcmp)
    {
        super(new FileListTableModel(jcmp));
        m_jcmp = jcmp;
    }

    public FileListTableModel getTableModel()
    {
        return (FileListTableModel)getModel();
    }

    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * Each dropped file goes through attachLocalFile. A drop that carries no file list is refused.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        if(!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            dtde.rejectDrop();
            return;
        }
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        try
        {
            List files = (List)dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for(int i = 0; i < files.size(); i++)
                m_jcmp.attachLocalFile((File)files.get(i));
            dtde.dropComplete(true);
        }
        catch(Exception e)
        {
            dtde.dropComplete(false);
        }
    }
}
