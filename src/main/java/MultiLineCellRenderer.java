import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each cell with a WrappedLabel, so long text wraps and the row grows to fit it.
 */
public class MultiLineCellRenderer implements TableCellRenderer
{
    private WrappedLabel m_label;

    public MultiLineCellRenderer(FileListTable table)
    {
        m_label = new WrappedLabel(table);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        m_label.setText(value == null ? "" : value.toString(), row, column);
        m_label.setFont(table.getFont());
        m_label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        m_label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return m_label;
    }
}
