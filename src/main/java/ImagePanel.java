import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * An image panel a button draws as its face.
 */
class ImagePanel extends JPanel
{
    void draw(Graphics g)
    {
        paint(g);
    }
}
