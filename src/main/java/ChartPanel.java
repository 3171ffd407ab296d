import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A chart slot of the sheet: shows an embedded info dialog, else its marker, else its text.
 */
class ChartPanel extends JComponent
{
    boolean decorated = false;
    boolean bordered = false;
    InfoDialog infoDialog = null;
    ImageOverlay marker = null;
    ButtonModel model;

    ChartPanel(ButtonModel model)
    {
        this.model = model;
        setFont(devwin.labelFont);
    }

    String getText()
    {
        return model.label;
    }

    protected void paintComponent(Graphics g)
    {
        if (infoDialog != null)
            infoDialog.paintButton(g);
        else if (marker != null)
            marker.paint(g);
        else
        {
            g.setColor(getForeground());
            g.drawString(getText(), 2, g.getFontMetrics().getAscent() + 2);
        }
    }
}
