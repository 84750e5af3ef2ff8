/*
 * Drives an AttachedFile plug-in through FormHost windows started by Gui, with af.server.port
 * pointed at a port that nothing listens on, so only the jobs that stay local are checked. Each
 * test starts one or more hosts and reaches the plug-in through its callback, its properties, or
 * the table and buttons found in its frame. Actions that open a file chooser or an option pane run
 * on helper threads, and the test thread answers those dialogs. After each test, Gui.disposeAll
 * closes every frame and clears the field file property, so the next start makes a fresh one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pe.filesystem.AttachFileInfo;
import plugin.IPlugInCallback;

/** The plug-in's jobs in the host stand-in, with no file server running. */
public class AttachedFileTest
{
    /**
     * Before each test, a free port is found and written to af.server.port; nothing is started on
     * it, so any connection attempt to the file server finds no listener.
     */
    @Before
    public void noFileServer() throws Exception
    {
        System.setProperty("af.server.port", String.valueOf(Gui.freePort()));
    }

    /**
     * Disposing here rather than inside each test also closes the hosts that were left open when
     * an assertion failed partway.
     */
    @After
    public void closeHosts() throws Exception
    {
        Gui.disposeAll();
    }

    /**
     * Shared with FileServerJobsTest: gives the first FileListTable in the plug-in's component
     * tree, searched depth first.
     */
    static FileListTable table(FormHost host)
    {
        return Gui.find(host.plugin.getJComponent(), FileListTable.class);
    }

    @Test
    public void startShowsTitledColumnsAndButtons() throws Exception
    {
        FormHost host = Gui.start();
        FileListTable table = table(host);
        // The five titles are checked index by index, so adding or reordering a column breaks this
        // test and every test that reads a column by its number.
        String[] titles = {"File name", "Upload time", "Member", "Size", "Memo"};
        assertEquals(titles.length, table.getColumnCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], table.getColumnName(i));
        // Buttons are found by their text, and each button's tooltip must equal that same text.
        for (String name : new String[] {"Attach", "Save", "Open", "Delete"})
            assertEquals(name, Gui.button(host.frame, name).getToolTipText());
    }

    @Test
    public void chosenFileBecomesARowWithAnEditableMemo() throws Exception
    {
        FormHost host = Gui.start();
        File file = Gui.file("notes.txt", "hello world\n");
        // The click runs on a helper thread because the Attach handler blocks while the modal
        // chooser is open; meanwhile the test thread finds the chooser and approves it on the
        // event thread.
        Thread click = Gui.click(Gui.button(host.frame, "Attach"));
        JFileChooser chooser = Gui.await(JFileChooser.class);
        Gui.edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Joining waits until the handler, and so the attach, has ended before the table is read;
        // the 10-second limit keeps a stuck dialog from hanging the run.
        click.join(10000);

        FileListTable table = table(host);
        assertEquals(1, table.getRowCount());
        assertEquals("notes.txt", table.getValueAt(0, 0));
        // Only a non-empty upload time is checked, because its value depends on the clock.
        assertFalse(((String)table.getValueAt(0, 1)).isEmpty());
        assertEquals("Member", table.getValueAt(0, 2));
        // The content "hello world\n" is 12 bytes, so the size column shows "12 B".
        assertEquals("12 B", table.getValueAt(0, 3));
        assertTrue(table.isCellEditable(0, 4));
        // An edit to the memo cell must reach the value the host reads back, which is why the
        // runtime value is searched for "draft".
        Gui.edt(() -> table.setValueAt("draft", 0, 4));
        assertTrue(((String)host.runTime().getValue()).contains("draft"));
    }

    @Test
    public void droppedFileIsAttached() throws Exception
    {
        FormHost host = Gui.start();
        File file = Gui.file("dropped.txt", "x");
        FileListTable table = table(host);
        // The drop target is taken from the table's viewport parent, so the table must sit in a
        // viewport for this cast to hold.
        DropTarget target = ((JViewport)table.getParent()).getDropTarget();
        boolean[] completed = new boolean[1];
        // Offers only the file list flavor and always returns a list that holds just the new file.
        Transferable files = new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor)
            {
                return List.of(file);
            }
        };
        // The overrides let the event run outside a real drag: acceptDrop does nothing, and
        // dropComplete records its argument, so the test can see whether FileListTable.drop
        // reached its success path.
        DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), new Point(),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
        {
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return files.isDataFlavorSupported(flavor);
            }

            public Transferable getTransferable()
            {
                return files;
            }

            public void acceptDrop(int action)
            {
            }

            public void dropComplete(boolean success)
            {
                completed[0] = success;
            }
        };
        // The drop runs on the event thread and is waited for, so it has finished by the next
        // line.
        Gui.edt(() -> target.drop(drop));
        assertTrue(completed[0]);
        assertEquals("dropped.txt", table.getValueAt(0, 0));
    }

    @Test
    public void refusedFilesShowTheirMessageAndAddNothing() throws Exception
    {
        // Judging by the "1KB" at the end of the refusal message, MaxSize=1 sets a one-kilobyte
        // limit; the 2048-byte big.txt is over it and the five-byte a.txt is under it.
        FormHost host = Gui.start("MaxSize=1");
        IPlugInCallback callback = host.plugin.getPlugInCallback();
        AttachedFileJComponent panel = (AttachedFileJComponent)host.plugin.getJComponent();
        File file = Gui.file("a.txt", "small");
        File big = Gui.file("big.txt", "x".repeat(2048));
        // This first attach succeeds and shows no dialog, so it is called straight from the test
        // thread; each later attempt is refused with a message that Gui.answer dismisses.
        callback.attachFile(file.getPath(), "", false);

        // Refusals are checked in turn: a missing path, a file that is already attached (named in
        // brackets), and a file over the size limit. The last two are repeated through
        // attachLocalFile, the path that drops take.
        assertTrue(Gui.answer(() -> callback.attachFile(file.getPath() + ".gone", "", false),
                              JOptionPane.OK_OPTION).endsWith("does not exist."));
        assertTrue(Gui.answer(() -> callback.attachFile(file.getPath(), "", false),
                              JOptionPane.OK_OPTION).endsWith("[a.txt]"));
        assertTrue(Gui.answer(() -> callback.attachFile(big.getPath(), "", false),
                              JOptionPane.OK_OPTION).endsWith("1KB"));
        assertTrue(Gui.answer(() -> panel.attachLocalFile(file), JOptionPane.OK_OPTION).endsWith("[a.txt]"));
        assertTrue(Gui.answer(() -> panel.attachLocalFile(big), JOptionPane.OK_OPTION).endsWith("1KB"));
        // Only the first a.txt was kept, so five refused attempts leave the count at one.
        assertEquals(1, host.plugin.getProperty("FileCount"));
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception
    {
        FormHost host = Gui.start();
        host.plugin.getPlugInCallback().attachFile(Gui.file("a.txt", "a").getPath(), "", false);
        FileListTable table = table(host);
        Gui.edt(() -> table.setRowSelectionInterval(0, 0));
        JButton delete = Gui.button(host.frame, "Delete");

        // A NO answer must leave the row in place; the question ends with the selected row's file
        // name.
        assertTrue(Gui.answer(Gui.click(delete), JOptionPane.NO_OPTION).endsWith("a.txt"));
        assertEquals(1, table.getRowCount());
        // A second click is needed for the YES answer, because the first click's handler returned
        // after the NO.
        Gui.answer(Gui.click(delete), JOptionPane.YES_OPTION);
        assertEquals(0, table.getRowCount());
    }

    @Test
    public void saveThatCannotReadOrWriteSaysSoAndKeepsTheTarget() throws Exception
    {
        // Both rows fail in turn. gone.txt is deleted after it is attached, so reading it fails,
        // and kept.txt is saved to /dev/full, where Linux refuses every write.
        FormHost host = Gui.start();
        File gone = Gui.file("gone.txt", "new");
        host.plugin.getPlugInCallback().attachFile(gone.getPath(), "", false);
        host.plugin.getPlugInCallback().attachFile(Gui.file("kept.txt", "kept").getPath(), "", false);
        gone.delete();
        File target = Gui.file("target.txt", "old");
        String[] names = {"gone.txt", "kept.txt"};
        File[] targets = {target, new File("/dev/full")};
        for (int i = 0; i < 2; i++)
        {
            int row = i;
            Gui.edt(() -> table(host).setRowSelectionInterval(row, row));
            Thread click = Gui.click(Gui.button(host.frame, "Save"));
            JFileChooser chooser = Gui.await(JFileChooser.class);
            Gui.edt(() -> chooser.setSelectedFile(targets[row]));
            // Approving asks before replacing an existing target; that question is answered YES,
            // after which the click shows the cannot-save message.
            Gui.answer(Gui.onEdt(chooser::approveSelection), JOptionPane.YES_OPTION);
            assertEquals("Cannot save the file " + names[row], Gui.answer(click, JOptionPane.OK_OPTION));
        }
        // target.txt still holding "old" shows that the failed save neither emptied nor replaced
        // the existing target.
        assertEquals("old", Files.readString(target.toPath()));
    }

    @Test
    public void hostCallsActAsTheCodeSays() throws Exception
    {
        // Three properties are given as name=value start arguments, and each is read back below
        // with its parsed type: a string, the integer 50 and the boolean true.
        FormHost host = Gui.start("ItemID=item7", "MaxSize=50", "ModifyMode=true");
        AttachedFile plugin = host.plugin;
        File file = Gui.file("a.txt", "one");
        plugin.getPlugInCallback().attachFile(file.getPath(), "first", false);
        // The first attach's file ID is kept so it can be compared with the ID given after the
        // replace.
        String firstID = ((AttachFileInfo)((Vector)plugin.getProperty("FileList")).get(0)).getFileID();
        Files.writeString(file.toPath(), "second");
        // Attaching the same path with true as the last argument must replace the row, not add
        // one. The count stays at one, and the row gets the new memo, the six-byte size of
        // "second", the item ID and a new file ID.
        plugin.getPlugInCallback().attachFile(file.getPath(), "again", true);

        Vector rows = (Vector)plugin.getProperty("FileList");
        assertEquals(1, rows.size());
        AttachFileInfo row = (AttachFileInfo)rows.get(0);
        assertEquals("again", row.getNote());
        assertEquals(6, row.getFileSize());
        assertEquals("item7", row.getItemID());
        assertNotEquals(firstID, row.getFileID());
        assertEquals(1, plugin.getProperty("FileCount"));
        assertEquals("item7", plugin.getProperty("ItemID"));
        assertEquals(50, plugin.getProperty("MaxSize"));
        assertEquals(true, plugin.getProperty("ModifyMode"));
        // DBType is not among the start arguments, yet "longtext" is expected.
        assertEquals("longtext", plugin.getProperty("DBType"));

        // hasModify must be false after the attaches and true once the four lowercase button
        // properties are set to "false", which also disables the buttons with the capitalised
        // names.
        assertFalse(plugin.getPlugInCallback().hasModify());
        for (String name : new String[] {"attach", "save", "open", "delete"})
            plugin.setProperty(name, "false");
        for (String text : new String[] {"Attach", "Save", "Open", "Delete"})
            assertFalse(Gui.button(host.frame, text).isEnabled());
        assertTrue(plugin.getPlugInCallback().hasModify());

        // AppendFileList must add the given rows to the one already there, making two, while
        // FileList must replace the list with one that equals what was set.
        Vector other = new Vector(List.of(new AttachFileInfo("b.txt")));
        plugin.setProperty("AppendFileList", other);
        assertEquals(2, plugin.getProperty("FileCount"));
        plugin.setProperty("FileList", other);
        assertEquals(other, plugin.getProperty("FileList"));
    }

    @Test
    public void valueGivenToANewComponentShowsTheSameRows() throws Exception
    {
        FormHost host = Gui.start();
        host.plugin.getPlugInCallback().attachFile(Gui.file("a.txt", "aaa").getPath(), "memo a", false);
        host.plugin.getPlugInCallback().attachFile(Gui.file("b.txt", "bb").getPath(), null, false);
        // The runtime value after two attaches, one of them with a null memo, is what the second
        // host is given.
        String value = (String)host.runTime().getValue();

        FormHost second = Gui.start();
        second.runTime().setValue(value);
        // An empty value set after a real one must leave the loaded rows and the value as they
        // were, which the checks below depend on.
        second.runTime().setValue("");
        FileListTable before = table(host);
        FileListTable after = table(second);
        assertEquals(2, after.getRowCount());
        // Columns 0 to 3, the upload time included, must match the first host exactly; the memo
        // column is checked by itself below.
        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 4; col++)
                assertEquals(before.getValueAt(row, col), after.getValueAt(row, col));
        assertEquals("memo a", after.getValueAt(0, 4));
        // Getting the same value back means that loading and then saving the field loses nothing.
        assertEquals(value, second.runTime().getValue());
    }

    @Test
    public void md5MainTellsEqualFilesFromDifferentOnes() throws Exception
    {
        // a and b have the same content and c differs, so the two main calls must print "true" and
        // then "false", one line each, read back from the captured System.out.
        String a = Gui.file("a", "same").getPath();
        String b = Gui.file("b", "same").getPath();
        String c = Gui.file("c", "other").getPath();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            MD5.main(new String[] {a, b});
            MD5.main(new String[] {a, c});
        }
        finally
        {
            // System.out is restored in finally, so a failing call cannot leave later tests
            // printing into the buffer.
            System.setOut(out);
        }
        assertEquals(List.of("true", "false"), printed.toString().lines().toList());

        // /proc/self/fd lists this process's open descriptors on Linux; fifty comparisons must add
        // fewer than fifty, so compareMD5 cannot leave a stream open on every call.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++)
            MD5.compareMD5(new File(a), new File(c));
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
