/*
 * Renders tree rows: the default renderer sets text, colours and icon first, then a
 * TreeNodeEntry's image replaces the icon and its tag becomes the tooltip.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a TreeNodeEntry with its image as icon and its tag as tooltip.
 */
class CellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof TreeNodeEntry)
        {
            TreeNodeEntry entry = (TreeNodeEntry) value;
            // -1 means no image, so the default icon stays.
            if (entry.imageIndex != -1)
                setIcon(new ImageIcon(devwin.images[entry.imageIndex]));
            // A null tag turns the tooltip off.
            setToolTipText(entry.tag);
        }
        return this;
    }
}
