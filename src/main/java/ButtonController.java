/*
 * Sends each command to the server as an HTTP(S) GET and reads the whole reply; execute then runs
 * the reply lines one at a time on the event thread. Each reply line is a TAB-separated record,
 * and its first field picks the action. "button", "text" and "chart" lines append a ButtonModel to
 * definition.buttons, where the model's index is its slot, and place its component on mainPanel.
 * Tree, web and 3D parts are kept in parts under their id. Because those lines and overlay lines
 * find their slot through indexOfId, a slot's line must come before them. As listener, the
 * controller turns clicks, presses and Enter keys into CLICK and DCLICK commands, and the replies
 * to those are executed the same way.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import com.jogamp.common.nio.Buffers;

/**
 * The sheet window. It sends commands to the application server and executes the lines of the
 * reply, which build and change the sheet; it is also the listener of the sheet's controls.
 */
class ButtonController extends Frame implements ActionListener, MouseListener, MouseMotionListener, KeyListener, FocusListener
{
    devwin devwin;
    String host;
    ServerInfo server;
    String theme = "";
    /**
     * Default style, which buttonAt returns for any model that has no style of its own.
     */
    ButtonStyle styles = new ButtonStyle(devwin.background, Color.black, devwin.buttonFont);
    String basePath = "";
    SheetDefinition definition = new SheetDefinition();
    SheetPanel mainPanel = new SheetPanel();
    TaskQueue taskQueue = null;
    ButtonController parent = null;
    int embedded = 0;
    /**
     * Filled by "graph" lines, which store each new graph window under its node id.
     */
    DataSource dataSource = new DataSource();
    /**
     * Trees, web panels and 3D views by their id.
     */
    Hashtable parts = new Hashtable();

    ButtonController(devwin devwin, String host, int port)
    {
        super(host);
        this.devwin = devwin;
        this.host = host;
        // The protocol is chosen once, here, from Settings.secure, so changing that flag later
        // does not affect a controller that already exists.
        server = new ServerInfo(Settings.secure ? "https" : "http", port);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Builds <protocol>://<host>:<port>/<random><command>; characters a path cannot hold are
     * percent-encoded.
     */
    URL commandUrl(String cmd) throws Exception
    {
        // A random int goes in front of the command, and it may be negative: with a random value
        // of -42, the command "CLICK:IDN=5" becomes the path "/-42CLICK:IDN=5".
        String path = "/" + devwin.taskQueue.random.nextInt() + cmd;
        // The multi-argument URI constructor quotes characters that are not legal in a path, and
        // toASCIIString also encodes non-ASCII characters.
        return new URL(new URI(server.protocol, null, host, server.port, path, null, null).toASCIIString());
    }

    /**
     * Sends cmd; with wait the reply lines are executed in order on the event thread, otherwise
     * the reply is dropped. A failed request is printed.
     */
    void sendCommand(String cmd, int flags, boolean wait)
    {
        final Vector lines = new Vector();
        try
        {
            // The whole reply is read and the stream closed before anything runs; this happens
            // even when wait is false.
            BufferedReader in = new BufferedReader(new InputStreamReader(commandUrl(cmd).openStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; )
                lines.add(line);
            in.close();
            if (!wait)
                return;
            Runnable run = new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < lines.size(); i++)
                        execute((String) lines.elementAt(i));
                }
            };
            // invokeAndWait throws if it is called from the dispatch thread itself, so on that
            // thread the lines run directly.
            if (EventQueue.isDispatchThread())
                run.run();
            else
                EventQueue.invokeAndWait(run);
        }
        catch (Exception e)
        {
            // Catches failures of the connection, of reading and of invokeAndWait; execute catches
            // the errors of its own lines.
            System.out.println("Cannot send " + cmd + ": " + e);
        }
    }

    /**
     * Linear search by id. It returns -1 when no slot has that id, and callers then fail on
     * elementAt(-1), which execute's handler catches.
     */
    int indexOfId(int id)
    {
        for (int i = 0; i < definition.buttons.size(); i++)
            if (((ButtonModel) definition.buttons.elementAt(i)).id == id)
                return i;
        return -1;
    }

    Component componentAt(int slot)
    {
        return ((ButtonModel) definition.buttons.elementAt(slot)).component;
    }

    void clearSlot(int slot)
    {
        // The model keeps its old component reference; placeComponent replaces it.
        Component c = componentAt(slot);
        if (c != null)
            mainPanel.remove(c);
        mainPanel.repaint();
    }

    void placeComponent(Component c, int slot)
    {
        ButtonModel model = (ButtonModel) definition.buttons.elementAt(slot);
        // SheetPanel has no layout manager, so these bounds are where the component stays.
        c.setBounds(model.bounds);
        mainPanel.add(c);
        model.component = c;
    }

    /**
     * Slot of the row-th button, or -1.
     */
    int buttonForRow(int row)
    {
        // Because of the &&, row is counted down only for models that have a button. For slots
        // whose button fields are null, set and set, row 1 gives slot 2.
        for (int i = 0; i < definition.buttons.size(); i++)
            if ((((ButtonModel) definition.buttons.elementAt(i)).button != null) && (row-- == 0))
                return i;
        return -1;
    }

    ButtonStyle buttonAt(int slot)
    {
        ButtonModel model = (ButtonModel) definition.buttons.elementAt(slot);
        return (model.style != null) ? model.style : styles;
    }

    /**
     * The record of a line: what follows its n-th TAB.
     */
    static String rest(String line, int n)
    {
        // With n = 0 it returns the whole line. For "prim\t3\ta\tb" and n = 2 it returns "a\tb".
        int p = -1;
        while (n-- > 0)
            p = line.indexOf('\t', p + 1);
        return line.substring(p + 1);
    }

    static int parse(String s)
    {
        // Whitespace around the number is allowed; a NumberFormatException reaches execute's
        // catch.
        return Integer.parseInt(s.trim());
    }

    ButtonModel addModel(String[] f)
    {
        // Field 1 is the id, fields 2 to 5 are x, y, width and height, and field 6 is both label
        // and text.
        ButtonModel model = new ButtonModel(parse(f[1]), new Rectangle(parse(f[2]), parse(f[3]), parse(f[4]), parse(f[5])));
        model.label = model.text = f[6];
        definition.buttons.add(model);
        return model;
    }

    void execute(String line)
    {
        // The limit -1 keeps trailing empty fields, so "x\t" gives two fields and the f.length
        // checks below count positions truly.
        String[] f = line.split("\t", -1);
        String cmd = f[0];
        try
        {
            // A line with too few fields or a bad number throws into the catch below; steps
            // already done on that line stay done.
            if (cmd.equals("sheet"))
            {
                basePath = f[1];
                setTitle(f[2]);
                mainPanel.setPreferredSize(new Dimension(parse(f[3]), parse(f[4])));
                theme = f[5];
                // A theme starting with 'w' gives white and one starting with 'b' gives black; any
                // other theme gives devwin.background.
                mainPanel.setBackground(theme.startsWith("w") ? Color.white : theme.startsWith("b") ? Color.black : devwin.background);
                if (f.length > 6)
                    mainPanel.id = parse(f[6]);
                // Runs after the preferred size is set, so the window fits the sheet's size.
                pack();
                setVisible(true);
            }
            else if (cmd.equals("button"))
            {
                ButtonModel model = addModel(f);
                if (f.length > 7)
                    model.colorCode = parse(f[7]);
                // Fields 8 and 9 are hex RGB for background and foreground, and both must be
                // present; "ff0000" gives red.
                if (f.length > 9)
                    model.style = new ButtonStyle(new Color(Integer.parseInt(f[8], 16)), new Color(Integer.parseInt(f[9], 16)), devwin.buttonFont);
                // The model just appended is last, so its slot is size() - 1. The same holds for
                // text and chart lines.
                placeComponent(new CustomButton(this, model), definition.buttons.size() - 1);
            }
            else if (cmd.equals("text"))
            {
                ButtonModel model = addModel(f);
                if (f.length > 7)
                    model.border = parse(f[7]);
                placeComponent(new TextScrollPane(this, model), definition.buttons.size() - 1);
            }
            else if (cmd.equals("chart"))
            {
                ChartPanel chart = new ChartPanel(addModel(f));
                chart.addMouseListener(this);
                placeComponent(chart, definition.buttons.size() - 1);
            }
            else if (cmd.equals("treeCreate"))
            {
                int id = parse(f[1]);
                // The tree's scroll pane is laid over the slot's bounds, beside the slot's own
                // component, which stays in place. That component's events go to the tree.
                GraphTree tree = new GraphTree(id, this, parse(f[2]));
                Component c = componentAt(indexOfId(id));
                tree.scrollPane.setBounds(c.getBounds());
                mainPanel.add(tree.scrollPane);
                c.addComponentListener(tree);
                parts.put(id, tree);
            }
            else if (cmd.equals("treeSetLabel"))
                ((GraphTree) parts.get(parse(f[1]))).setNodeLabel(parse(f[2]), f[3]);
            else if (cmd.startsWith("tree") && !cmd.equals("treeSort"))
                ((GraphTree) parts.get(parse(f[1]))).handleCommand(f);
            else if (cmd.equals("treeSort"))
            {
                GraphTree tree = (GraphTree) parts.get(parse(f[1]));
                TreeNodeEntry node = tree.findNode(parse(f[2]));
                // A missing node is accepted only for node id 0; sortChildren then gets null.
                if ((node != null) || (parse(f[2]) == 0))
                    tree.sortChildren(node, parse(f[3]));
            }
            else if (cmd.equals("web"))
            {
                int id = parse(f[1]);
                WebPanel web = (WebPanel) parts.get(id);
                // The first web line for an id replaces the slot's component with the web scroll
                // pane; later lines only navigate.
                if (web == null)
                {
                    int slot = indexOfId(id);
                    web = new WebPanel(this, id);
                    clearSlot(slot);
                    placeComponent(web.scrollPane, slot);
                    parts.put(id, web);
                }
                web.navigate(f[2]);
            }
            else if (cmd.equals("plot3d"))
            {
                int id = parse(f[1]);
                int slot = indexOfId(id);
                // Every field from index 5 on is a parameter, so a line with 8 fields gives 3.
                float[] params = new float[f.length - 5];
                for (int i = 0; i < params.length; i++)
                    params[i] = Float.parseFloat(f[i + 5]);
                GlPlotView view = new GlPlotView(id, this, (JComponent) componentAt(slot), slot, params, parse(f[2]));
                parts.put(id, view);
                view.resetView();
                view.minValue = Float.parseFloat(f[3]);
                view.maxValue = Float.parseFloat(f[4]);
                view.loadMeshes();
                view.redraw();
            }
            else if (cmd.equals("prim"))
            {
                GlPlotView view = (GlPlotView) parts.get(parse(f[1]));
                // Only the primitives this line adds, from index first on, get buffers.
                int first = view.pendingItems.size();
                RenderPrimitive.parseAll(rest(line, 2), view.pendingItems, null, null, 0);
                for (int i = first; i < view.pendingItems.size(); i++)
                {
                    RenderPrimitive p = (RenderPrimitive) view.pendingItems.elementAt(i);
                    // The jogamp Buffers calls copy the arrays into direct NIO buffers, which GL
                    // reads.
                    p.vertexFloats = Buffers.newDirectFloatBuffer(p.vertexArray);
                    p.colorFloats = Buffers.newDirectFloatBuffer(p.colorArray);
                    p.indexShorts = Buffers.newDirectShortBuffer(p.indexArray);
                }
                view.redraw();
            }
            else if (cmd.equals("surface"))
            {
                // The spec is kept in RenderPrimitive's static state, so surface lines build up
                // one shared surface until surfaceEnd.
                RenderPrimitive.pendingSpec = rest(line, 2);
                RenderPrimitive.loadNext();
            }
            else if (cmd.equals("surfaceEnd"))
            {
                GlPlotView view = (GlPlotView) parts.get(parse(f[1]));
                // Fields 2 to 4 are the x, y and z minimums; fields 5 to 7 are the maximums.
                float[] mins = new float[3], maxs = new float[3];
                for (int i = 0; i < 3; i++)
                {
                    mins[i] = Float.parseFloat(f[2 + i]);
                    maxs[i] = Float.parseFloat(f[5 + i]);
                }
                if (RenderPrimitive.currentGroup != null)
                    RenderPrimitive.currentGroup.mergeSlots();
                RenderPrimitive.normalizeAll(RenderPrimitive.allPrims, mins, maxs);
                view.meshes.addAll(RenderPrimitive.allPrims);
                // The shared list and group are reset so that the next surface starts empty and
                // does not touch this view's meshes.
                RenderPrimitive.allPrims = new Vector(100, 100);
                RenderPrimitive.currentGroup = null;
                view.redraw();
            }
            else if (cmd.equals("overlay"))
            {
                int id = parse(f[1]);
                JComponent c = (JComponent) componentAt(indexOfId(id));
                ImageOverlay overlay = new ImageOverlay(id, this, c, parse(f[3]), rest(line, 4));
                if (c instanceof CustomButton)
                    ((CustomButton) c).marker = overlay;
                else
                    ((ChartPanel) c).marker = overlay;
                // An empty field 2 means no background image.
                if (!f[2].equals(""))
                {
                    // find returns -1 when the image is not loaded yet. A kind-1 FetchTask is then
                    // queued, and the overlay is refreshed at once, without the image.
                    overlay.imageIndex = devwin.taskQueue.find(f[2], basePath);
                    if (overlay.imageIndex == -1)
                    {
                        devwin.taskQueue.pending.add(new FetchTask(f[2], id, this, overlay, null, 0, 1, basePath, null, null, null, null));
                        devwin.taskQueue.resume();
                    }
                }
                overlay.refresh();
            }
            else if (cmd.equals("overlayItem"))
            {
                // markerOf gives null for a slot that is neither a button nor a chart; loadItem
                // then throws into the catch.
                ImageOverlay marker = markerOf(componentAt(indexOfId(parse(f[1]))));
                marker.loadItem(rest(line, 3), parse(f[2]));
                marker.refresh();
            }
            else if (cmd.equals("graph"))
            {
                // Node ids index arrays of 256, so they must be 0 to 255.
                int nodeId = parse(f[2]);
                GraphFrame graph;
                // Field 1 is "top" or "side"; any other value makes a bottom graph.
                if (f[1].equals("top"))
                    graph = dataSource.topGraphs[nodeId] = new TopGraph(this, dataSource, f[3]);
                else if (f[1].equals("side"))
                    graph = dataSource.sideGraphs[nodeId] = new SideGraph(this, dataSource, f[3]);
                else
                    graph = dataSource.bottomGraphs[nodeId] = new BottomGraph(this, dataSource, f[3]);
                graph.nodeId = nodeId;
                if (f.length > 5)
                    graph.slotCount = parse(f[5]);
                if ((f.length > 6) && (graph instanceof BottomGraph))
                    ((BottomGraph) graph).perSecond = parse(f[6]);
                graph.setTitle(f[4]);
                graph.showWindow(f[4]);
            }
            else if (cmd.equals("graphSeries"))
            {
                BottomGraph graph = dataSource.bottomGraphs[parse(f[1])];
                int series = parse(f[2]);
                // Field 6 holds "count,value" pairs separated by ';', so "1,2.5;2,3" gives {{1,
                // 2.5}, {2, 3}}.
                String[] points = f[6].split(";");
                double[][] samples = new double[points.length][2];
                for (int i = 0; i < points.length; i++)
                {
                    String[] p = points[i].split(",");
                    samples[i][0] = Double.parseDouble(p[0]);
                    samples[i][1] = Double.parseDouble(p[1]);
                }
                // series must be 0 to 47, the size of BottomGraph's arrays.
                graph.samples[series] = samples;
                graph.colorIndex[series] = parse(f[3]);
                graph.baseColorIndex[series] = parse(f[4]);
                graph.seriesLabels[series] = f[5];
                // Recounted over all 48 series, so a series sent with colour index 0 is not
                // counted in lineCount.
                graph.lineCount = 0;
                for (int i = 0; i < graph.colorIndex.length; i++)
                    if (graph.colorIndex[i] != 0)
                        graph.lineCount++;
                graph.pointIndex = points.length;
            }
            else if (cmd.equals("graphPoint"))
            {
                BottomGraph graph = dataSource.bottomGraphs[parse(f[1])];
                graph.pointIndex = parse(f[2]);
                if (graph.popupWindow != null)
                    ((InfoDialog) graph.popupWindow).setRow(graph.pointIndex - 1);
            }
        }
        catch (Exception e)
        {
            System.out.println("Cannot execute " + line + ": " + e);
        }
    }

    /**
     * Null for any other source, and callers then ignore it.
     */
    static ImageOverlay markerOf(Object c)
    {
        if (c instanceof CustomButton)
            return ((CustomButton) c).marker;
        if (c instanceof ChartPanel)
            return ((ChartPanel) c).marker;
        return null;
    }

    /**
     * A button without a marker reports its click.
     */
    public void actionPerformed(ActionEvent e)
    {
        CustomButton b = (CustomButton) e.getSource();
        // Buttons with a marker report clicks through mousePressed, which adds the item index.
        if (b.marker == null)
            sendCommand("CLICK:IDN=" + b.model.id, 0, true);
    }

    /**
     * A press on a control with a marker reports the item under the pointer.
     */
    public void mousePressed(MouseEvent e)
    {
        ImageOverlay marker = markerOf(e.getSource());
        if (marker == null)
            return;
        int i = marker.hitTest(e.getX(), e.getY());
        // -1 means no item lies under the pointer.
        if (i == -1)
            return;
        marker.select(i);
        // The region select marked is painted now, before the reply repaints the whole control.
        RepaintManager.currentManager(marker.control).paintDirtyRegions();
        sendCommand("CLICK:IDN=" + marker.id + ":LND=" + i, 0, true);
    }

    /**
     * Enter in a text pane stores the text and reports it, each ':' written @semicolon@.
     */
    public void keyPressed(KeyEvent e)
    {
        if ((e.getKeyCode() != KeyEvent.VK_ENTER) || !(e.getSource() instanceof LineTextArea))
            return;
        // Consuming the press stops the text area's key bindings, so Enter does not insert a
        // newline.
        e.consume();
        TextScrollPane pane = ((LineTextArea) e.getSource()).owner;
        pane.model.text = pane.textArea.getText();
        pane.modified = true;
        // ':' separates the command's fields; for example "a:b" is sent as "a@semicolon@b".
        sendCommand("DCLICK:IDN=" + pane.model.id + ":DSC=" + pane.model.text.replaceAll(":", "@semicolon@"), 0, true);
    }

    public void focusGained(FocusEvent e)
    {
        setFocused(e, true);
    }

    public void focusLost(FocusEvent e)
    {
        setFocused(e, false);
    }

    void setFocused(FocusEvent e, boolean focused)
    {
        // Only CustomButton tracks focus; the repaint shows the change at once.
        if (e.getSource() instanceof CustomButton)
        {
            ((CustomButton) e.getSource()).focused = focused;
            ((CustomButton) e.getSource()).repaint();
        }
    }

    /**
     * These listener methods are required by the interfaces and do nothing.
     */
    public void mouseReleased(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {}

    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}
}
