import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

/**
 * Table cell label that draws its own wrapped text and raises the row height so the wrapped text
 * fits.
 */
public class WrappedLabel extends JLabel {
    FileListTable table;

    public WrappedLabel(FileListTable table) {
	super();
	this.table = table;
	setOpaque(true);
    }

    String text = "";
    int row = 0;
    int column = 0 ;
    /**
     * The text is kept in this label's own field and JLabel's text is left untouched. The row and
     * column say which row height painting may adjust.
     */
    public void setText(String text, int row, int column) {
	this.text = text;
	this.row = row;
	this.column = column;
    }
    public String getMyText() {
        return text;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets insets = getInsets();
        int left = insets.left;
        int right = insets.right;

        Font font = table.getFont();

	int h=0;
	// Text wraps at the current column width minus the left and right insets.
	TableColumn tc = table.getColumn(table.getColumnName(column));

	// Starting at y 0 makes the returned value the height of the wrapped block.
	h = paintWrappingText(g, getMyText(), left, h, 
	      tc.getWidth() - left - right, font);

	boolean updateRow = false;
	HashMap colsH = (HashMap)rowHeightMap.get(new Integer(row));
	if (colsH == null) {
	    // create new entry of column -> height
	    colsH = new HashMap();
	    rowHeightMap.put(new Integer(row), colsH);
	}
	// This lookup runs before this cell's new height is stored, so the maximum reflects earlier
	// paints.
	ColumnHeight ch = getMaxRowHeight(row);
	int maxColumn = ch.getColumn();
	int maxHeight = ch.getHeight();
	// Column -1 means no cell in this row has a recorded height above 0, so this cell sets the row
	// height.
	if (maxColumn == -1) {
	    updateRow = true;
	} else {
	    int actualHeight = table.getRowHeight(row);
	    if ((maxColumn == column) && (maxHeight != actualHeight)) {
		// Special case of having two cells in a row with different
		// heights, and the actual cell being updated is the one with
		// the larger height.
		updateRow = true;
	    }
	}


	if (updateRow) {
	    table.setRowHeight(row, h);
	}
	// The height is recorded after the decision so the next paint of this row compares against it.
	colsH.put(new Integer(column), new Integer(h));
    }

    /**
     * Stores rows heights by columns for the rows of the table.
     * It contains HashMaps, indexed by row, that are hashmaps indexed by column.
     * The HashMaps for each column contain Integers for heights by column as a 
     * value.
     */
    HashMap rowHeightMap = new HashMap();

    /**
     * Returns column -1 and height 0 if the row has no entries or every recorded height is 0. On
     * equal heights, the first column in HashMap iteration order wins.
     */
    private ColumnHeight getMaxRowHeight(int row) {
	int maxHeight = 0;
	int maxColumn;
	ColumnHeight ch = new ColumnHeight(-1, maxHeight);
	HashMap colsH = (HashMap)rowHeightMap.get(new Integer(row));
	if (colsH != null) {
	    Iterator keysI = colsH.keySet().iterator();
	    while (keysI.hasNext()) {
		Integer key = (Integer)keysI.next();
		int height = ((Integer)(colsH.get(key))).intValue();
		int column = key.intValue();
		if (height > maxHeight) {
		    maxHeight = height;
		    maxColumn = column;
		    ch.setColumn(maxColumn);
		    ch.setHeight(maxHeight);
		}
	    }
	}
	return ch;
    }

    class ColumnHeight {
	int column;
	int height;

	public ColumnHeight(int column, int height){
	    this.column = column;
	    this.height = height;
	}

	public int getColumn() {return column;}
	public int getHeight() {return height;}
	public void setColumn(int column) {this.column = column;}
	public void setHeight(int height) {this.height = height;}

	public String toString() {
	    StringBuffer buffy = new StringBuffer();
	    buffy.append("column=");
	    buffy.append(column);
	    buffy.append(",height=");
	    buffy.append(height);

	    return buffy.toString();
	}
    }

    /**
     *Description
     *<code>
     *Graphics g;
     *String text = "Some long text";
     *int x = 0;
     *int y = 50;
     *int wrappingWidth = 500;
     *Font f = new Font("SansSerif",Font.PLAIN,12);
     *
     *int height = paintWrappingText(g, text, x, y, wrappingWidth, f);
     *</code>
     *@param g The graphics window
     *@param text The string to wrap
     *@param x The x coordinate of the start of the first line of text
     *@param y The y coordinate of the start of the first line of text
     *@param wrappingWidth The number of pixels each line may take up
     *@param font The Font of the text
     *@return The y coordinate below the text block, given in pixels
     */
    public int paintWrappingText(Graphics g,
                                String text,
				int x, 
				int y,
                                int wrappingWidth, 
				Font font)
    {
	// A single space keeps an empty cell one line tall, because addAttribute rejects empty text.
	if (text.equals("")) {
	   text=" ";
	}
        Graphics2D g2d = (Graphics2D)g;

        //Get a buffered reader for the text
        BufferedReader br = new BufferedReader(new StringReader(text));

        //Stores the position where the text block starts
        Point2D.Float pen = new Point2D.Float(x,y);
        //Stores the offset of the current line from the start of the block
        Point2D.Float pen2 = new Point2D.Float(0f,0f);

        AttributedString s = new AttributedString(text);
        s.addAttribute(TextAttribute.FONT,font);
        AttributedCharacterIterator iter = s.getIterator();


        //Create a LineBreakMeasurer to wrap the text automatically
        LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(iter, 
                                         g2d.getFontRenderContext());
        //Stores the current line
        TextLayout layout = null;
        float wrappingWidthF = wrappingWidth;

        //Loop through all of the lines and draw them
        while (lineMeasurer.getPosition() < iter.getEndIndex())
        {
            //Get the next line
            layout = lineMeasurer.nextLayout(wrappingWidthF);

            //Increment the position where the current line will appear
            pen2.y+=layout.getAscent();

            //Find out if the text is left to right or right to left
            float dx=0f;
            // Right-to-left lines are right-aligned by the unused width. For example, a width of
            // 100 and an advance of 60 give dx 40.
            if (!layout.isLeftToRight())
                dx = wrappingWidthF - layout.getAdvance();

            //Draw the line
            layout.draw(g2d,pen.x+pen2.x+dx,pen.y+pen2.y);

            //Increment the position where the next line should appear
            pen2.y+=layout.getDescent()+layout.getLeading();
        }

        // Each line adds its ascent, descent and leading. For example, with y 0, two lines of
        // 10+3+1 return 28.
        pen.y+=pen2.y;

        // The fractional part is truncated.
        return (int)pen.y;
    }
}
