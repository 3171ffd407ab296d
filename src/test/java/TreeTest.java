/*
 * Drives a tree part through the spreadsheet command path and checks its node map, model and root
 * list after each command. setUp lays a hidden text part 20 over the tree and builds nodes 1 to 5,
 * with 2 and 3 nested under 1. Each test then sends further tab commands through Fixture.execute
 * and reads the tree's fields directly. rootOrder joins the model's top-level ids with the root
 * list so one string shows whether the two agree.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class TreeTest
{
    ButtonController c;
    GraphTree tree;

    @Before
    public void setUp() throws Exception
    {
        c = Fixture.sheet();
        Fixture.copy("leaf.gif");
        // Nodes 1, 4 and 5 hang from parent 0, so the starting top-level order is "145/1/4/5", and
        // node 5's key names the copied GIF.
        Fixture.execute(c, Fixture.tab("text", 20, 0, 0, 200, 300, ""), Fixture.tab("treeCreate", 20, 0xffffff),
            node(1, 0, "b-top", "k3"), node(2, 1, "child", "k2"), node(3, 2, "grandchild", ""),
            node(4, 0, "a-top", "k1"), node(5, 0, "c-top", "leaf.gif"));
        tree = (GraphTree) c.parts.get(20);
    }

    static String node(int id, int parent, String label, String key)
    {
        return Fixture.tab("treeSetNode", 20, id, parent, label, key, -1);
    }

    /**
     * Model child ids come first and the root list follows, each id after a slash; for example,
     * "45/4/5" means both hold 4 then 5.
     */
    String rootOrder()
    {
        String s = "";
        for (int i = 0; i < tree.rootNode.getChildCount(); i++)
            s += ((TreeNodeEntry) tree.rootNode.getChildAt(i)).nodeId;
        for (Object e : tree.rootChildren)
            s += "/" + ((TreeNodeEntry) e).nodeId;
        return s;
    }

    @Test
    public void treeFromLinesReportsPressAndLoadsIcon() throws Exception
    {
        // The tree's scroll pane takes the place and size of the text part, which is then hidden.
        assertEquals(c.componentAt(0).getBounds(), tree.scrollPane.getBounds());
        assertFalse(c.componentAt(0).isVisible());
        // The icon is loaded after the node is built, so the test waits before checking the image
        // slot.
        Fixture.settle();
        TreeNodeEntry leaf = tree.findNode(5);
        assertNotEquals(-1, leaf.imageIndex);
        assertNotNull(devwin.images[leaf.imageIndex]);
        // The row bounds are read and the press is sent on the event thread; the test reads the
        // reported command only after that work has run.
        Fixture.onEdt(() -> {
            int row = tree.getRowForPath(new TreePath(tree.findNode(4).getPath()));
            Rectangle r = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON3));
        });
        assertEquals("CLICK:IDN=20:LND=4:SCR=9998", Fixture.lastCommand("CLICK"));
    }

    @Test
    public void deleteRemovesDescendantsAndZeroClearsAll() throws Exception
    {
        // Deleting node 1 also drops its child 2 and grandchild 3, leaving 4 and 5 in the map.
        Fixture.execute(c, Fixture.tab("treeDelNode", 20, 1));
        assertNull(tree.findNode(2));
        assertNull(tree.findNode(3));
        assertEquals(2, tree.nodes.size());
        assertEquals("45/4/5", rootOrder());
        // Id 0 clears every node and every top-level row.
        Fixture.execute(c, Fixture.tab("treeDelNode", 20, 0));
        assertEquals(0, tree.nodes.size());
        assertEquals(0, tree.rootNode.getChildCount());
    }

    @Test
    public void selectExpandsCollapsesAndToggles() throws Exception
    {
        TreePath p = new TreePath(tree.findNode(2).getPath());
        // The action word is matched in either case, as "expand" and "COLLAPSE" both work.
        Fixture.execute(c, Fixture.tab("treeSelectNode", 20, 2, "expand"));
        assertTrue(tree.isExpanded(p));
        assertEquals(2, tree.selectedId);
        Fixture.execute(c, Fixture.tab("treeSelectNode", 20, 2, "COLLAPSE"));
        assertTrue(tree.isCollapsed(p));
        Fixture.execute(c, Fixture.tab("treeSelectNode", 20, 2, "TOGGLE"));
        assertTrue(tree.isExpanded(p));
        // Id 99 names no node, so node 2 stays expanded.
        Fixture.execute(c, Fixture.tab("treeSelectNode", 20, 99, "COLLAPSE"));
        assertTrue(tree.isExpanded(p));
    }

    @Test
    public void replaceWithEmptyKeyClearsRow() throws Exception
    {
        // The icon has to be loaded first, so that the empty key visibly resets it to -1.
        Fixture.settle();
        Fixture.execute(c, Fixture.tab("treeReplaceNode", 20, 5, "renamed", ""));
        assertEquals(-1, tree.findNode(5).imageIndex);
        assertEquals("renamed", tree.findNode(5).toString());
    }

    @Test
    public void setLabelGivesNodeItsTooltip() throws Exception
    {
        Fixture.execute(c, Fixture.tab("treeSetLabel", 20, 2, "tip"));
        Fixture.onEdt(() -> assertEquals("tip", ((javax.swing.JComponent) tree.getCellRenderer()
            .getTreeCellRendererComponent(tree, tree.findNode(2), false, false, true, 0, false)).getToolTipText()));
    }

    @Test
    public void sortByLabelAndByKeyKeepsVectorAndModelTogether() throws Exception
    {
        // Sorting by label gives a-top, b-top, c-top, which are ids 4, 1 and 5.
        Fixture.execute(c, Fixture.tab("treeSort", 20, 0, 0));
        assertEquals("415/4/1/5", rootOrder());
        // Sorting by key orders a0, k1, k3, leaf.gif, so the new node 6 comes first.
        Fixture.execute(c, Fixture.tab("treeSetNode", 20, 6, 0, "d-top", "a0", -1), Fixture.tab("treeSort", 20, 0, 1));
        assertEquals("6415/6/4/1/5", rootOrder());
        Fixture.execute(c, Fixture.tab("treeSort", 20, 77, 0));
        assertEquals("6415/6/4/1/5", rootOrder());
    }
}
