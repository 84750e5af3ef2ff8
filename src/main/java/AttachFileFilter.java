import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one extension, in any case.
 */
public class AttachFileFilter extends FileFilter
{
    private String m_extension;
    private String m_description;

    public AttachFileFilter(String extension, String description)
    {
        m_extension = extension;
        m_description = description;
    }

    public boolean accept(File f)
    {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + m_extension.toLowerCase());
    }

    public String getDescription()
    {
        return m_description;
    }
}
