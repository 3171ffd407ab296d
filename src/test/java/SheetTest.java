import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class SheetTest
{
    ButtonController c;

    @Before
    public void setUp() throws Exception
    {
        c = Fixture.sheet();
        StandInServer.received.clear();
    }

    @Test
    public void buttonLineMakesButtonWhosePressReachesServer() throws Exception
    {
        // The START reply builds the sheet and button 7. The CLICK reply adds button 8, so
        // pressing button 7 both sends its CLICK and creates button 8 from the reply.
        Fixture.reply("START", Fixture.tab("sheet", "s1", "Sheet", 300, 200, "white", 4),
            Fixture.tab("button", 7, 10, 10, 80, 30, "Go"));
        Fixture.reply("CLICK", Fixture.tab("button", 8, 100, 10, 80, 30, "Next"));
        c.sendCommand("START", 0, true);
        CustomButton b = (CustomButton) c.componentAt(c.indexOfId(7));
        assertEquals(new java.awt.Rectangle(10, 10, 80, 30), b.getBounds());
        assertSame(c.mainPanel, b.getParent());
        Fixture.onEdt(b::doClick);
        assertEquals("CLICK:IDN=7", Fixture.lastCommand("CLICK"));
        assertTrue(c.componentAt(c.indexOfId(8)) instanceof CustomButton);
        // Focus events passed to the controller set and then clear the button's focused flag.
        c.focusGained(new java.awt.event.FocusEvent(b, java.awt.event.FocusEvent.FOCUS_GAINED));
        assertTrue(b.focused);
        c.focusLost(new java.awt.event.FocusEvent(b, java.awt.event.FocusEvent.FOCUS_LOST));
        assertFalse(b.focused);
        c.dispose();
    }

    @Test
    public void plainButtonTextTakesTheBlackThemeColour() throws Exception
    {
        Fixture.execute(c, Fixture.tab("sheet", "s1", "Sheet", 300, 200, "black", 4), Fixture.tab("button", 7, 10, 10, 80, 30, "Go"));
        CustomButton b = (CustomButton) c.componentAt(c.indexOfId(7));
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Fixture.onEdt(() -> b.paint(img.getGraphics()));
        boolean white = false;
        // The scan covers x 3..76 and y 3..26, inside the border, looking for any white text pixel
        // on the black theme.
        for (int x = 3; x < 77; x++)
            for (int y = 3; y < 27; y++)
                white |= img.getRGB(x, y) == 0xffffffff;
        assertTrue(white);
        c.dispose();
    }

    @Test
    public void indexOfIdAndComponentAt() throws Exception
    {
        Fixture.execute(c, Fixture.tab("text", 3, 0, 0, 50, 50, "a"), Fixture.tab("chart", 5, 0, 50, 50, 50, "b"));
        // indexOfId gives the position in component order: chart 5 was added second, so it is at
        // 1, and an unknown id gives -1.
        assertEquals(1, c.indexOfId(5));
        assertTrue(c.componentAt(1) instanceof ChartPanel);
        assertEquals(-1, c.indexOfId(99));
    }

    @Test
    public void replyLinesKeepEmptyFields() throws Exception
    {
        // Empty label and text fields are kept as "" rather than shifting the later fields. The
        // hex field "FF0000" becomes a red background.
        Fixture.execute(c, Fixture.tab("button", 1, 0, 0, 50, 20, "", 2), Fixture.tab("text", 2, 0, 20, 50, 20, "", 1),
            Fixture.tab("button", 3, 0, 40, 50, 20, "Styled", 0, "FF0000", "00FF00"));
        ButtonModel m = (ButtonModel) c.definition.buttons.elementAt(0);
        assertEquals("", m.label);
        assertEquals(2, m.colorCode);
        assertEquals("", ((TextScrollPane) c.componentAt(1)).textArea.getText());
        assertEquals(1, ((ButtonModel) c.definition.buttons.elementAt(1)).border);
        assertEquals(java.awt.Color.red, ((ButtonModel) c.definition.buttons.elementAt(2)).style.background);
    }

    @Test
    public void enterInTextPaneSendsTextWithColonsEncoded() throws Exception
    {
        Fixture.execute(c, Fixture.tab("text", 4, 0, 0, 100, 40, "é ü 5% a:b"));
        TextScrollPane pane = (TextScrollPane) c.componentAt(0);
        Fixture.onEdt(() -> c.keyPressed(new KeyEvent(pane.textArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        // Only the colon is encoded, as @semicolon@; é, ü and % are sent unchanged.
        assertEquals("DCLICK:IDN=4:DSC=é ü 5% a@semicolon@b", Fixture.lastCommand("DCLICK"));
        assertTrue(pane.modified);
    }

    @Test
    public void failedRequestIsPrintedNotThrown() throws Exception
    {
        // Nothing listens on port 1, so the request fails, is printed, and leaves the definition
        // with no buttons.
        ButtonController gone = new ButtonController(new devwin(), "localhost", 1);
        gone.sendCommand("CLICK:IDN=1", 0, true);
        assertEquals(0, gone.definition.buttons.size());
    }
}
