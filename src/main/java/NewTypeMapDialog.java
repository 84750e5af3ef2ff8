/*
 * Builds a modal dialog that asks for a file extension and for the program that should open it,
 * laid out in a four-row grid. The extension field starts with the constructor argument, and the
 * Browse button fills the program field from a file chooser. OK sets a saved flag and Cancel does
 * not, but both dispose the dialog. Callers then read the results through the two getters, where
 * only the program depends on the flag.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewTypeMapDialog extends JDialog {
    String m_type = " ";
    String m_app =  "";
    String m_param = "";
    JTextField m_appField;
    JTextField m_typeField;
    JButton okBtn;
    /**
     * Set only by the OK button; it decides whether getApp returns the typed program or null.
     */
    boolean m_save = false;

    /**
     * The true argument makes the dialog modal, so showing it blocks the caller until OK or Cancel
     * disposes it.
     */
    public NewTypeMapDialog(JFrame frame, String type) {
        super(frame, AttachedFile.getString("registerNewExtension"), true);
        m_type = type;
        initGUI();
    }

    private void initGUI() {

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel();
        panel.setLayout(gridbag);
        // extension(type):
        Font defFont = new Font("Dialog", Font.PLAIN, 12);
        JLabel label = new JLabel(AttachedFile.getString("extension"));
        label.setFont(defFont);
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 1, 1);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        panel.add(label, c);

        // type 
        m_typeField= new JTextField();
        // A null type leaves the extension field empty instead of failing on setText.
        if(m_type != null) {
            m_typeField.setText(m_type);
        }
        // One constraints object is reused for every component, so the fill and insets set above
        // carry over and only the fields changed here differ.
        c.gridwidth = 2;
        c.gridx = 1;
        panel.add(m_typeField, c);


        JLabel label1 = new JLabel(AttachedFile.getString("programToOpen"));
        label1.setFont(defFont);


        c.gridwidth = 4;

        c.gridx = 0;
        c.gridy = 1;
        panel.add(label1, c);

        m_appField = new JTextField();
        c.gridwidth = 5;
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        panel.add(m_appField, c);


        JButton browseBtn = new JButton(AttachedFile.getString("browse"));       
        browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                AttachFileFilter bat = new AttachFileFilter("exe",
                            "Execute File(*.exe)");
                fc.addChoosableFileFilter( 
                       new AttachFileFilter("bat", "Batch File(*.bat)"));
                // The exe filter is added after the bat filter, so it is the one selected when the
                // chooser opens.
                fc.addChoosableFileFilter(bat);
                // Cancelling the chooser leaves the program field unchanged.
                if (fc.showOpenDialog(NewTypeMapDialog.this) == 
                        JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    m_appField.setText(file.getPath());
                }
            }
        });

	okBtn = new JButton(AttachedFile.getString("ok"));
        okBtn.setRequestFocusEnabled(true);
	// Any key pressed while OK holds focus clicks it, which runs the save-and-close action below.
	okBtn.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
	       okBtn.requestFocus();
	       okBtn.doClick();
	    }
	});
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_save = true;
                dispose();
            }
        });
        
        JButton cancelBtn = new JButton(AttachedFile.getString("cancel"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Width goes back to one because it is still five from the program field; the three
        // buttons then sit in columns two to four of row three.
        c.gridwidth = 1;
        c.gridy = 3;
        c.gridx = 2;
        panel.add(okBtn, c);
        c.gridx = 3;
        panel.add(cancelBtn, c);
        c.gridx = 4;
        panel.add(browseBtn, c);

        panel.setPreferredSize(new Dimension(320,120));
        getContentPane().add(panel); 
        setBounds(new Rectangle(450, 200, 320, 120));	
        setResizable(false);
    }

    /**
     * Returns the field text whether the dialog was confirmed or cancelled.
     */
    public String getExtension() {	
        return m_typeField.getText();
    }

    /**
     * Null means the dialog closed without OK, for example through Cancel.
     */
    public String getApp() {
        if(m_save) {
            return m_appField.getText();
        }else{
            return null;
        }
    }

}
