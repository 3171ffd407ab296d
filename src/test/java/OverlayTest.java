import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class OverlayTest
{
    ButtonController c;

    @Before
    public void setUp() throws Exception
    {
        c = Fixture.sheet();
        Fixture.copy("bg.png");
        Fixture.copy("icon.gif");
        Fixture.execute(c, Fixture.tab("button", 5, 0, 0, 300, 150, "b"));
    }

    /** One item: slot, left, top, wd 0, no values, kind, no dims, width, height, fonts, index, rgb, helps. */
    static String item(int slot, int left, int top, int kind, int width, int height, int index, String helps)
    {
        // The trailing tab ends the item, so several items can simply be concatenated into one
        // line.
        return Fixture.tab(slot, left, top, 0, 0, kind, 0, width, height, 12, 12, 12, index, 1, 2, 3, helps) + "\t";
    }

    ImageOverlay overlay(String bg, int len, String items) throws Exception
    {
        Fixture.execute(c, Fixture.tab("overlay", 5, bg, len, "1\t" + items));
        // The overlay built by the line is the marker of the sheet's first component.
        return ((CustomButton) c.componentAt(0)).marker;
    }

    @Test
    public void overlayFromLineLoadsImagesAndReportsPressedItem() throws Exception
    {
        ImageOverlay o = overlay("bg.png", 3, item(0, 10, 10, 2, 50, 20, 0, "hello") + item(1, 100, 10, 4, -1, -1, 0, "icon.gif")
            + item(2, 200, 10, 4, 10, 10, 0, "missing.gif"));
        // settle waits for the queued loads and their hand-off on the event thread before any
        // image index is checked.
        Fixture.settle();
        assertNotEquals(-1, o.imageIndex);
        assertTrue(o.items[1].imageReady);
        // missing.gif cannot be loaded, so no index is delivered and the item's image stays -1.
        assertEquals(-1, o.items[2].image);
        BufferedImage img = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        o.paint(img.getGraphics());
        assertEquals(new java.awt.Color(0, 0, 128).getRGB(), img.getRGB(101, 11));
        CustomButton b = (CustomButton) c.componentAt(0);
        // The press at 110,20 falls inside item 1, which starts at 100,10, and is reported as
        // LND=1.
        Fixture.onEdt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 110, 20, 1, false, MouseEvent.BUTTON1)));
        assertEquals("CLICK:IDN=5:LND=1", Fixture.lastCommand("CLICK"));
        // The item was given width -1 and ends with 24 once icon.gif has loaded.
        assertEquals(24, o.items[1].width);
    }

    @Test
    public void selectedItemInFocusBevelIsPaintedWhereFullPaintPutsIt() throws Exception
    {
        ImageOverlay o = overlay("icon.gif", 1, item(0, 10, 10, 4, -1, -1, 0, "icon.gif"));
        Fixture.settle();
        o.focusState = 0;
        BufferedImage full = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        BufferedImage part = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        o.paint(full.getGraphics());
        // After select(0) repaints the selected item, the pixel at 150,13 must match what the full
        // paint drew.
        o.select(0);
        o.paint(part.getGraphics());
        assertEquals(new java.awt.Color(0, 0, 128).getRGB(), full.getRGB(150, 13));
        assertEquals(full.getRGB(150, 13), part.getRGB(150, 13));
    }

    @Test
    public void parseItemsSkipsStopsAndKeepsLabelAndImage() throws Exception
    {
        ImageOverlay o = overlay("", 3, item(0, 1, 1, 2, 5, 5, 0, "a") + item(1, 2, 2, 2, 5, 5, 0, "b") + item(2, 3, 3, 2, 5, 5, -1, "nohelp"));
        // An item with index -1 keeps neither its helps nor its text.
        assertNull(o.items[2].helps);
        assertNull(o.items[2].text);
        o.items[1].label = "kept";
        o.items[1].image = 7;
        o.items[1].imageReady = true;
        // Reparses with only slots 1 and 5, against a count of 3. Slot 0 is cleared to null. Slot
        // 1 takes the new left of 9 but keeps its label and image. Slot 2 keeps its left of 3, and
        // slot 5, past the count, is ignored.
        o.parseItems("1\t" + item(1, 9, 9, 2, 5, 5, 0, "c") + item(5, 0, 0, 2, 5, 5, 0, "x"), 3);
        assertNull(o.items[0]);
        assertEquals(9, o.items[1].left);
        assertEquals("kept", o.items[1].label);
        assertEquals(7, o.items[1].image);
        assertEquals(3, o.items[2].left);
    }

    @Test
    public void splitListCountsAndLoadItemIgnoresOutOfRange() throws Exception
    {
        // Index 1 into the helps "a,b" picks "b", and the list counts 2 entries.
        ImageOverlay o = overlay("", 1, item(0, 1, 1, 2, 5, 5, 1, "a,b"));
        Hotspot h = o.items[0];
        assertEquals("b", h.text);
        assertEquals(2, h.helpCount);
        // An empty list still counts as one entry.
        o.splitList("", 10, h);
        assertEquals(1, h.helpCount);
        // Lines that cannot be parsed and the negative slot leave the item unchanged. The valid
        // line for slot 0 sets its text to "a" and its red to 9, yet left stays 1 rather than
        // taking the line's 0.
        o.loadItem("garbage", 1);
        o.loadItem("garbage", -1);
        o.loadItem(Fixture.tab(0, 0, 0, 0, 0, 2, 0, 5, 5, 12, 12, 12, 0, 9, 9, 9) + "\t", 0);
        assertEquals("a", h.text);
        assertEquals(9, h.red);
        assertEquals(1, h.left);
    }

    @Test
    public void hitTestTakesKind9SizeFromDims() throws Exception
    {
        // Item 1 is kind 9 with a dims value of 2, and takes its 20x10 size from the two extra
        // fields. At 50,50 it covers x = 65 but not x = 75. Item 0 has size 0 and is never hit.
        ImageOverlay o = overlay("", 2, item(0, 0, 0, 2, 0, 0, -1, "nohelp")
            + Fixture.tab(1, 50, 50, 0, 0, 9, 2, -1, -1, 12, 12, 12, -1, 0, 0, 0, 20, 10, "nohelp") + "\t");
        assertEquals(1, o.hitTest(65, 55));
        assertEquals(-1, o.hitTest(75, 55));
        assertEquals(-1, o.hitTest(200, 100));
    }
}
