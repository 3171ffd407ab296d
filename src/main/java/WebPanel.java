/*
 * Shows HTML pages in a read-only editor pane wrapped in its own scroll pane. navigate loads
 * either a full URL or a name starting with '@' resolved against the owner's server. An activated
 * link loads the target page and reports its address to the owner as a click command tagged with
 * the element id. Resize events make the pane take the bounds of the resized component.
 */
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class WebPanel extends JEditorPane implements ComponentListener{
	int elementId=0;
	ButtonController owner=null;
	String source=null;
	JScrollPane scrollPane=null;
	URL url=null;

	WebPanel(ButtonController owner,int id){
	super();
		this.source=null;
		this.owner=owner;
		this.elementId=id;
		url=null;
		scrollPane=new JScrollPane(this);
		setEditable(false);
		addHyperlinkListener(new HyperlinkListener(){
			public void hyperlinkUpdate(HyperlinkEvent e){
				try{
					if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED){
						URL url=e.getURL();
						setPage(url);
						String loc=url.toExternalForm();
						System.out.println("***web="+loc);
						// Colons are replaced because the command uses ':' between its fields; the
						// result is cut to 512 characters.
						loc=loc.replaceAll(":","@semicolon@");
						if (loc.length()>512) loc=loc.substring(0,512);
						if (!loc.equals("")){
							String txt="DCLICK:IDN="+elementId+":DSC="+loc;
							WebPanel.this.owner.sendCommand(txt,0,false);}}}
					catch(IOException ioe){ ioe.printStackTrace(); }}});
		scrollPane.setVisible(true);
		return;}


public void navigate(String name){
	try{
		// '@' names are served by the owner's own server: https is used when secure settings or
		// the server protocol ask for it, and a host containing ':' is bracketed as an IPv6
		// literal.
		if (name.charAt(0)=='@'){//internal file - get URL
			String s="";
			if ((Settings.secure)||(owner.server.protocol.equals("https"))) s="s";
			String base="http"+s+"://"+owner.host;
			if (owner.host.indexOf(':')!=-1) base="http"+s+"://["+owner.host+"]";
			url=new URL(base+":"+owner.server.port+"/"+name);}
		else {
			url=new URL(name);}
		System.out.println("trying to get web:"+name);
		setPage(url);}
	catch (Exception e){
		System.out.println("Cannot get web page:"+name);}
	return;}


public void componentHidden(ComponentEvent e){
	return;}


public void componentMoved(ComponentEvent e){
	return;}

	
public void componentResized(ComponentEvent e){
	Component comp=e.getComponent();
	reshape(comp.getX(),comp.getY(),comp.getWidth(),comp.getHeight());   
	return;}


public void componentShown(ComponentEvent e){
	return;}

}
