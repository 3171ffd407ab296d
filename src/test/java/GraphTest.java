import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GraphTest
{
    ButtonController c;
    /**
     * Frames opened during a test; tearDown disposes them so windows do not pile up across tests.
     */
    Vector<Frame> windows = new Vector<Frame>();

    @Before
    public void setUp() throws Exception
    {
        c = Fixture.sheet();
    }

    @After
    public void tearDown()
    {
        for (Frame f : windows)
            f.dispose();
    }

    GraphFrame graph(String kind, int node, String... more) throws Exception
    {
        // Builds the line "graph\tkind\tnode\tvalue\tG<node>", then appends any extra fields, each
        // after a tab. For example, graph("bottom", 1) sends "graph\tbottom\t1\tvalue\tG1".
        Fixture.execute(c, Fixture.tab("graph", kind, node, "value", "G" + node) + (more.length > 0 ? "\t" + String.join("\t", more) : ""));
        // Any kind other than top or side is read from bottomGraphs.
        GraphFrame g = kind.equals("top") ? c.dataSource.topGraphs[node] : kind.equals("side") ? c.dataSource.sideGraphs[node] : c.dataSource.bottomGraphs[node];
        windows.add(g);
        return g;
    }

    @Test
    public void pressOnInfoBoxOpensDialogWithSeries() throws Exception
    {
        BottomGraph g = (BottomGraph) graph("bottom", 1);
        Fixture.execute(c, Fixture.tab("graphSeries", 1, 0, 1, 0, "cpu", "1,10;2,20;3,30"), Fixture.tab("graphSeries", 1, 4, -1, 2, "mem", "5,50;6,60;7,70"));
        assertEquals(2, g.lineCount);
        assertEquals(3, g.pointIndex);
        // The press point is converted through toContentX and toContentY; the test expects the
        // press to open an InfoDialog and set activeFlags[1] to 1.
        Fixture.onEdt(() -> g.onPress(new IntPair(g.toContentX(20), g.toContentY(20))));
        InfoDialog d = (InfoDialog) g.popupWindow;
        windows.add(d);
        assertEquals(1, g.activeFlags[1]);
        assertEquals(2, d.rowCount);
        assertEquals(2, d.selectedIndex);
        // A graphPoint line for node 1 moves the open dialog's selection from 2 to 1.
        Fixture.execute(c, Fixture.tab("graphPoint", 1, 2));
        assertEquals(1, d.selectedIndex);
        // The dialog is closed through a WINDOW_CLOSING event rather than dispose, so its close
        // handling runs: it clears popupWindow and resets the flag to 0.
        Fixture.onEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        assertNull(g.popupWindow);
        assertEquals(0, g.activeFlags[1]);
    }

    /** A bottom graph embedded in a chart, recording the values its dialog formats. */
    Vector<Double> rowsOf(String type, int perSecond, int point) throws Exception
    {
        Vector<Double> seen = new Vector<Double>();
        // Chart 60 has to exist first, because the test checks that the new InfoDialog becomes
        // that chart's infoDialog.
        Fixture.execute(c, Fixture.tab("chart", 60, 0, 0, 250, 90, "info"));
        // The anonymous subclass records every value passed to formatValue, in call order.
        BottomGraph g = new BottomGraph(c, c.dataSource, type)
        {
            String formatValue(double v)
            {
                seen.add(v);
                return super.formatValue(v);
            }
        };
        g.slotCount = 60;
        g.perSecond = perSecond;
        g.colorIndex[0] = 1;
        g.seriesLabels[0] = "s";
        g.lineCount = 1;
        g.samples[0] = new double[][] {{100, 10}, {160, 13}, {190, 16}};
        g.pointIndex = point;
        InfoDialog d = new InfoDialog("t", g);
        assertSame(d, ((ChartPanel) c.componentAt(c.indexOfId(60))).infoDialog);
        // Values formatted while the dialog was being built are dropped, so only paintRows's calls
        // are returned.
        seen.clear();
        d.paintRows(new BufferedImage(250, 90, BufferedImage.TYPE_INT_RGB).getGraphics());
        return seen;
    }

    @Test
    public void perSecondRateAndWaiting() throws Exception
    {
        // With perSecond 1 and point 3, the rows format 16 and then 10. With point 2 they format
        // only 13. With perSecond 0 they format 16 and 190. A date graph at point 0 formats 0.
        assertEquals("[16.0, 10.0]", rowsOf("value", 1, 3).toString());
        assertEquals("[13.0]", rowsOf("value", 1, 2).toString());
        assertEquals("[16.0, 190.0]", rowsOf("value", 0, 3).toString());
        assertEquals("[0.0]", rowsOf("date", 0, 0).toString());
    }

    @Test
    public void timeAndDatePartsAndRounding()
    {
        DataSource s = new DataSource();
        // 86399 + 86400 = 172799 seconds gives {59, 59, 23}: seconds, minutes and hours, with the
        // whole day left out.
        assertArrayEquals(new int[] {59, 59, 23}, s.toTimeParts(86399 + 86400));
        String[] date = new String[1], time = new String[1];
        s.toDateParts(date, time, 1800000000L);
        assertEquals("2027-01-15", date[0]);
        assertEquals("08:00:00", time[0]);
        TopGraph g = new TopGraph(c, s, "value");
        // 1.23456 gives 1.234 rather than 1.235, and -1.23456 gives -1.234, so roundToMillis cuts
        // toward zero for both signs.
        assertEquals(1.234, g.roundToMillis(1.23456), 0);
        assertEquals(-1.234, g.roundToMillis(-1.23456), 0);
    }

    @Test
    public void layoutKeepsRatioAndSnapsToMinimumAndMaximum()
    {
        TopGraph g = new TopGraph(c, c.dataSource, "value");
        GraphLayout layout = new GraphLayout();
        g.ready = true;
        g.minWidth = 600;
        g.minHeight = 500;
        g.maxWidth = 1200;
        g.maxHeight = 1000;
        // At 1000x300 the width is within bounds and is kept, while the content height follows
        // scaleRatio instead of the frame's 300.
        g.setSize(1000, 300);
        layout.layoutContainer(g);
        assertEquals(1000, g.contentWidth);
        assertEquals((int) (1000 * g.scaleRatio), g.contentHeight);
        // 300x200 falls below the 600x500 minimum on both sides and is snapped up to it.
        g.setSize(300, 200);
        layout.layoutContainer(g);
        assertEquals(600, g.getWidth());
        assertEquals(500, g.getHeight());
        // A 1300x100 request ends with a height of 1000, the maximum, not the 100 asked for.
        g.setSize(1300, 100);
        layout.layoutContainer(g);
        assertEquals(1000, g.getHeight());
        // With minWidth 1500 above maxWidth 1200, the width ends at 1200, so the maximum wins.
        g.minWidth = 1500;
        g.setSize(700, 100);
        layout.layoutContainer(g);
        assertEquals(1200, g.getWidth());
    }

    @Test
    public void closingEachKindReportsItsIdn() throws Exception
    {
        String[] kinds = {"top", "bottom", "side"};
        // The IDN each kind reports on close: top 32766, bottom 32767, side 32765.
        int[] idn = {32766, 32767, 32765};
        for (int i = 0; i < 3; i++)
        {
            GraphFrame g = graph(kinds[i], 2);
            // Focusing a graph makes its node, 2, the data source's cursor.
            g.gotFocus(new Event(g, Event.GOT_FOCUS, null), null);
            assertEquals(2, c.dataSource.cursor);
            Fixture.onEdt(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
            assertEquals("CLICK:IDN=" + idn[i] + ":LND=2", Fixture.lastCommand("CLICK:IDN=" + idn[i]));
        }
        assertNull(c.dataSource.topGraphs[2]);
        assertNull(c.dataSource.sideGraphs[2]);
    }
}
