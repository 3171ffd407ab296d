/*
 * Shows, for the selected sample of a bottom graph, a stack of rows with one row per active
 * series: a value (or one shared time/date header), a count or per-second rate, and the series
 * label in its series colour. The constructor either shows the dialog as its own window placed
 * over the graph's left component, or embeds it in a component taken from the session.
 * updateLayout derives row sizes from the line count and graph type and then calls setRow. setRow
 * stores the selected index and repaints whichever component is the right component. closeDialog
 * clears the graph's active flag and repaints the area the dialog covered.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

class InfoDialog extends BaseDialog
{
	public  InfoDialog(String title,GraphFrame g)
	{
		super(title,g);
		BottomGraph bg=(BottomGraph)graph;
		rowCount=bg.lineCount;
		// pointIndex is offset by one, so a pointIndex of 0 gives -1, which paintRows treats as no
		// selection and shows zeros for.
		selectedIndex=bg.pointIndex-1;
		// With no slot the dialog itself becomes the right component and is moved to the top-left
		// of the left component; otherwise the session component at that slot becomes the right
		// component and gets a back-reference to this dialog.
		if(bg.slotCount==0)
		{
			//adjust to parent
			bg.rightComponent=this;
			setTitle(title);
			Rectangle r=graph.leftComponent.bounds();
			move(r.x,r.y);
			setVisible(true);
			toFront();
			updateLayout();
			if(bg.insetsMode!=0)this.insetsEnabled=true;
		}
		else
		{
			// Embedded mode uses no margins, because drawing happens inside the session component.
			margins=new Insets(0, 0, 0, 0);
			int id=bg.session.indexOfId(bg.slotCount);
			bg.rightComponent=bg.session.componentAt(id);//swap out!
			if(bg.rightComponent instanceof ChartPanel)
			{
				((ChartPanel)bg.rightComponent).infoDialog=this;
			}
			else if(bg.rightComponent instanceof CustomButton)
			{
				((CustomButton)bg.rightComponent).ownerFrame=this;
			}
			updateLayout();
		}
	}
	void closeDialog()
	{
		if(graph!=null)
		{
			BottomGraph b=(BottomGraph)graph;
			// Slot 1 of activeFlags and dialogBounds belongs to this dialog; only that rectangle
			// of the left component is repainted.
			b.activeFlags[1]=0;//dialog no longer active
			b.popupWindow=null;//free for garbage collection
			b.leftComponent.repaint(b.dialogBounds[1].x,b.dialogBounds[1].y,
										b.dialogBounds[1].width,b.dialogBounds[1].height);
		}
		hide();
		dispose();
	}
	public void setRow(int selRow)
	{
		BottomGraph m=(BottomGraph)graph;
		// Reread so rowCount matches the graph's current line count before the repaint.
		rowCount=m.lineCount;

		selectedIndex=selRow;
		graph.rightComponent.repaint();
	}
	void updateLayout()
	{
		BottomGraph b=(BottomGraph)graph;
		rowCount=b.lineCount;
		columnWidth=(6*12);//for potentially large values
		//time and date graphs use one text row per entry, others two
		if((b.type.charAt(0)=='t') || (b.type.charAt(0)=='d'))
				rowHeight=(11+2);
			else
				rowHeight=(11+2)*2;
		// Worked example: a non-time graph with 3 lines has rowHeight 26, so 55 + 30*3 - 26 = 119;
		// a time graph has 55 + 17*3 - 13 = 93.
		totalHeight=(11*5)+((rowHeight+4)*rowCount)-rowHeight;

		// Only the standalone window lays itself out; the embedded case relies on its host
		// component.
		if(graph.slotCount==0)layout();
		setRow(graph.pointIndex-1);
	}
	public void paint(Graphics g)
	{
		Rectangle r=getBounds();
		devwin.fillArea((Graphics2D)g,devwin.background,0,0,r.width,r.height,true);
		paintRows(g);
	}
	public void paintRows(Graphics g)
	{
		BottomGraph b=(BottomGraph)graph;
		int range[]=new int[5];
		String str="AAA";
		String nstr="BBB";
		Rectangle r=new Rectangle(0,0,0,0);
		int y=toContentY(6+4);
		int dh=rowHeight;
		int dw=columnWidth;

		Color c[]=new Color[48];
		c[0]=Color.gray;
		c[1]=Color.darkGray;
		c[2]=Color.white;
		c[3]=new Color(0,128,0);
		c[4]=new Color(255,0,0);
		c[5]=Color.gray;
		c[6]=new Color(0,0,255);
		c[7]=new Color(255,255,0);
		c[8]=new Color(0,255,0);
		c[9]=new Color(255,0,255);
		c[10]=new Color(0,255,255);
		c[0]=new Color(255,0,0);
		c[1]=new Color(0,0,255);
		c[2]=Color.darkGray;
		c[3]=Color.white;
		c[4]=new Color(0,255,0);
		c[5]=new Color(255,255,0);
		c[6]=new Color(0,128,0);
		c[7]=new Color(255,0,255);
		c[8]=new Color(0,255,255);
		// The table repeats every 9 entries, so any index up to 47 is defined, e.g. c[20] = c[11]
		// = c[2].
		for (int i=9;i<48;i++)c[i]=c[i-9];

		
		Dimension d=this.graph.rightComponent.size();
		int w=d.width-insets().left-insets().right;//content width
		int h=d.height-insets().top-insets().bottom;//content height
		
		
		g.setColor(devwin.background);
		devwin.fillArea((Graphics2D)g,devwin.background,fromContentX(0),toContentY(0),w,h,true);
		g.setFont(font);
		// The value column starts 35 pixels right of the content centre.
		r.x=fromContentX((w/2)+(5*7));
		r.width=dw;
		int ascent=g.getFontMetrics(font).getHeight();
		// Marks whether the shared time/date header has been built and drawn, so only the first
		// active series supplies it.
		int first=0;

		for (int i=0;i<48;i++)//colors
		{
			if(b.colorIndex[i]!=0)
			{
				if(b.type.charAt(0)=='t')
				{
					if(first==0)
					{
						long time=0;
						if(selectedIndex>=0)
						{
							// For time and date graphs, element [1] of a sample holds the
							// timestamp; element [0] holds the count.
							time=(long)b.samples[i][selectedIndex][1];
						}
						int dt[]=b.dataSource.toTimeParts(time);
						if(b.perSecond!=0)str="t="+(dt[2])+":"+(dt[1])+":"+(dt[0])+" /per sec";
						else str="t="+(dt[2])+":"+(dt[1])+":"+(dt[0]);
					}
				}
				else if(b.type.charAt(0)=='d')
				{
					if(first==0)
					{
						String date[]=new String[1];
						String time[]=new String[1];
						b.dataSource.toDateParts(date,time,(selectedIndex>=0)?(long)b.samples[i][selectedIndex][1]:0);
						str=date[0]+","+time[0];
					}
				}
				else
				{
					double value=0;
					if(selectedIndex>=0)
					{
						value=b.samples[i][selectedIndex][1];
					}
					str=b.formatValue(value);//value
				}
				

				//value or per second later
				if(b.perSecond!=0)
				{
					// A rate needs the sample before the selected one, so indices 0 and 1 show
					// "waiting...". The rate is the count change over the element-[1] change, e.g.
					// counts 10→30 over 100→104 give 20/4 = 5.
					if(selectedIndex>1)
					{
						//average per sec
						nstr=b.formatValue(
				(b.samples[i][selectedIndex][0]-b.samples[i][selectedIndex-1][0])/
				(b.samples[i][selectedIndex][1]-b.samples[i][selectedIndex-1][1]));
					}
					else nstr="waiting...";
				}
				else
				{
					//selected
					double count=0;
					if(selectedIndex>=0)
					{
						count=b.samples[i][selectedIndex][0];
					}
					nstr=b.formatValue(count);//count
				}
				
				r.y=y+4;
				r.height=dh;
				// Each row moves down by 4 pixels of spacing plus rowHeight.
				y=r.y+r.height;
				drawBevel(g,new Rectangle(r.x-1-insets().left,r.y+2-insets().top,r.width,r.height));

				int textY=r.y;
				// Other graph types draw the value above the count within the row; time and date
				// graphs draw the header once at the top-left, and the count takes the row's first
				// line.
				if((b.type.charAt(0)!='t') && (b.type.charAt(0)!='d'))
				{
					g.setColor(Color.black);
					g.drawString(str,r.x,textY+ascent);
					textY=textY+ascent+1;
				}
				else if(first==0)
				{
					first=1;
					g.setColor(Color.black);
					g.drawString(str,fromContentX(2),toContentY(2)+ascent);//date,time
				}
				g.setColor(Color.black);
				g.drawString(nstr,r.x+1,textY+ascent);//val or per sec

				String lstr=(b.seriesLabels[i]);
				// A colorIndex of -1 selects baseColorIndex directly; positive values are 1-based
				// into the colour table.
				if(b.colorIndex[i]==-1)g.setColor(c[b.baseColorIndex[i]]);
				else g.setColor(c[b.colorIndex[i]-1]);
				g.drawString(lstr,fromContentX(2),textY+ascent+0);
			}
		}
	}
}
