import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A graph of up to 48 series of (count, value) samples, with an info box that opens the
 * InfoDialog.
 */
class BottomGraph extends GraphFrame
{
    int lineCount = 0;
    int activeFlags[] = new int[2];
    Rectangle dialogBounds[] = {null, new Rectangle(10, 10, 60, 20)};
    double samples[][][] = new double[48][0][2];
    int colorIndex[] = new int[48];
    int baseColorIndex[] = new int[48];
    String seriesLabels[] = new String[48];
    int perSecond = 0;

    BottomGraph(ButtonController ctrl, DataSource dataSource, String type)
    {
        super(ctrl, dataSource, type);
        leftComponent = this;
    }

    String formatValue(double v)
    {
        return String.valueOf(roundToMillis(v));
    }

    public void paint(Graphics g)
    {
        drawBevel(g, dialogBounds[1]);
        g.setColor(Color.black);
        drawAlignedText(g, dialogBounds[1], "Info", 0);
    }

    /**
     * A press on the info box opens the dialog when none is open.
     */
    public void onPress(IntPair p)
    {
        if ((popupWindow == null) && dialogBounds[1].contains(fromContentX(p.x), fromContentY(p.y)))
        {
            activeFlags[1] = 1;
            popupWindow = new InfoDialog(getTitle(), this);
        }
    }
}
