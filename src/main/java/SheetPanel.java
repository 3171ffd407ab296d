import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

/**
 * The sheet's main panel: components sit at the bounds the server gives, with no layout manager.
 */
class SheetPanel extends JPanel
{
    int id = 0;

    /**
     * Sizes the panel to hold all its components.
     */
    ComponentListener resizeListener = new ComponentAdapter()
    {
        public void componentResized(ComponentEvent e)
        {
            Rectangle all = new Rectangle();
            Component[] c = getComponents();
            for (int i = 0; i < c.length; i++)
                all = all.union(c[i].getBounds());
            setPreferredSize(new Dimension(all.x + all.width, all.y + all.height));
            setSize(getPreferredSize());
        }
    };

    SheetPanel()
    {
        super(null);
    }
}
