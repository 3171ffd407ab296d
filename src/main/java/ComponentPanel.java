import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A panel a button draws as its face.
 */
class ComponentPanel extends JPanel
{
    void draw(Graphics g)
    {
        paint(g);
    }
}
