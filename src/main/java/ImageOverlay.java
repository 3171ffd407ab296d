/*
 * Paints a background image from the owner's shared image list onto a custom button or chart
 * panel, then draws a set of positioned hotspot items over it, each by its kind and the overlay's
 * mode. parseItems builds the item array from a tab-separated record string, and loadItem
 * refreshes one item in place. Both read through readInt and readString, which share the start and
 * pos cursor, and both queue a fetch for any item image not yet cached. select stores an item
 * index and repaints only that item's rectangle, so the next paint draws just that item. hitTest
 * maps a point to the first item whose rectangle holds it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;

class ImageOverlay{
	public int id=0;
	public ButtonController owner=null;
	
	/**
	 * Index into owner.devwin.images; -1, set by the constructor, makes paint only clear the
	 * background.
	 */
	public int imageIndex=0;
	public JComponent control=null;
	public int itemCount=0;
	/**
	 * Mode 0 draws text items of kind 100 and above plus colour squares; any other value uses the
	 * per-kind drawing further down paint.
	 */
	public int mode=0;
	public Hotspot[] items=null;
	/**
	 * Parse cursor shared by readInt and readString: start is where the next field begins and pos
	 * is the tab that ended the last one.
	 */
	public int pos=0;
	public int start=0;
	/**
	 * -1 asks paint for a full repaint; any other value is the one item paint should redraw, after
	 * which paint sets it back to -1.
	 */
	public int selected=-1;
	/**
	 * -1 means no focus bevel, 0 a raised bevel and 1 a pushed one that shifts the image a further
	 * pixel right and down.
	 */
	public int focusState=-1;
	public int highlight=0;
	boolean active=false;
	public boolean dirty=false;
	int state=0;
	int spare=0;

public ImageOverlay(int id,ButtonController owner,JComponent control,int len,String s){
	this.owner=owner;
	this.id=id;
	this.control=control;
	imageIndex=-1;
	if (len!=0) parseItems(s,len);
	return;}


public void refresh(){
	this.repaintRegion(null);
	return;}


public void repaintRegion(Rectangle rc){
	if (rc==null) control.repaint();
	else control.repaint(rc.x,rc.y,rc.width,rc.height);
	return;}


/**
 * Sets selected before repainting, so the paint caused by the region repaint draws only this item;
 * the item's rectangle is in image coordinates.
 */
public void select(int index){
	selected=index;
	Hotspot item=items[index];
	Rectangle rc=new Rectangle(item.left,item.top,item.width,item.height);
	// Inside a focus bevel paint moves the items with the image, so the region moves with them.
	if ((focusState>=0)&&(imageIndex!=-1)){
		int w=control.getWidth();
		int width=Math.min(owner.devwin.images[imageIndex].getWidth(control),w);
		// Mirrors the offsets in paint: with a control 100 wide and an image 60 wide the image
		// starts at (100-60-2)/2+2=21, and y is 2, or 3 when pushed.
		rc.translate((w-width-2)/2+2,(focusState==1)?3:2);}
	repaintRegion(rc);
	return;
}

/**
 * A null graphics context or control draws nothing, and a control that is neither a custom button
 * nor a chart panel only logs an error after the background fill.
 */
public void paint(Graphics g){
	int xOffset=0;
	int yOffset=0;
	int i=0;
	if (g==null) return;
	if (control==null) return;
	Dimension dim=control.size();
	Rectangle rect=new Rectangle(0,0,dim.width,dim.height);
	int h=rect.height;
	int w=rect.width;
	// Clearing only on a full paint keeps the rest of the image intact while one selected item is
	// redrawn.
	if (selected==-1){
		g.setColor(control.getBackground());
		g.fillRect(0,0,w,h);}
	if (this.imageIndex==-1) return;
	Image bg_image=null;
	CustomButton button=null;
	ChartPanel chart=null;
	if (control instanceof CustomButton) button=(CustomButton)control;
	else if (control instanceof ChartPanel) chart=(ChartPanel)control;
	else{
		System.out.println("Error! Cannot put bitmap on wrong control id="+id);
		return;}
	int x=rect.x;
	int y=rect.y;
	int width=0;
	int height=0;
	boolean pushed=false;
	Rectangle bevelRect=null;
	// The size and bevel offsets are worked out for a partial repaint too, so the selected item
	// lands where a full paint puts it.
		bg_image=owner.devwin.images[this.imageIndex];
		width=bg_image.getWidth(this.control);
		height=bg_image.getHeight(this.control);
		if (w<width) width=w; //don't draw over image border
		if (h<height) height=h;
		// The bevel is centred horizontally: with w=100 and width=60 the bevel starts at x=20 and
		// the image at 21, or at 22 with y=3 when pushed.
		if (focusState>=0){
			bevelRect=new Rectangle(x+(w-width-2)/2+1,y+2,width+2,height+2);
			x=bevelRect.x+1;
			y+=2;
			if (focusState==1){
				x++;
				y++;
				pushed=true;}}
		
	if (selected==-1){
		// Decorated, bordered charts and active spacer buttons get a raised edge: white along the
		// top and left of the image, black along the bottom and right.
		if (((chart!=null)&&chart.decorated&&chart.bordered)||((button!=null)&&(button.spacer)&&active)){
			if (focusState==-1) g.drawImage(owner.devwin.images[this.imageIndex],xOffset,yOffset,this.control);
			else g.drawImage(owner.devwin.images[this.imageIndex],x,y,width,height,this.control);
			
			g.setColor(Color.white);
			g.fillRect(x,y,width,1);
			g.fillRect(x,y,1,height);
			g.setColor(Color.black);
			g.drawLine(x+1,y+height-1,x+width-1,y+height-1);
			g.drawLine(x+width-1,y+1,x+width-1,y+height-1);}
		else{
			if (focusState==-1) g.drawImage(owner.devwin.images[this.imageIndex],xOffset,yOffset,this.control);
			else g.drawImage(owner.devwin.images[this.imageIndex],x,y,width,height,this.control);}}
	
	if ((this.itemCount!=0)&&(items!=null)){
		Hotspot item=null;
		i=0;
		int k=itemCount;
		// A partial repaint limits the loop to the selected item and resets selected so the next
		// paint is full.
		if (selected!=-1){
			i=selected;
			k=selected+1;
			this.selected=-1;}
		for (;i<k;i++){
			item=items[i];
			if (item==null) continue;
			// In mode 0 a kind of 100 or more is text in a TimesRoman font sized by the first font
			// size; other items show a 4 pixel square in their colour when index is set.
			if (mode==0){
				if (item.kind>=100){
					g.setFont(new Font("TimesRoman",Font.PLAIN,item.fontSizes[0]));
					if (item.kind==100){
						if (item.text!=null){
							g.drawString(item.text,x+xOffset+item.left,y+yOffset+item.top);}}
					else if (item.kind==101){
						}
					
					continue;}
				if (item.index!=-1){
					g.setColor(new Color(item.red,item.green,item.blue));
					g.fillRect(x+xOffset+item.left,y+yOffset+item.top,4,4);}
				continue;}
			// In the other modes a label, then a loaded image, takes precedence over the kind;
			// label text is drawn 9 pixels below top so top marks its upper edge.
			if (item.label!=null){
				g.setFont(owner.styles.font);
				g.setColor(Color.white);
				g.drawString(item.label,x+xOffset+item.left,y+yOffset+item.top+9);
				continue;}
			if ((item.imageReady)&&(item.image!=-1)){
				g.drawImage(owner.devwin.images[item.image],x+xOffset+item.left,y+yOffset+item.top,control);
				continue;}
			// Kind 5 uses its text as the font name, and that font stays set for the items drawn
			// after it.
			if ((item.kind==5)&&(item.text!=null)) g.setFont(new Font(item.text,Font.PLAIN,item.fontSizes[0]));
			if ((item.kind==6)||(item.kind==7)||(item.kind==3)) continue;
			// The break ends the loop, so items after a kind 10 item are not drawn on this pass.
			if (item.kind==10){
				item.paint(i,g,x+xOffset,y+yOffset);
				break;}//special case - image map!
			if ((item.kind==1)&&(item.index!=-1)){
				g.setColor(new Color(item.red,item.green,item.blue));
				g.fillRect(x+xOffset+item.left-3,y+yOffset+item.top-3,4,4);
				continue;}
			if ((item.kind==4)&&(item.image!=-1)){
				Image img=owner.devwin.images[item.image];
				try { g.drawImage(img,x+xOffset+item.left,y+yOffset+item.top,control); }
					catch(Exception e){}
				continue;}
			if ((item.kind==2)&&(item.text!=null)) g.drawString(item.text,x+xOffset+item.left,y+yOffset+item.top);
			else if ((item.kind==11)&&(item.text!=null)){
				g.setFont(owner.styles.font);
				g.setColor(Color.black);
				g.drawString(item.text,x+xOffset+item.left,y+yOffset+item.top+9);
				}}}
	//focus rect
	if ((focusState>=0)&&(bevelRect!=null)){
		owner.styles.drawFrame(g,bevelRect,pushed);
		
		// The outline is white only when the theme name starts with 'b'; an empty theme falls back
		// to black.
		if (owner.theme.equals("")||(owner.theme.charAt(0)!='b')) g.setColor(Color.black);
		else g.setColor(Color.white);
		g.drawRect(bevelRect.x-1,bevelRect.y-1,bevelRect.width+1,bevelRect.height+1);
		if (this.control.isFocusOwner()) g.drawRect(bevelRect.x-2,bevelRect.y-2,bevelRect.width+2,bevelRect.height+2);
		String text="";
		if (control instanceof CustomButton) text=((CustomButton)control).getText();
		else if (control instanceof ChartPanel) text=((ChartPanel)control).getText();
		// The caption is centred under the bevel with its ascent as the baseline offset; an empty
		// caption ends paint here.
		if (text.equals("")) return;
		g.setFont(owner.devwin.font);
		FontMetrics fm=g.getFontMetrics();
		int wid=fm.stringWidth(text);
		g.drawString(text,bevelRect.x+(bevelRect.width-wid)/2,bevelRect.y+bevelRect.height+fm.getAscent());
		}
	
	return;}

/**
 * Reads from start up to the next tab and moves start past it; a field with no trailing tab makes
 * substring throw, and a non-numeric one makes parseInt throw.
 */
public int readInt(String s){
	pos=s.indexOf('\t',start);
	String res=s.substring(start,pos);
	start=pos+1;
	return(Integer.parseInt(res));}


public String readString(String s){
	pos=s.indexOf('\t',start);
	String res=s.substring(start,pos);
	start=pos+1;
	return(res);}


/**
 * Splits s on commas into at most max entries, leaving the rest null, and stores the count in
 * item.helpCount: "a,b" gives 2 entries, "a," gives "a" and "", and an empty string gives one
 * empty entry.
 */
public String[] splitList(String s,int max,Hotspot item){
String res[]=new String[max];
	int from=0;
	int i=0;
	int comma=0;
	for (i=0;i<max;i++){
		comma=s.indexOf(',',from);
		if (comma==-1) comma=s.length();
		String r=s.substring(from,comma);
		res[i]=r;
		from=comma+1;
		if (from>s.length()) break;}
	item.helpCount=i+1;
	return(res);}


/**
 * Updates an existing item from a record of left, top, wd, ht, value count, kind, dimension count,
 * width, height, three font sizes, index, red, green, blue, then values and dimensions; position
 * and size are read only to advance the cursor. Indexes outside the array are ignored.
 */
public void loadItem(String s,int index){
	if ((index<0)||(index>=this.itemCount)) return;
	int i=0;
	Hotspot item=this.items[index];
	start=0;
	pos=0;
	int left=readInt(s);
	int top=readInt(s);
	int wd=readInt(s);
	int ht=readInt(s);
	int valueCount=readInt(s);
	int kind=readInt(s);
	int dimCount=readInt(s);
	int width=readInt(s);
	int height=readInt(s);
	for (i=0;i<3;i++) item.fontSizes[i]=readInt(s);
	item.index=readInt(s);
	item.red=readInt(s);
	item.green=readInt(s);
	item.blue=readInt(s);
	for (i=0;i<valueCount;i++){
		int v=readInt(s);
		// Values beyond the item's array are read and dropped so the cursor stays aligned with
		// later fields.
		if (i<item.values.length) item.values[i]=v;}
	for (i=0;i<dimCount;i++){
		int v=readInt(s);
		if (i<item.dims.length) item.dims[i]=v;}
	// text is picked by the new index from the help list kept since the last parseItems; an out of
	// range index yields null.
	if (item.index!=-1) item.text=helpText(item);
	// For kind 4 the text names an image: a cached one is used at once, otherwise a fetch is
	// queued and the queue resumed.
	if ((kind==4)&&(item.text!=null)){
		int img=owner.devwin.taskQueue.find(item.text,owner.basePath);
		if (img!=-1) item.image=img;
		else{
			owner.devwin.taskQueue.pending.add(new FetchTask(item.text,id,owner,this,item,0,2,owner.basePath,null,null,null,null));//didn't load-get
			owner.devwin.taskQueue.resume();}}
	return;}


private String helpText(Hotspot item){
	if ((item.helps==null)||(item.index<0)||(item.index>=item.helps.length)) return(null);
	return(item.helps[item.index]);}


/**
 * Resizes the item array to len, keeping old items below the new length, then reads the mode
 * followed by records that each start with their item index and end with a comma-separated help
 * list or "nohelp".
 */
public void parseItems(String s,int len){
	boolean was_map=false;
	Hotspot items[]=new Hotspot[len];
	int i=0;
	int j=0;
	for (i=0;i<len;i++) if (i<this.itemCount) items[i]=this.items[i];
		else items[i]=null;
	this.itemCount=len;
	this.items=items;
	start=0;
	pos=0;
	mode=readInt(s);
	for (i=0;i<this.itemCount;i++){
		int newIdx=readInt(s);
		// An index at or past the array length ends parsing; an index larger than expected nulls
		// the slots it skips, dropping any old items there.
		if (newIdx>=this.itemCount) break;
		if (newIdx>i){//skip out
			for (j=i;j<newIdx;j++) items[j]=null;
			i=newIdx;}
		int left=readInt(s);
		int top=readInt(s);
		int wd=readInt(s);
		int valueCount=readInt(s);
		int kind=readInt(s);
		int dimCount=readInt(s);
		int width=readInt(s);
		int height=readInt(s);
		Hotspot item=new Hotspot(this,left,top,wd,valueCount,kind,dimCount,width,height);
		// A rebuilt item keeps the label and loaded image of the item it replaces, so they survive
		// a reparse without a new fetch.
		if (this.items[i]!=null){
			item.label=this.items[i].label;
			if (this.items[i].imageReady){
				item.image=this.items[i].image;
				item.imageReady=true;}}
		items[i]=item;
		for (j=0;j<3;j++) item.fontSizes[j]=readInt(s);
		item.index=readInt(s);
		item.red=readInt(s);
		item.green=readInt(s);
		item.blue=readInt(s);
		for (j=0;j<valueCount;j++){
			int v=readInt(s);
			if (j<item.values.length) item.values[j]=v;}
		for (j=0;j<dimCount;j++){
			int v=readInt(s);
			if (j<item.dims.length) item.dims[j]=v;}
		item.text=null;
		item.helps=null;
		item.helpCount=0;
		String strs=readString(s);
		if (!strs.equals("nohelp")){
			item.helps=splitList(strs,255,item);
			if (item.index!=-1) item.text=helpText(item);
			if ((kind==4)&&(item.text!=null)){
				int img=owner.devwin.taskQueue.find(item.text,owner.basePath);
				if (img!=-1) item.image=img;
				else{
					owner.devwin.taskQueue.pending.add(new FetchTask(item.text,id,owner,this,item,0,2,owner.basePath,null,null,null,null));//didn't load-get
					owner.devwin.taskQueue.resume();}}
			else if ((kind==10)&&(was_map!=true)){//get images for any map'd icons
				was_map=true;
				for (j=0;j<3;j++){//1 x 3
					if (item.helps[j]==null) break;//at end
					item.imageIds[j]=-1;
					int img=owner.devwin.taskQueue.find(item.helps[j],owner.basePath);
					if (img!=-1) item.imageIds[j]=img;
					else{
						owner.devwin.taskQueue.pending.add(new FetchTask(item.helps[j],id,owner,this,item,j,3,owner.basePath,null,null,null,null));//didn't load-get
						owner.devwin.taskQueue.resume();}}}}}
	return;}


/**
 * Returns the index of the first non-null item whose rectangle contains the point, or -1; a width
 * or height of -1 is filled in once from the item's image size.
 */
public int hitTest(int x,int y){
int res=-1;
	int i=0;
	Hotspot item=null;
	for (i=0;i<this.itemCount;i++){
		item=this.items[i];
		if (item==null) continue;
		if ((item.width==-1)&&(item.image!=-1)) item.width=owner.devwin.images[item.image].getWidth(control);
		if ((item.height==-1)&&(item.image!=-1)) item.height=owner.devwin.images[item.image].getHeight(control);
		// Kind 9 items with at least two dimensions take their size from dims while the width is
		// still unset.
		if (item.dimCount>=2){
			if ((item.kind==9)&&(item.width==-1)){
				item.width=item.dims[0];
				item.height=item.dims[1];}}
		Rectangle rc=new Rectangle(item.left,item.top,item.width,item.height);
		if (rc.inside(x,y)) return(i);}
	return(res);}}
