/*
 * Checks the jobs that reach the file server: upload at submit, delete, open, save and the
 * password check. A FileServer is started once on a free loopback port with its own temporary
 * folder, and each stored file there is named by its file ID. Most tests call uploaded, which
 * attaches and submits in one host and then loads the saved field in a second host, so they act on
 * rows that already exist on the server. Failure cases either delete the stored file or wrap the
 * model's private fileTransfer in a proxy that throws on a chosen call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import objectbroker.Globals;
import pe.filesystem.AttachFileInfo;
import pe.filesystem.FileTransfer;
import pe.pase.FileServer;

/** The jobs that reach the file server, run in the host stand-in against a server on loopback. */
public class FileServerJobsTest
{
    /**
     * The port and folder are shared by every test, because startServer runs once for the class.
     */
    static int port;
    static File folder;

    @BeforeClass
    public static void startServer() throws Exception
    {
        port = Gui.freePort();
        folder = Files.createTempDirectory("af-server").toFile();
        FileServer.start(port, folder);
    }

    @Before
    public void useServer()
    {
        // Set before each test because AttachedFileTest writes the same property with a port where
        // nothing listens.
        System.setProperty("af.server.port", String.valueOf(port));
    }

    @After
    public void closeHosts() throws Exception
    {
        Gui.disposeAll();
        // Cleared so that a password set by one test does not turn on the check in the next.
        System.clearProperty("af.password");
    }

    static FileListTableModel model(FormHost host)
    {
        return AttachedFileTest.table(host).getTableModel();
    }

    /**
     * A row's content on the server is the file in folder named by the row's file ID; tests read
     * or delete it directly.
     */
    static File stored(AttachFileInfo info)
    {
        return new File(folder, info.getFileID());
    }

    static void submit(FormHost host) throws Exception
    {
        // Waits up to 10 seconds for the Submit handler, so the uploads have finished when this
        // returns.
        Gui.click(Gui.button(host.frame, "Submit")).join(10000);
    }

    /** Attaches the file in one host and submits; gives a new host that loads the saved field. */
    static FormHost uploaded(File file, String... args) throws Exception
    {
        // The first host stays open; the second host loads the field file that submit wrote
        // through af.field, so it shows the uploaded row.
        FormHost first = Gui.start();
        first.plugin.getPlugInCallback().attachFile(file.getPath(), "", false);
        submit(first);
        FormHost host = Gui.start(args);
        // Row 0 is selected so that button clicks in the test act on it.
        Gui.edt(() -> AttachedFileTest.table(host).setRowSelectionInterval(0, 0));
        return host;
    }

    /** Gives the model a transfer whose named call fails on its second call alone. */
    static void breakTransfer(FileListTableModel model, String method) throws Exception
    {
        // Fetching a new ID first makes the model connect, so the fileTransfer field holds the
        // real transfer that gets wrapped.
        model.getNewFileID(); // connects
        Field field = FileListTableModel.class.getDeclaredField("fileTransfer");
        field.setAccessible(true);
        FileTransfer real = (FileTransfer)field.get(model);
        // Only calls to the named method are counted, and only the second one throws
        // RemoteException; earlier and later calls, like calls to every other method, reach the
        // real transfer.
        int[] calls = new int[1];
        field.set(model, Proxy.newProxyInstance(FileTransfer.class.getClassLoader(), new Class[] {FileTransfer.class},
            (proxy, called, args) -> {
                if (called.getName().equals(method) && ++calls[0] == 2)
                    throw new RemoteException("broken");
                try
                {
                    return called.invoke(real, args);
                }
                catch (InvocationTargetException e)
                {
                    // Unwrapping InvocationTargetException lets the real transfer's own exceptions
                    // reach the caller unchanged.
                    throw e.getCause();
                }
            }));
    }

    /** A program to open files with, from a path with a space, which notes each file it is run on. */
    static File opener() throws Exception
    {
        // The script appends its first argument to a log named after itself with .log added; the
        // quotes keep paths with spaces whole, and this script's own path has one.
        File opener = Gui.file("open it.sh", "#!/bin/sh\necho \"$1\" >> \"$0.log\"\n");
        opener.setExecutable(true);
        return opener;
    }

    static List<String> runs(File opener, int count) throws Exception
    {
        Path log = Path.of(opener.getPath() + ".log");
        // Polls up to 200 times, 50 ms apart (about 10 seconds), until the log has at least count
        // lines, because the program runs in another process; it then reads the log whatever its
        // length, so a timeout shows up as a wrong count.
        for (int tries = 0; tries < 200 && (!Files.exists(log) || Files.readAllLines(log).size() < count); tries++)
            Thread.sleep(50);
        return Files.readAllLines(log);
    }

    @Test
    public void submitStoresTheFilesAndTheFieldThatANewStartShows() throws Exception
    {
        FormHost host = Gui.start();
        host.plugin.getPlugInCallback().attachFile(Gui.file("a.txt", "alpha").getPath(), "memo", false);
        host.plugin.getPlugInCallback().attachFile(Gui.file("b.bin", "beta").getPath(), "", false);
        submit(host);

        // After submit, every row must be marked uploaded, each stored file must hold its local
        // content in attach order, and no .tmp file may be left beside it.
        List rows = model(host).getRowList();
        for (int i = 0; i < rows.size(); i++)
        {
            AttachFileInfo info = (AttachFileInfo)rows.get(i);
            assertTrue(info.isUpload());
            assertEquals(i == 0 ? "alpha" : "beta", Files.readString(stored(info).toPath()));
            assertFalse(new File(folder, info.getFileID() + ".tmp").exists());
        }
        // The field file written at submit must equal the host's runtime value, and a fresh start
        // must load that same value.
        String field = Files.readString(Path.of(System.getProperty("af.field")));
        assertEquals(host.runTime().getValue(), field);
        assertEquals(field, Gui.start().runTime().getValue());
    }

    @Test
    public void deletedRowLeavesTheServerAtSubmit() throws Exception
    {
        FormHost host = uploaded(Gui.file("gone.txt", "bye"));
        // The stored file is looked up before the delete, while the row still exists. Answering
        // YES removes only the row; the server file stays until the next submit.
        File stored = stored(model(host).getSelectedFile(0));
        Gui.answer(Gui.click(Gui.button(host.frame, "Delete")), JOptionPane.YES_OPTION);
        assertTrue(stored.exists());
        submit(host);
        assertFalse(stored.exists());
    }

    @Test
    public void modifyModeSkipsUnchangedDownloadsAndSendsChangedOnes() throws Exception
    {
        FormHost host = uploaded(Gui.file("m.txt", "v1"), "ModifyMode=true");
        AttachFileInfo info = model(host).getSelectedFile(0);
        // downloadFile gives the path of the local copy. An immediate uploadAll must leave no .tmp
        // for the unchanged copy, while rewriting the copy to "v2" must make the next submit store
        // the new content.
        String local = model(host).downloadFile(info);

        host.plugin.setProperty("uploadAll", "true");
        assertFalse(new File(folder, info.getFileID() + ".tmp").exists());
        Files.writeString(Path.of(local), "v2");
        submit(host);
        assertEquals("v2", Files.readString(stored(info).toPath()));
    }

    @Test
    public void uploadThatBreaksOffFailsAndIsSentAgainAtTheNextSubmit() throws Exception
    {
        FormHost host = Gui.start();
        String content = "x".repeat(10000);
        host.plugin.getPlugInCallback().attachFile(Gui.file("cut.txt", content).getPath(), "", false);
        // The second writeData call fails, so the upload breaks after its first write. uploadAll
        // must throw and leave the row unmarked, and since later calls pass through, the next
        // submit sends the whole content.
        breakTransfer(model(host), "writeData");
        assertThrows(RuntimeException.class, () -> host.plugin.setProperty("uploadAll", "true"));
        AttachFileInfo info = model(host).getSelectedFile(0);
        assertFalse(info.isUpload());

        submit(host);
        assertEquals(content, Files.readString(stored(info).toPath()));
    }

    @Test
    public void uploadOfARemovedLocalFileFails() throws Exception
    {
        FormHost host = Gui.start();
        File file = Gui.file("lost.txt", "x");
        host.plugin.getPlugInCallback().attachFile(file.getPath(), "", false);
        file.delete();
        // uploadAll runs on a helper thread while the test thread answers its dialog, so its
        // exception is caught there and kept for the check after Gui.answer has joined the thread.
        RuntimeException[] thrown = new RuntimeException[1];
        String message = Gui.answer(() -> {
            try
            {
                host.plugin.setProperty("uploadAll", "true");
            }
            catch (RuntimeException e)
            {
                thrown[0] = e;
            }
        }, JOptionPane.OK_OPTION);
        assertEquals("The file to upload does not exist: lost.txt", message);
        assertEquals("Upload all file fail.", thrown[0].getMessage());
    }

    @Test
    public void openDownloadsClicksTheCheckAndRunsTheProgram() throws Exception
    {
        File opener = opener();
        // Mapping txt to the script makes Open run it on the downloaded file without asking for a
        // program.
        Globals.getClientAPI().registerType("txt", opener.getPath());
        FormHost host = uploaded(Gui.file("o.txt", "open me"));
        int[] checks = new int[1];
        ((JButton)host.getCompByName("_AF_OpenCheck")).addActionListener(e -> checks[0]++);
        Gui.click(Gui.button(host.frame, "Open")).join(10000);

        // The path that the script logged must be the model's downloaded file and must hold the
        // server's bytes.
        File downloaded = new File(runs(opener, 1).get(0));
        assertEquals(model(host).getDownLoadedFile(), downloaded);
        assertEquals("open me", Files.readString(downloaded.toPath()));
        assertEquals(1, checks[0]);
    }

    @Test
    public void openWithNoProgramAsksOnceAndRemembersTheAnswer() throws Exception
    {
        File opener = opener();
        // No program is registered for af3, so the first Open shows NewTypeMapDialog. The script
        // entered there runs at once and is remembered, so the second Open runs it again without
        // the dialog.
        FormHost host = uploaded(Gui.file("p.af3", "data"));
        JButton open = Gui.button(host.frame, "Open");
        Gui.click(open);
        NewTypeMapDialog dialog = Gui.await(NewTypeMapDialog.class);
        Gui.edt(() -> {
            dialog.m_appField.setText(opener.getPath());
            dialog.okBtn.doClick();
        });
        assertEquals(1, runs(opener, 1).size());
        Gui.click(open);
        assertEquals(2, runs(opener, 2).size());
    }

    @Test
    public void openOfAFileTheServerLacksOrBreaksOffShowsCannotDownload() throws Exception
    {
        FormHost host = uploaded(Gui.file("lack.txt", "x"));
        // Deleting the stored copy leaves the server without it; the Open must fail with the
        // message and leave no downloaded file.
        stored(model(host).getSelectedFile(0)).delete();
        String message = Gui.answer(Gui.click(Gui.button(host.frame, "Open")), JOptionPane.OK_OPTION);
        assertEquals("Cannot download the file lack.txt", message);
        assertNull(model(host).getDownLoadedFile());

        Gui.disposeAll();
        FormHost cut = uploaded(Gui.file("cut.txt", "x".repeat(10000)));
        // Second case: readData fails on its second call, so the download breaks partway and the
        // row must not be marked downloaded.
        breakTransfer(model(cut), "readData");
        message = Gui.answer(Gui.click(Gui.button(cut.frame, "Open")), JOptionPane.OK_OPTION);
        assertEquals("Cannot download the file cut.txt", message);
        assertFalse(model(cut).getSelectedFile(0).isDownload());
    }

    @Test
    public void twoOpensAtOnceEachGetTheirOwnFile() throws Exception
    {
        File opener = opener();
        Globals.getClientAPI().registerType("two", opener.getPath());
        FormHost first = Gui.start();
        // Two one-megabyte files with different contents are opened one after the other inside a
        // single event-thread task. A logged path containing _AF_0 must hold the first file's
        // content, and any other path the second's.
        String[] contents = {"1".repeat(1 << 20), "2".repeat(1 << 20)};
        for (int i = 0; i < 2; i++)
            first.plugin.getPlugInCallback().attachFile(Gui.file(i + ".two", contents[i]).getPath(), "", false);
        submit(first);
        FormHost host = Gui.start();
        JButton open = Gui.button(host.frame, "Open");
        Gui.edt(() -> {
            for (int row = 0; row < 2; row++)
            {
                AttachedFileTest.table(host).setRowSelectionInterval(row, row);
                // doClick(0) presses with no delay, so both clicks happen within the same task.
                open.doClick(0);
            }
        });
        for (String file : runs(opener, 2))
            assertTrue(file, contents[file.contains("_AF_0") ? 0 : 1].equals(Files.readString(Path.of(file))));
    }

    @Test
    public void saveDownloadsProposesTheNameAndAsksBeforeReplacing() throws Exception
    {
        FormHost host = uploaded(Gui.file("s.txt", "server bytes"));
        File target = Gui.file("target.txt", "old");
        JButton save = Gui.button(host.frame, "Save");
        // The replace question is answered NO and then YES: the target must keep "old" after NO
        // and hold the server's bytes after YES.
        for (Integer answer : new Integer[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION})
        {
            Thread click = Gui.click(save);
            JFileChooser chooser = Gui.await(JFileChooser.class);
            // The chooser proposes the row's file name and a filter built from its extension.
            assertEquals("s.txt", chooser.getSelectedFile().getName());
            assertEquals("Text File(*.txt)", chooser.getFileFilter().getDescription());
            Gui.edt(() -> chooser.setSelectedFile(target));
            assertTrue(Gui.answer(Gui.onEdt(chooser::approveSelection), answer).startsWith("target.txt"));
            click.join(10000);
            assertEquals(answer == JOptionPane.NO_OPTION ? "old" : "server bytes", Files.readString(target.toPath()));
        }
    }

    @Test
    public void openWithCheckPasswordGoesOnOnlyWithTheRightOne() throws Exception
    {
        File opener = opener();
        Globals.getClientAPI().registerType("pw", opener.getPath());
        System.setProperty("af.password", "secret");
        // With af.password set and checkPassword on, Open asks for a password first. A wrong one
        // shows the error and downloads nothing; the right one lets the program run.
        FormHost host = uploaded(Gui.file("locked.pw", "x"), "checkPassword=true");
        JButton open = Gui.button(host.frame, "Open");

        Thread click = Gui.click(open);
        type(Gui.await(JPasswordField.class), "wrong");
        assertEquals("The password is not correct.", Gui.answer(click, JOptionPane.OK_OPTION));
        assertNull(model(host).getDownLoadedFile());

        Gui.click(open);
        type(Gui.await(JPasswordField.class), "secret");
        assertEquals(1, runs(opener, 1).size());
    }

    static void type(JPasswordField field, String password) throws Exception
    {
        Gui.edt(() -> {
            field.setText(password);
            // OK is looked up in the password field's own window, so a button with the same text
            // in the host frame cannot be pressed instead.
            Gui.button(SwingUtilities.getWindowAncestor(field), "OK").doClick();
        });
    }
}
