/*
 * Presents a ButtonModel's text in a line-wrapped LineTextArea inside a scroll pane and wires both
 * back to the owning ButtonController. The model and the text area each point back to this pane,
 * and the controller receives the pane's mouse events and the area's key events. paint switches to
 * a custom, style-coloured rendering whenever selectedRow is set.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class TextScrollPane extends JScrollPane
{
    public ButtonController controller = null;
    ButtonModel model=null;
    LineTextArea textArea;
    int selectedRow = -1;
    boolean modified = false;
  
    public TextScrollPane( ButtonController c, ButtonModel model)
    {
        // 20 and 30 are Swing's as-needed vertical and horizontal scrollbar policies.
        super(20,30);
        textArea=new LineTextArea();
        textArea.owner = this;
        getViewport().setView(textArea);
        textArea.setText(model.text);
        controller = c;
        this.model = model ;
        model.component=this;
        if ( model.border != 0 )
        {  
            setBorder(BorderFactory.createEtchedBorder());
        }
        addMouseListener( controller );
        addMouseMotionListener(controller);
        textArea.addKeyListener(controller);
        textArea.setFont( devwin.textFont );
        textArea.setLineWrap(true);
    }

    /**
     * Returns the model's text, not what is currently typed in the text area.
     */
    public String getLabelText()
    {
        return model.text;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
            
        if ( selectedRow == -1 )
        {
            super.paint(g);
        }
        else
        {
            // A row with no matching button leaves only the default painting.
            int buttonIndex = controller.buttonForRow( selectedRow);
            if (buttonIndex == -1 )
                return;
            ButtonStyle buttonStyle = controller.buttonAt(buttonIndex);
            String m = textArea.getText();
            Rectangle r = getBounds();
            Color b = getBackground();
            Color t = Color.black;
            ButtonStyle s = model.style;
            if ( s !=null )
            {
                b = s.background;
                t = s.foreground;
            }
            g.setFont(buttonStyle.font);
            g.setColor(b);
            g.fillRect(0,0,r.width,r.height);
            g.setColor(t);
            // The whole text is drawn as one string, with its baseline at the label font's size.
            g.drawString( m, 0 , devwin.labelFont.getSize());
            return;
        }
    }
}
