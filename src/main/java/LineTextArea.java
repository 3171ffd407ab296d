import javax.swing.JTextArea;

/**
 * The text area of a TextScrollPane, linked back to its pane.
 */
class LineTextArea extends JTextArea
{
    TextScrollPane owner = null;
}
