/*
 * Parses the command line, starts the shared image task queue, opens the main sheet and sends it
 * START. The static fields hold the fonts, colours, platform flags and image table that the other
 * classes read.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Main class: starts the task queue and the main sheet window for an application server
 * ([host] [port], defaults localhost and 8800; -server3d forces server-rendered 3D views).
 */
class devwin
{
    static Font textFont = new Font("Monospaced", Font.PLAIN, 12);
    static Font labelFont = new Font("SansSerif", Font.PLAIN, 11);
    static Font buttonFont = new Font("SansSerif", Font.BOLD, 12);
    static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    static Font font = new Font("SansSerif", Font.PLAIN, 12);
    static Color accentColor = new Color(0, 84, 147);
    static Color background = new Color(212, 208, 200);
    /**
     * Indices handed out by TaskQueue.store stay valid, because store replaces this array with a
     * longer copy and never reorders it.
     */
    static Image images[] = new Image[0];
    static TaskQueue taskQueue = null;
    static ButtonController mainWindow = null;
    static boolean isMac = System.getProperty("os.name").startsWith("Mac");
    static boolean isWindows = System.getProperty("os.name").startsWith("Windows");
    static boolean embeddedMode = false;

    /**
     * Fills the area; raised adds a light top-left and a dark bottom-right edge.
     */
    static void fillArea(Graphics2D g, Color c, int x, int y, int w, int h, boolean raised)
    {
        g.setColor(c);
        g.fillRect(x, y, w, h);
        if (!raised)
            return;
        g.setColor(Color.white);
        // The lines stop at w - 1 and h - 1 so the edges stay inside the filled rectangle. For x =
        // 0 and w = 10, the right edge is column 9.
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(Color.darkGray);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    public static void main(String[] args)
    {
        String host = "localhost";
        int port = 8800;
        // n counts positional arguments: the first sets the host, and each later one sets the
        // port, so the last one wins. "a 9000" gives host a and port 9000. Options other than
        // -server3d are ignored, and a non-numeric port makes parseInt throw.
        int n = 0;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith("-"))
            {
                if (args[i].equals("-server3d"))
                    GlPlotView.FORCE_SERVER = 1;
            }
            else if (n++ == 0)
                host = args[i];
            else
                port = Integer.parseInt(args[i]);
        }
        // The queue's thread is started before any sheet exists, so image loads queued while START
        // is handled are picked up.
        taskQueue = new TaskQueue();
        taskQueue.start();
        mainWindow = new ButtonController(new devwin(), host, port);
        mainWindow.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // Closing the main window ends the whole process, including any other open
                // windows.
                System.exit(0);
            }
        });
        mainWindow.sendCommand("START", 0, true);
    }
}
