import java.awt.Component;

import javax.swing.JPanel;

/**
 * Holds the GL canvas of a GlPlotView and sizes it to itself.
 */
class GlContainer extends JPanel
{
    GlPlotView view;

    GlContainer(GlPlotView view)
    {
        this.view = view;
    }

    public void doLayout()
    {
        Component[] c = getComponents();
        for (int i = 0; i < c.length; i++)
            c[i].setBounds(0, 0, getWidth(), getHeight());
    }
}
