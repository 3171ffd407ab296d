import java.awt.Graphics;
import java.awt.Image;

/**
 * One item of an ImageOverlay: its place and size, kind, colour, values, help texts and images.
 */
class Hotspot
{
    ImageOverlay overlay;
    int left, top, wd, valueCount, kind, dimCount, width, height;
    String text = null;
    String label = null;
    int index = -1;
    int red, green, blue;
    int fontSizes[] = new int[3];
    int values[];
    int dims[];
    String helps[] = null;
    int helpCount = 0;
    int image = -1;
    boolean imageReady = false;
    int imageIds[] = {-1, -1, -1};

    Hotspot(ImageOverlay overlay, int left, int top, int wd, int valueCount, int kind, int dimCount, int width, int height)
    {
        this.overlay = overlay;
        this.left = left;
        this.top = top;
        this.wd = wd;
        this.valueCount = valueCount;
        this.kind = kind;
        this.dimCount = dimCount;
        this.width = width;
        this.height = height;
        values = new int[valueCount];
        dims = new int[dimCount];
    }

    /**
     * Draws a map's loaded icons in a row from the item's corner.
     */
    void paint(int i, Graphics g, int x, int y)
    {
        x += left;
        for (int j = 0; j < imageIds.length; j++)
        {
            if (imageIds[j] == -1)
                continue;
            Image icon = devwin.images[imageIds[j]];
            g.drawImage(icon, x, y + top, overlay.control);
            x += icon.getWidth(overlay.control);
        }
    }
}
