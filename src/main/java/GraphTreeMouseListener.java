/*
 * Turns presses on tree rows into session commands. A single click sends CLICK with the graph and
 * node ids, and a double click with the left button sends DCLICK. A left press also records the
 * node as selected.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

class GraphTreeMouseListener extends MouseAdapter
{
	private final GraphTree tree;

	GraphTreeMouseListener(GraphTree tree)
	{
		this.tree = tree;
	}

	public void mousePressed(MouseEvent event)
	{
		int row = this.tree.getRowForLocation(event.getX(), event.getY());
		TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());

		// Requiring a row above 0 skips presses outside any row (-1) and the root row 0, whose
		// node is not a TreeNodeEntry.
		if (row > 0)
		{
			TreeNodeEntry entry = (TreeNodeEntry)path.getLastPathComponent();

			if (event.getButton() == MouseEvent.BUTTON1)
			{
				this.tree.selectedId = entry.nodeId;
			}

			String cmd = null;

			if (event.getClickCount() <= 1)
			{
				String screenCmd = "";

				if (event.getButton() == MouseEvent.BUTTON2)
				{
					screenCmd = ":SCR=" + 9999;
				}
				else if (event.getButton() == MouseEvent.BUTTON3)
				{
					screenCmd = ":SCR=" + 9998;
				}

				cmd = "CLICK:IDN=" + this.tree.graphId + ":LND=" + entry.nodeId + screenCmd;
			}
			else if (event.getButton() == MouseEvent.BUTTON1)
			{
				cmd = "DCLICK:IDN=" + this.tree.graphId + ":LND=" + entry.nodeId;
			}

			if (cmd != null)
			{
				this.tree.session.sendCommand(cmd, 0, true);
			}
		}
	}
}
