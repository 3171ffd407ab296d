/*
 * Tests the 3D view's data without needing OpenGL natives. setUp forces server rendering, writes a
 * three-record mesh reply, and creates chart 50 with a plot3d line, which loads the mesh stream
 * into VertexBatch objects. Other tests cover bad mesh streams, primitive and surface lines,
 * hand-computed matrices and reshaping to zero width. tearDown resets FORCE_SERVER and
 * RenderPrimitive's static list and group, which would otherwise carry over into the next test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.media.opengl.GL2ES2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The 3D view's data: mesh stream, primitives, surfaces and matrices (no GL natives needed). */
public class PlotTest
{
    ButtonController c;
    GlPlotView view;

    @Before
    public void setUp() throws Exception
    {
        GlPlotView.FORCE_SERVER = 1;
        c = Fixture.sheet();
        // The first two records share the leading 1 and the third starts with 2, so two batches
        // result. The asserts tie each record's second field to counts and its third field to the
        // slot index.
        mesh("1 2 1 1 0.5 0   0 0 0   10 10 10", "1 3 3 0 0 1   0 5 10  5 5 5  10 0 0", "2 1 0 1 1 1   5 5 5");
        Fixture.execute(c, Fixture.tab("chart", 50, 0, 0, 200, 150, "3D"), Fixture.tab("plot3d", 50, 3, 0, 10, 0.2, 0.2, 0.2));
        view = (GlPlotView) c.parts.get(50);
    }

    @After
    public void tearDown()
    {
        GlPlotView.FORCE_SERVER = 0;
        RenderPrimitive.allPrims = new Vector(100, 100);
        RenderPrimitive.currentGroup = null;
    }

    static void mesh(String... records) throws Exception
    {
        Fixture.reply("mesh", records);
    }

    VertexBatch batch(int i)
    {
        return (VertexBatch) view.meshes.elementAt(i);
    }

    @Test
    public void plotLineLoadsMeshStreamIntoBatches() throws Exception
    {
        assertEquals(0f, view.minValue, 0);
        assertEquals(10f, view.maxValue, 0);
        assertEquals(2, view.meshes.size());
        VertexBatch first = batch(0);
        assertEquals(2, first.counts[1]);
        assertEquals(3, first.counts[3]);
        // Coordinates are scaled over the range 0..10 as (v - 5) / 5. So 0 becomes -1, 10 becomes
        // 1, and 5 becomes 0, as the second record's y shows.
        assertEquals(-1f, first.vertexBuffers[1].get(0), 1e-6);
        assertEquals(1f, first.vertexBuffers[1].get(5), 1e-6);
        assertEquals(0f, first.vertexBuffers[3].get(1), 1e-6);
        assertEquals(0.5f, first.normalBuffers[1].get(1), 1e-6);
        assertEquals(1f, first.normalBuffers[3].get(7), 0);
        assertEquals(2, first.indexBuffers[3].get(2));
        assertEquals(1, batch(1).counts[0]);
    }

    @Test
    public void badRecordsKeepMeshesAndTruncatedRecordKeepsEarlierBatches() throws Exception
    {
        Vector before = view.meshes;
        // Slot 7 in the second record makes the whole load fail, and meshes stays the very same
        // object. A negative count in the next load is rejected the same way.
        mesh("3 1 0 1 1 1  1 1 1", "3 1 7 1 1 1  1 1 1");
        view.loadMeshes();
        assertSame(before, view.meshes);
        mesh("3 -1 0 1 1 1");
        view.loadMeshes();
        assertSame(before, view.meshes);
        // Records are grouped into runs of equal leading numbers, 3,3 then 4 then 3,3, which gives
        // three batches; the third one's bufferId is 3 again. The last record promises 2 vertices
        // but carries one, so only the previous record's vertex is kept in that batch.
        mesh("3 1 0 1 1 1  1 1 1", "3 1 1 1 1 1  1 1 1", "4 1 0 1 1 1  1 1 1", "3 1 0 1 1 1  1 1 1", "3 2 1 1 1 1  1 1 1  2 2");
        view.loadMeshes();
        assertEquals(3, view.meshes.size());
        assertEquals(1, batch(0).counts[1]);
        assertEquals(3, batch(2).bufferId);
        assertEquals(1, batch(2).counts[0]);
        assertEquals(0, batch(2).counts[1]);
    }

    @Test
    public void primLinesBecomePendingItemsWithBuffers() throws Exception
    {
        // Two axesPrim records with "junk" between them still give two pending items. The second
        // item's 6-float capacity matches its 2 vertices times 3.
        Fixture.execute(c, Fixture.tab("prim", 50, "axesPrim,1,2,1,0,0,1,0,0,0,0,0,1,0,0,junk,axesPrim,2,2,1,0,0,0,1,0,0,0,0,0,1,0"));
        assertEquals(2, view.pendingItems.size());
        RenderPrimitive p = (RenderPrimitive) view.pendingItems.elementAt(1);
        assertEquals(6, p.vertexFloats.capacity());
        assertEquals(1f, p.colorFloats.get(1), 0);
        assertEquals(1, p.indexShorts.get(1));
    }

    @Test
    public void parseReadsIndicesColoursAndWidensBounds()
    {
        // Parsing starts at index 1, past "x", and consumes 29 fields: 8 header fields, 9
        // coordinates, 3 indices and 9 colour values. This leaves start at 30, on "tail".
        String[] params = "x,9,3,3,1,3,0,0,0,  -2,0,0, 4,1,0, 0,5,7,  2,1,0,  1,0,0, 0,1,0, 0,0,1,  tail".split(",");
        float[] min = {0, 0, 0}, max = {1, 1, 1};
        int[] start = {1};
        RenderPrimitive p = RenderPrimitive.parse(start, params, min, max, 1);
        assertEquals(30, start[0]);
        assertArrayEquals(new short[] {2, 1, 0}, p.indexArray);
        // Each vertex's colour gets an alpha of 1 added, so 9 colour values become 12.
        assertArrayEquals(new float[] {1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1}, p.colorArray, 0);
        // The bounds are only widened: min x drops to -2, and max rises to 4, 5 and 7.
        assertArrayEquals(new float[] {-2, 0, 0}, min, 0);
        assertArrayEquals(new float[] {4, 5, 7}, max, 0);
        // Null bounds are accepted, and the single colour 0.5, 0.25, 1 gets alpha 1.
        p = RenderPrimitive.parse(new int[] {0}, "4,1,0,0,0,0.5,0.25,1,3,3,3".split(","), null, null, 0);
        assertArrayEquals(new float[] {0.5f, 0.25f, 1, 1}, p.colorArray, 0);
    }

    @Test
    public void surfaceLinesGroupByIdAndNormalize() throws Exception
    {
        // Two drawPrim records with id 7 collect 2 + 1 = 3 vertices in slot 1 of one batch; id 8
        // makes a second batch.
        Fixture.execute(c, Fixture.tab("surface", 50, "drawPrim,7,2,1,0,0,1,1,1,0,0,0,10,10,10"),
            Fixture.tab("surface", 50, "drawPrim,7,1,1,0,0,1,1,1,5,5,5"),
            Fixture.tab("surface", 50, "drawPrim,8,1,0,0,0,1,1,1,10,0,5"));
        assertEquals(2, RenderPrimitive.allPrims.size());
        VertexBatch seven = (VertexBatch) RenderPrimitive.allPrims.elementAt(0);
        assertEquals(3, seven.counts[1]);
        assertNull(seven.pending[1]);
        assertEquals(9, seven.positions[1].length);
        // surfaceEnd scales over 0..20 in z as (z - 10) / 10. The first vertex's z of 0 becomes
        // -1, and the third's z of 5 becomes -0.5. The two batches are then added to meshes,
        // making 4, and allPrims is emptied.
        Fixture.execute(c, Fixture.tab("surfaceEnd", 50, 0, 0, 0, 10, 10, 20));
        assertEquals(4, view.meshes.size());
        assertEquals(-1f, seven.vertexBuffers[1].get(2), 0);
        assertEquals(-0.5f, seven.vertexBuffers[1].get(8), 0);
        assertEquals(1f, batch(3).vertexBuffers[0].get(0), 0);
        assertEquals(0, RenderPrimitive.allPrims.size());
    }

    @Test
    public void matricesMatchHandWorkedValues()
    {
        // The values are column-major. 2/(4-0) = 0.5, 2/(2-0) = 1, -2/(1-(-1)) = -1, and the
        // translations are -(4+0)/4 = -1, -(2+0)/2 = -1 and -(1+(-1))/2 = 0.
        assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0, 1, 0, 0, 0, 0, -1, 0, -1, -1, 0, 1},
            MatrixUtil.ortho(0, 4, 0, 2, -1, 1, new float[16]), 1e-6f);
        float[] rot = MatrixUtil.rotate(MatrixUtil.identity(null), (float) Math.PI / 2, 0, 0, 1, null);
        assertArrayEquals(new float[] {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, rot, 1e-6f);
        float[] move = MatrixUtil.translate(MatrixUtil.identity(null), 1, 2, 3, null);
        float[] out = MatrixUtil.multiply(rot, move, new float[16]);
        // Rotating the translation (1, 2, 3) by a quarter turn about z gives (-2, 1, 3).
        assertArrayEquals(new float[] {-2, 1, 3, 1}, new float[] {out[12], out[13], out[14], out[15]}, 1e-6f);
        // With a null result, the product is written back into move: its translation stays 1, 2, 3
        // and its upper-left corner becomes the rotation.
        MatrixUtil.multiply(move, rot, null);
        assertArrayEquals(new float[] {1, 2, 3, 0, 1}, new float[] {move[12], move[13], move[14], move[0], move[1]}, 1e-6f);
    }

    @Test
    public void reshapeToZeroWidthKeepsAOnePixelImage()
    {
        GLRenderer r = new GLRenderer(view);
        // A proxy that returns null for every GL call is enough for reshape to run without
        // natives.
        r.gl = (GL2ES2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {GL2ES2.class}, (proxy, method, args) -> null);
        // A width of 0 still leaves a 1-pixel-wide image and a view width of 1.
        r.reshape(null, 0, 0, 0, 100);
        assertEquals(1, r.image.getWidth());
        assertEquals(1, view.width);
    }
}
