/*
 * A Swing button that takes its label, mnemonic and text colour from a ButtonModel, links that
 * model back to itself, and sends action, mouse, motion, key and focus events to one
 * ButtonController. paint hands all drawing to the owner frame when one is set. Otherwise it fills
 * the background from the controller's theme or the model's style. It then draws a marker overlay,
 * a component panel, an image panel, or centred text with a border. The fields focused and beveled
 * are set from outside and are read during paint.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;

class CustomButton extends JButton
{
    public ImageOverlay marker = null;
    public ComponentPanel panel = null;
    public ImagePanel imagePanel = null;
    public ButtonController controller = null;
    public ButtonModel model = null;
    public boolean beveled = false;
    public boolean focused = false;
    public int kind = 0;
    public Frame ownerFrame = null;
    public ImageOverlay decoration = null;
    boolean armed = false;
    public boolean spacer = false;
    public CustomButton(ButtonController controller,ButtonModel modelArg) {
	super(modelArg.label);
	// A label of exactly one space marks the button as a spacer; the label must be non-null or
	// equals throws.
	if (modelArg.label.equals(" ")) spacer = true;
	this.model  =modelArg;
	model.button = this;
	this.controller = controller;
	
	// The one controller is registered for five listener kinds, so it must implement each of those
	// interfaces.
	addActionListener(this.controller);
	addMouseListener(this.controller);
	addMouseMotionListener(this.controller);
	addKeyListener(this.controller);
	addFocusListener(this.controller);

	// A '\0' mnemonic means none is set.
	if (model.mnemonic != '\0') setMnemonic(model.mnemonic);
	
	// A colour code of 1 gives dark green text and 2 gives red; any other code keeps the default
	// foreground.
	if (model.colorCode == 1)		// green
	    setForeground(Color.green.darker());
	else if (model.colorCode == 2)
	    setForeground(Color.red); // red
	setFont(devwin.buttonFont);
    }
    public void paint(Graphics g) {
	// Once ownerFrame is set, nothing below runs; an owner of another type leaves the button
	// unpainted.
	if (this.ownerFrame != null) {
	    if (ownerFrame instanceof GraphFrame) ((GraphFrame) ownerFrame).paintOverlay(g);
	    else if (ownerFrame instanceof BaseDialog) ((BaseDialog) ownerFrame).paintButton(g);
	} else {

	    Rectangle r = getBounds();
	    Color light = null,dark = null;
	    Color bg = null;
	    Color fg = null;
	    
	    dark = Color.black;
	    // Without a controller there is no theme, so nothing is painted.
	    if (controller == null) return;
	    else if (controller.theme.startsWith("w")) {
		bg = Color.white;
		fg = light = devwin.accentColor;
		dark = Color.gray;
	    } else if (this.controller.theme.startsWith("b")) {
		bg = Color.black;
		fg = light = Color.white;
		dark = Color.gray;
	    } else {
		// In this theme fg stays null, so the text colour falls back to getForeground below.
		bg = devwin.accentColor;
		light = Color.white;
	    }

	    // Text colour comes from the theme, else from the foreground that a colour code set, and a
	    // style overrides both.
	    if ((fg == null) || (model.colorCode != 0)) fg = this.getForeground();

	    ButtonStyle style = model.style;
	    if (style != null) {
		bg = style.background;
		fg = style.foreground;
	    }
	
	    g.setColor(bg);

	    // Only plain text buttons get fillArea; buttons with an overlay or panel get a flat fill.
	    if ((marker == null) && (panel == null) && (imagePanel == null))
		devwin.fillArea((Graphics2D) g,bg,0,0,r.width,r.height,false);
	    else g.fillRect(0,0,r.width,r.height);

	    if (marker != null) {
		marker.paint(g);
		if (focused)	{
		    g.setColor(Color.darkGray);
		    // The focus rectangle is drawn only while the marker's focusState is -1 and the button
		    // is enabled.
		    if ((marker.focusState == -1) && (this.isEnabled()))
			g.drawRect(2,2,r.width-4,r.height-4);
		}
	    } else if (panel != null) panel.draw(g);
	    else if (imagePanel != null) imagePanel.draw(g);
	    else {
		Font f = null;
		int offset = 0;
		if ((style != null) && (style.font != null)) {
		    f = style.font;
		    // Half the style's textInset lifts the baseline.
		    offset = style.textInset/2;
		} else f = devwin.buttonFont;
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		String text = this.getText();
		int textWidth = fm.stringWidth(text);
		int fontHeight = fm.getHeight();
		int xpos = (r.width-textWidth)/2;
		// With height 24 and font height 16, the baseline is 24-2-0-4 = 18; with width 80 and text
		// width 40, xpos is 20.
		int textTop = r.height-2-offset-(r.height-fontHeight)/2;
		if (isEnabled()) g.setColor(fg);
		else g.setColor(Color.gray);
		g.drawString(text,xpos,textTop);
		if (focused) {
		    g.setColor(Color.darkGray);
		    // The rectangle runs from just under the ascent (baseline - fontHeight + 3) and is
		    // fontHeight-2 tall, framing the text.
		    g.drawRect(xpos-1,textTop-fontHeight+2+1,textWidth+1,fontHeight-2);
		}
		if (this.beveled) ButtonModel.paintBeveledBorder(g,r,light,dark);
		else ButtonModel.paintBorder(g,r,light,dark);
	    }
	}
    }
}
