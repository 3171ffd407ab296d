import javax.swing.JWindow;

/**
 * A small window of help text shown over a graph.
 */
class Tooltip extends JWindow
{
    void close()
    {
        setVisible(false);
        dispose();
    }
}
