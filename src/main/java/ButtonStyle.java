import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Colours and font of a button; the controller's own style is the default.
 */
class ButtonStyle
{
    Color background;
    Color foreground;
    Font font;
    int textInset = 0;

    ButtonStyle(Color background, Color foreground, Font font)
    {
        this.background = background;
        this.foreground = foreground;
        this.font = font;
    }

    /**
     * Raised frame, or sunk when pushed.
     */
    void drawFrame(Graphics g, Rectangle r, boolean pushed)
    {
        g.setColor(pushed ? Color.darkGray : Color.white);
        g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
        g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
        g.setColor(pushed ? Color.white : Color.darkGray);
        g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
        g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
    }
}
