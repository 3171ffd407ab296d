/*
 * Tests the 3D view with FORCE_SERVER set. With an empty mesh reply, chart 51 shows a GraphPanel
 * that requests a rendered image from the server. Presses on the panel become CLICK commands, and
 * drags become LOADGIF requests with a mode number.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The 3D view's fallback to images rendered by the server. */
public class ServerImageTest
{
    ButtonController c;
    GlPlotView view;
    GraphPanel panel;

    @Before
    public void setUp() throws Exception
    {
        GlPlotView.FORCE_SERVER = 1;
        c = Fixture.sheet();
        Fixture.reply("mesh", "");
        Fixture.execute(c, Fixture.tab("chart", 51, 0, 0, 200, 150, "3D"), Fixture.tab("plot3d", 51, 0, 0, 1));
        view = (GlPlotView) c.parts.get(51);
        panel = (GraphPanel) view.canvas;
    }

    @After
    public void tearDown()
    {
        GlPlotView.FORCE_SERVER = 0;
    }

    void drag(int button, int mode)
    {
        view.buttonPressed = button;
        view.dragMode = mode;
        // drawing is cleared so the drag is not dropped as though an image were still pending.
        panel.drawing = false;
        panel.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 40, 0, false));
    }

    @Test
    public void viewShowsServerImageAndReportsPress() throws Exception
    {
        assertSame(panel, c.componentAt(0));
        // The first image request carries IDN 51, the chart's 200x150 size and LND=0.
        assertTrue(Fixture.lastCommand("LOADGIF:BMP=3dimage.gif").endsWith(":IDN=51::YCO=150:XCO=200:LND=0:"));
        assertEquals(200, view.snapshot.getWidth(null));
        panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 12, 34, 1, false, MouseEvent.BUTTON1));
        assertEquals("CLICK:IDN=51:XCO=12:YCO=34:LND=2:DSC=MYGRAPH3D:", Fixture.lastCommand("CLICK"));
    }

    @Test
    public void dragModesFollowButtonOrDragMode() throws Exception
    {
        // Each case is {button, dragMode, expected LND}. Button 1 with mode 0 gives 3, button 3 or
        // mode 1 gives 4, and button 2 or mode 2 gives 5.
        int[][] cases = {{1, 0, 3}, {3, 0, 4}, {1, 1, 4}, {2, 0, 5}, {1, 2, 5}};
        for (int[] k : cases)
        {
            drag(k[0], k[1]);
            assertTrue(Fixture.lastCommand("LOADGIF").endsWith(":YCO=40:XCO=30:LND=" + k[2] + ":"));
        }
    }

    @Test
    public void dragsWhileImagePendingAreDroppedAndFailureKeepsImage() throws Exception
    {
        StandInServer.received.clear();
        // While drawing is true, a drag sends nothing, as the empty received list shows.
        panel.drawing = true;
        panel.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 40, 0, false));
        Thread.sleep(200);
        assertTrue(StandInServer.received.isEmpty());
        Image before = view.snapshot;
        // With nothing listening on port 1 the request fails, and the earlier snapshot is kept.
        c.server.port = 1;
        drag(1, 0);
        assertSame(before, view.snapshot);
    }
}
