import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window of rows that belongs to a graph; it can also be drawn into a sheet's control.
 */
class BaseDialog extends Frame
{
    GraphFrame graph;
    int rowCount = 0;
    int selectedIndex = -1;
    int rowHeight = 0;
    int columnWidth = 0;
    int totalHeight = 0;
    Insets margins = null;
    boolean insetsEnabled = false;
    Font font = devwin.labelFont;

    BaseDialog(String title, GraphFrame graph)
    {
        super(title);
        this.graph = graph;
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog();
            }
        });
    }

    void closeDialog()
    {
        dispose();
    }

    public Insets insets()
    {
        return (margins != null) ? margins : super.insets();
    }

    int fromContentX(int x)
    {
        return x - insets().left;
    }

    int toContentY(int y)
    {
        return y + insets().top;
    }

    /**
     * A one-pixel wider outline: dark top and left, white bottom and right.
     */
    void drawBevel(Graphics g, Rectangle rect)
    {
        int x0 = rect.x - 1 + insets().left, y0 = rect.y - 1 + insets().top;
        int x1 = x0 + rect.width + 2, y1 = y0 + rect.height + 2;
        g.setColor(Color.darkGray);
        g.drawLine(x0, y1 - 1, x0, y0);
        g.drawLine(x0, y0, x1, y0);
        g.setColor(Color.white);
        g.drawLine(x1, y0, x1, y1);
        g.drawLine(x1, y1, x0, y1);
    }

    /**
     * Sizes the window to its rows.
     */
    public void layout()
    {
        Insets in = insets();
        setSize(2 * (5 * 7 + columnWidth + 10) + in.left + in.right, totalHeight + in.top + in.bottom);
    }

    void paintButton(Graphics g)
    {
        paint(g);
    }
}
