import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One slot of a sheet: what the server said of a button, text pane or chart, and its component.
 */
class ButtonModel
{
    int id;
    String label = "";
    char mnemonic = '\0';
    int colorCode = 0;
    ButtonStyle style = null;
    CustomButton button = null;
    Component component = null;
    String text = "";
    int border = 0;
    Rectangle bounds;

    ButtonModel(int id, Rectangle bounds)
    {
        this.id = id;
        this.bounds = bounds;
    }

    /**
     * One-pixel edge: light top and left, dark bottom and right.
     */
    static void paintBorder(Graphics g, Rectangle r, Color light, Color dark)
    {
        g.setColor(light);
        g.drawLine(0, 0, r.width - 1, 0);
        g.drawLine(0, 0, 0, r.height - 1);
        g.setColor(dark);
        g.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
        g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
    }

    /**
     * Two-pixel edge: the one-pixel edge and another just inside it.
     */
    static void paintBeveledBorder(Graphics g, Rectangle r, Color light, Color dark)
    {
        paintBorder(g, r, light, dark);
        g.translate(1, 1);
        paintBorder(g, new Rectangle(0, 0, r.width - 2, r.height - 2), light, dark);
        g.translate(-1, -1);
    }
}
