/*
 * Helpers shared by the test classes. start opens a FormHost on the event thread and records it so
 * that disposeAll can close it. The other helpers find components by type or by button text, run
 * code on the event thread, and wait for and answer the modal dialogs that clicks open.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helpers: hosts started through FormHost, and the dialogs that they show. */
class Gui
{
    /**
     * Every host started since the last disposeAll, in start order.
     */
    static final List<FormHost> hosts = new ArrayList<FormHost>();

    /** Starts the host stand-in as its main does, with a field file of its own unless given. */
    static FormHost start(String... args) throws Exception
    {
        // A field file is made only when none is set, so later starts in the same test share it
        // and a second host can load what the first submitted; disposeAll clears the property.
        if (System.getProperty("af.field") == null)
            System.setProperty("af.field", Files.createTempFile("field", ".txt").toString());
        FormHost[] host = new FormHost[1];
        // invokeAndWait takes a Runnable, so the IOException from FormHost.start is rethrown
        // unchecked.
        edt(() -> {
            try
            {
                host[0] = FormHost.start(args);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        });
        hosts.add(host[0]);
        return host[0];
    }

    static void disposeAll() throws Exception
    {
        for (FormHost host : hosts)
            edt(host.frame::dispose);
        hosts.clear();
        System.clearProperty("af.field");
    }

    static int freePort() throws IOException
    {
        // Binding port 0 lets the system pick a free port, which is closed again before it is
        // handed back for a server, or for nothing at all, to use.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    static File file(String name, String content) throws IOException
    {
        File file = new File(Files.createTempDirectory("af").toFile(), name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    static void edt(Runnable r) throws Exception
    {
        // Blocks until r has run on the event thread; an exception thrown by r reaches the caller
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks on the event thread from a thread that ends when the click's handler returns. */
    static Thread click(AbstractButton button)
    {
        return onEdt(button::doClick);
    }

    static Thread onEdt(Runnable r)
    {
        // While a modal dialog opened by r is showing, the helper thread stays blocked in
        // invokeAndWait, so the caller is free to find and answer the dialog.
        Thread t = new Thread(() -> {
            try
            {
                edt(r);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        return t;
    }

    /** Waits for a showing dialog that is, or holds, a component of the given type. */
    static <T extends Component> T await(Class<T> type) throws Exception
    {
        // Polls every window up to 200 times, 50 ms apart (about 10 seconds), looking only at
        // showing dialogs, and fails with an AssertionError that names the type.
        for (int tries = 0; tries < 200; tries++)
        {
            for (Window w : Window.getWindows())
            {
                T found = w instanceof Dialog && w.isShowing() ? find(w, type) : null;
                if (found != null)
                    return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    static <T extends Component> T find(Component c, Class<T> type)
    {
        return find(c, type, x -> true);
    }

    static JButton button(Component c, String text)
    {
        return find(c, JButton.class, b -> b.getText().equals(text));
    }

    /**
     * Depth-first search that gives the first match in component order, testing the component
     * itself before its children, or null if nothing matches.
     */
    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test)
    {
        if (type.isInstance(c) && test.test(type.cast(c)))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container)c).getComponents())
            {
                T found = find(child, type, test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Answers the option pane that the running action shows, and gives its message. */
    static String answer(Thread action, Object option) throws Exception
    {
        JOptionPane pane = await(JOptionPane.class);
        // The message is read before the answer is set, because setting the value closes the pane.
        String message = String.valueOf(pane.getMessage());
        edt(() -> pane.setValue(option));
        // join waits at most 10 seconds and does not fail if the action is still running.
        action.join(10000);
        return message;
    }

    static String answer(Runnable action, Object option) throws Exception
    {
        // The action runs on a new thread, so the test thread stays free to answer the dialog the
        // action shows.
        Thread t = new Thread(action);
        t.start();
        return answer(t, option);
    }
}
