// Stand-in for the workflow client that loads form plug-ins, which is not rebuilt here. It does the
// host's part and no more: loads AttachedFile, hands it this system callback, applies the
// name=value arguments, shows it in a form window and keeps its value in the field file.
// Start: java [-Dsetting=value ...] -cp <classes> FormHost [name=value ...]
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import objectbroker.Globals;
import pe.pase.ClientAPI;
import plugin.IPlugInRunTimePolicy;
import plugin.ISystemCallback;

public class FormHost implements ISystemCallback
{
    final JFrame frame = new JFrame(AttachedFile.getString("AttachedFile"));
    final AttachedFile plugin = new AttachedFile();
    /** The form field that the host stores the plug-in's value in. */
    final File field = new File(System.getProperty("af.field", "attachedfile-field.txt"));

    public static void main(String[] args) throws IOException
    {
        start(args).frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public static FormHost start(String[] args) throws IOException
    {
        final FormHost host = new FormHost();
        host.plugin.setSystemCallback(host);
        host.plugin.setProperty("ItemID", System.getProperty("af.item", "item1"));
        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(args[i].indexOf('=') + 1);
            if (name.equals("MaxSize"))
                host.plugin.setProperty(name, Integer.valueOf(value));
            else if (name.equals("ModifyMode"))
                host.plugin.setProperty(name, Boolean.valueOf(value));
            else
                host.plugin.setProperty(name, value);
        }

        JButton submit = new JButton("Submit");
        submit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                host.submit();
            }
        });
        JButton openCheck = new JButton("Open check");
        openCheck.setName("_AF_OpenCheck");
        openCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("Downloaded: " + ((AttachedFileJComponent)host.plugin.getJComponent()).getDownLoadedFile());
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(submit);
        buttons.add(openCheck);

        host.frame.getContentPane().add(host.plugin.getJComponent(), BorderLayout.CENTER);
        host.frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        if (host.field.exists())
            host.runTime().setValue(Files.readString(host.field.toPath()));
        host.frame.setSize(700, 300);
        host.frame.setVisible(true);
        return host;
    }

    IPlugInRunTimePolicy runTime()
    {
        return (IPlugInRunTimePolicy)plugin.getJComponent();
    }

    /** What a form submit does with the plug-in, then the field is saved. */
    void submit()
    {
        try
        {
            plugin.setProperty("uploadAll", "true");
            plugin.setProperty("renameAll", "true");
            plugin.setProperty("deleteFileSure", "true");
            Files.writeString(field.toPath(), (String)runTime().getValue());
        }
        catch (RuntimeException | IOException e)
        {
            JOptionPane.showMessageDialog(frame, e.getMessage());
        }
    }

    public ClientAPI getClientAPI()
    {
        return Globals.getClientAPI();
    }

    public JComponent getCompByName(String name)
    {
        return find(frame.getContentPane(), name);
    }

    private static JComponent find(Container container, String name)
    {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof JComponent && name.equals(children[i].getName()))
                return (JComponent)children[i];
            if (children[i] instanceof Container)
            {
                JComponent found = find((Container)children[i], name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
