/*
 * Keeps a JTree of TreeNodeEntry rows in step with server commands. handleCommand reads a
 * tokenized command, with the name in token 0 and the node id in token 2, and adds, removes,
 * selects, relabels or re-images entries, telling the model after each change. Node images come
 * from devwin.taskQueue through updateNodeName. On construction the tree takes the size of the
 * session component registered under graphId and hides that component. Clicks go to
 * GraphTreeMouseListener, which reports them to the session.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree view filled by server commands. Every entry is kept in nodes and looked up by its nodeId,
 * the id the server uses.
 */
class GraphTree extends JTree implements ComponentListener
{
	int graphId;
	ButtonController session;
	Vector nodes;
	/**
	 * Top-level entries, expected in the same order as the root's children in the model;
	 * sortChildren relies on that.
	 */
	Vector rootChildren;
	/**
	 * Id of the last selected entry, or -1 before any selection.
	 */
	int selectedId;
	/**
	 * Packed RGB value, turned into a Color for both the tree and its scroll pane.
	 */
	int background;
	DefaultMutableTreeNode rootNode;
	JScrollPane scrollPane;

	public GraphTree(int graphId, ButtonController session, int background)
	{
		super(new DefaultMutableTreeNode(""));

		this.nodes = new Vector(10, 5);
		this.rootChildren = new Vector(10, 5);
		this.selectedId = -1;

		this.session = session;
		this.graphId = graphId;
		this.background = background;
		this.rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)this.getModel()).getRoot();

		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		this.scrollPane = new JScrollPane(this);

		this.setBackground(new Color(this.background));
		this.scrollPane.setBackground(new Color(this.background));

		this.setLargeModel(true);
		this.setFont(devwin.defaultFont);
		// A toggle click count of 100 keeps double clicks from expanding or collapsing rows, so
		// those clicks only reach the mouse listener.
		this.setToggleClickCount(100);
		this.setCellRenderer(new CellRenderer());

		// JTree shows renderer tooltips only once registered with the shared ToolTipManager; the
		// 100 ms initial delay applies to every component using that manager.
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setInitialDelay(100);

		// If the session knows graphId, the tree copies that component's size at origin 0,0 and
		// hides the component.
		int index = this.session.indexOfId(this.graphId);
		if (index != -1)
		{
			Component comp = this.session.componentAt(index);

			if (comp != null)
			{
				this.setBounds(0, 0, comp.getWidth(), comp.getHeight());
				comp.setVisible(false);
			}
		}

		this.addMouseListener(new GraphTreeMouseListener(this));
	}

	public void componentHidden(ComponentEvent event)
	{
	}

	public void componentMoved(ComponentEvent event)
	{
	}

	public void componentResized(ComponentEvent event)
	{
		Component comp = event.getComponent();

		// Follows the bounds of whichever component reports the resize.
		this.reshape(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
	}

	public void componentShown(ComponentEvent event)
	{
	}

	/**
	 * Sets the entry's tag and tells the model the node changed; unknown ids are ignored.
	 */
	void setNodeLabel(int nodeId, String label)
	{
		TreeNodeEntry entry = this.findNode(nodeId);

		if (entry != null)
		{
			entry.tag = label;

			((DefaultTreeModel)this.getModel()).nodeChanged(entry);
		}
	}

	/**
	 * Token layout by command: treeSetNode uses 2 id, 3 parent id, 4 and 5 text, 6 type;
	 * treeDelNode uses 2 id; treeSelectNode uses 2 id and 3 action; treeReplaceNode uses 2 id, 3
	 * label and 4 key. The reply is "No" in every case, and treeCreate or an unknown name changes
	 * nothing. Too few tokens or a non-numeric id throws.
	 */
	String handleCommand(String[] tokens)
	{
		String reply = "No";

		String cmd = tokens[0];

		if (!cmd.equals("treeCreate"))
		{
			if (cmd.equals("treeSetNode"))
			{
				int nodeId = Integer.parseInt(tokens[2]);
				int parentId = Integer.parseInt(tokens[3]);
				int type = Integer.parseInt(tokens[6]);

				Object parentNode;
				String rootLabel;

				// Parent id 0 hangs the new entry under the tree itself; any other id is looked up
				// and gives null when unknown.
				if (parentId == 0)
				{
					parentNode = this;
					rootLabel = "root";
				}
				else
				{
					parentNode = this.findNode(parentId);
					rootLabel = ((TreeNodeEntry)parentNode).label;
				}

				new TreeNodeEntry(nodeId, this, parentNode, tokens[4], tokens[5], type);
			}
			else if (cmd.equals("treeDelNode"))
			{
				int nodeId = Integer.parseInt(tokens[2]);

				// Id 0 clears every entry: each pass removes element i and steps i back, so the
				// loop keeps taking element 0 until the vector is empty.
				if (nodeId == 0)
				{
					for (int i = 0; i < this.nodes.size(); i++)
					{
						TreeNodeEntry entry = (TreeNodeEntry)this.nodes.elementAt(i);

						this.nodes.remove(i);
						i--;

						((DefaultTreeModel)this.getModel()).removeNodeFromParent(entry);
						entry.removeFromTree();
					}
				}
				else
				{
					// Any other id detaches just that entry from the model; unknown ids are
					// ignored.
					TreeNodeEntry entry = this.findNode(nodeId);

					if (entry != null)
					{
						((DefaultTreeModel)this.getModel()).removeNodeFromParent(entry);
						entry.removeFromTree();
					}
				}
			}
			else if (cmd.equals("treeSelectNode"))
			{
				int nodeId = Integer.parseInt(tokens[2]);
				TreeNodeEntry entry = this.findNode(nodeId);

				if (entry != null)
				{
					TreePath treePath = new TreePath(entry.getPath());

					this.setSelectionPath(treePath);
					this.scrollPathToVisible(treePath);
					this.selectedId = entry.nodeId;

					// An action other than EXPAND, COLLAPSE or TOGGLE, compared ignoring case,
					// only selects and scrolls.
					if (tokens[3].equalsIgnoreCase("EXPAND"))
					{
						this.expandPath(treePath);
					}
					else if (tokens[3].equalsIgnoreCase("COLLAPSE"))
					{
						this.collapsePath(treePath);
					}
					else if (tokens[3].equalsIgnoreCase("TOGGLE"))
					{
						if (this.isCollapsed(treePath))
						{
							this.expandPath(treePath);
						}
						else
						{
							this.collapsePath(treePath);
						}
					}
				}
			}
			else if (cmd.equals("treeReplaceNode"))
			{
				int nodeId = Integer.parseInt(tokens[2]);
				TreeNodeEntry entry = this.findNode(nodeId);

				if (entry != null)
				{
					entry.label = tokens[3];
					// The row shows the node's user object, so it takes the new label too.
					entry.setUserObject(entry.label);
					entry.key = tokens[4];

					// An empty key marks the entry as having no image (-1). Otherwise the image is
					// looked up or fetched.
					if (entry.key.equals(""))
					{
						entry.imageIndex = -1;
					}
					else
					{
						this.updateNodeName(entry, entry.key);
					}

					((DefaultTreeModel)this.getModel()).nodeChanged(entry);
				}
			}
		}

		return reply;
	}

	/**
	 * Linear scan returning the first entry with that id, or null; with duplicate ids the earlier
	 * entry wins.
	 */
	TreeNodeEntry findNode(int nodeId)
	{
		for (int i = 0; i < this.nodes.size(); i++)
		{
			TreeNodeEntry entry = (TreeNodeEntry)this.nodes.elementAt(i);

			if (entry.nodeId == nodeId)
			{
				return entry;
			}
		}

		return null;
	}

	/**
	 * Uses an image the task queue already knows. Otherwise it queues a FetchTask for this node and
	 * resumes the queue, and node.imageIndex keeps its old value until then.
	 */
	public void updateNodeName(TreeNodeEntry node, String nodeName)
	{
		node.key = nodeName;

		int imageIndex = devwin.taskQueue.find(nodeName, this.session.basePath);

		if (imageIndex != -1)
		{
			node.imageIndex = imageIndex;
		}
		else
		{
			devwin.taskQueue.pending.add(new FetchTask(nodeName, this.graphId, this.session, null, null, 0, 7, this.session.basePath, null, node, null, null));

			devwin.taskQueue.resume();
		}
	}

	/**
	 * Selection-style sort of a parent's direct children, ignoring case, by label when sortOrder
	 * is 0 and by key otherwise; a null parent means the root and rootChildren. Each outer pass
	 * leaves the smallest remaining child at position i, so b, A, c becomes A, b, c after the
	 * first comparison.
	 */
	public void sortChildren(DefaultMutableTreeNode parent, int sortOrder)
	{
		String label1 = "";
		String label2 = "";

		DefaultTreeModel model = (DefaultTreeModel)this.getModel();

		Vector children;
		TreeNodeEntry child1;

		if (parent == null)
		{
			children = this.rootChildren;
		}
		else
		{
			children = ((TreeNodeEntry)parent).children;
		}

		if (parent == null)
		{
			parent = this.rootNode;
		}

		for (int i = 0; i < parent.getChildCount() - 1; i++)
		{
			child1 = (TreeNodeEntry)parent.getChildAt(i);

			if (sortOrder == 0)
			{
				label1 = child1.label;
			}
			else
			{
				label1 = child1.key;
			}

			for (int j = i + 1; j < parent.getChildCount(); j++)
			{
				TreeNodeEntry child2 = (TreeNodeEntry)parent.getChildAt(j);

				if (sortOrder == 0)
				{
					label2 = child2.label;
				}
				else
				{
					label2 = child2.key;
				}

				// The four remove and insert steps swap positions i and j in both the vector and
				// the model and leave the children between them in place. This holds only if the
				// vector lists the model's children in the same order.
				if (label1.compareToIgnoreCase(label2) > 0)
				{
					children.remove(child1);
					model.removeNodeFromParent(child1);
					children.insertElementAt(child1, j);
					model.insertNodeInto(child1, parent, j);
					children.remove(child2);
					model.removeNodeFromParent(child2);
					children.insertElementAt(child2, i);
					model.insertNodeInto(child2, parent, i);

					// After the swap, label1 and child1 describe the entry now at i, so later
					// comparisons use the new smallest one.
					String tempLabel = label1;
					label1 = label2;
					label2 = tempLabel;

					TreeNodeEntry tempChild = child1;
					child1 = child2;
					child2 = tempChild;
				}
			}
		}
	}
}
