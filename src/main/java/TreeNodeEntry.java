/*
 * A Swing tree node that also keeps its own parent link, child vector and sibling vector, and
 * registers itself in the owning GraphTree's node list. The constructor inserts the node into the
 * tree model and into the sibling vector at the same requested position. removeFromTree works on
 * these vectors, recursively dropping this node and every node whose parent field points to it.
 */
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class TreeNodeEntry extends DefaultMutableTreeNode
{
	int nodeId;
	GraphTree tree;
	/**
	 * Either the GraphTree itself, for top-level nodes, or a parent TreeNodeEntry.
	 */
	Object parent;
	Vector children;
	Vector siblings;
	String label,key;
	String tag;
	int imageIndex;
	
	public TreeNodeEntry(int nodeId,GraphTree tree,Object parent,String label,String key,int at)
	{
		super(label);
		children=null;
		imageIndex = -1;      
		this.tree=tree;
		this.parent=parent;
		this.nodeId=nodeId;
		this.label=label;
		this.key=key;
		this.tag=null;         
		this.tree.nodes.add(this);
		
		/*insert this node into the tree*/
		DefaultMutableTreeNode p;
		TreeNodeEntry pEntry;

		if(parent instanceof GraphTree)
		{
			siblings=this.tree.rootChildren;
			p=this.tree.rootNode;
		}
		else
		{
			p=(DefaultMutableTreeNode)parent;
			pEntry=(TreeNodeEntry)p;
			if(pEntry.children==null)pEntry.children=new Vector(10,10);
			siblings=pEntry.children;
		}

		// A negative or out-of-range position appends the node at the end.
		if (at >=0 && at < p.getChildCount())
			((DefaultTreeModel)this.tree.getModel()).insertNodeInto(this,p,at);
		else
			((DefaultTreeModel)this.tree.getModel()).insertNodeInto(this,p,p.getChildCount());

		if (at >=0 && at<siblings.size())
			siblings.insertElementAt(this,at);
		else
			siblings.add(this);
		// An empty key leaves the node without an image; otherwise the tree names the node from
		// the key.
		if(this.key.equals(""))imageIndex=-1;
		else
			this.tree.updateNodeName(this,this.key);
 		// Expands the first row when this node is the first entry in its sibling list.
 		if(siblings.size()<=1)this.tree.expandRow(0);
	}
	
	void refresh()
	{
		((DefaultTreeModel)tree.getModel()).nodeChanged(this);
		tree.repaint();
	}
	
	void removeFromTree()
	{
		TreeNodeEntry e;
		int j;

		for(j=0;j<siblings.size();j++)
		{
			e=(TreeNodeEntry)siblings.elementAt(j);
			if(e==this)
			{
				siblings.remove(j);
				break;
			}
		}
		boolean change=true;
		// Each removal shifts indices, so the scan restarts until a full pass finds nothing left
		// to remove.
		while(change)
		{
			change=false;
			for(int i=0;i<tree.nodes.size();i++)
			{
				e=(TreeNodeEntry)tree.nodes.elementAt(i);
				if(e==this)
				{
					tree.nodes.remove(i);
					change=true;
					break;
				}
				else if(e.parent==this)
				{
					//remove e,delete his children
					tree.nodes.remove(i);
					e.removeFromTree();
					change=true;
					break;
				}
			}
		}
	}
}
