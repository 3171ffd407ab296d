import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * Turns presses on tree rows into CLICK and DCLICK commands for the session.
 */
class GraphTreeMouseListener extends MouseAdapter
{
	private final GraphTree this$0;

	GraphTreeMouseListener(GraphTree tree)
	{
		this.this$0 = tree;
	}

	public void mousePressed(MouseEvent event)
	{
		int row = this.this$0.getRowForLocation(event.getX(), event.getY());
		TreePath path = this.this$0.getPathForLocation(event.getX(), event.getY());

		// row > 0 skips both -1 (no row under the pointer) and row 0.
		if (row > 0)
		{
			TreeNodeEntry entry = (TreeNodeEntry)path.getLastPathComponent();

			if (event.getButton() == MouseEvent.BUTTON1)
			{
				this.this$0.selectedId = entry.level;
			}

			String cmd = null;

			// A single press sends CLICK, with SCR=9999 for button 2 and SCR=9998 for button 3. A
			// repeated press sends DCLICK only for button 1; other repeats send nothing.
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

				cmd = "CLICK:IDN=" + this.this$0.graphId + ":LND=" + entry.level + screenCmd;
			}
			else if (event.getButton() == MouseEvent.BUTTON1)
			{
				cmd = "DCLICK:IDN=" + this.this$0.graphId + ":LND=" + entry.level;
			}

			if (cmd != null)
			{
				this.this$0.session.sendCommand(cmd, 0, true);
			}
		}
	}
}
