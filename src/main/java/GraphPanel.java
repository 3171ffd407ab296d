import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.JPanel;

/**
 * Shows an image rendered by the server for a GlPlotView. Presses send CLICK commands, and drags
 * ask for a new image.
 */
class GraphPanel extends JPanel implements MouseListener, MouseMotionListener
{
	GlPlotView graph;
	/**
	 * Set when an image request starts and cleared in paintComponent, or when the request fails.
	 * Drag events that arrive before the new image is painted are dropped.
	 */
	boolean drawing;
	static int imageCounter = 0;

	public GraphPanel(GlPlotView graph)
	{
		this.drawing = false;
		this.graph = graph;

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public void paintComponent(Graphics graphics)
	{
		if (this.graph.snapshot == null)
			return;

		graphics.drawImage(this.graph.snapshot, 0, 0, this.graph.width, this.graph.height, this.graph.sheet);

		this.drawing = false;
	}

	public void loadImage(int x, int y, int mode)
	{
		if (this.drawing)
		{
			return;
		}

		this.drawing = true;

		// (0,0) means a full-size request at the graph's own width and height, in mode 0.
		if (x == 0 && y == 0)
		{
			x = this.graph.width;
			y = this.graph.height;
			mode = 0;
		}

		int panelId = this.graph.sheet.mainPanel.id;
		int mainPanelId = devwin.mainWindow.mainPanel.id;

		// The same random number goes into the path and after the '#', so the URL changes from one
		// request to the next.
		int random = devwin.taskQueue.random.nextInt();
		String baseUrl = this.graph.sheet.server.protocol + "://" + this.graph.sheet.host;

		// IPv6 literal hosts need brackets
		if (this.graph.sheet.host.indexOf(':') != -1)
		{
			baseUrl = "http://[" + this.graph.sheet.host + "]";
		}

		// Shape:
		// <base>:<port>/<random>LOADGIF:BMP=3dimage.gif:PRT=<panel>:MPR=<main>:IDN=<window>::YCO=<y>:XCO=<x>:LND=<mode>:#<random>:
		String urlStr = baseUrl + ":" + this.graph.sheet.server.port + "/" + random + "LOADGIF" + ":BMP=" + "3dimage.gif" + ":PRT=" + panelId + ":MPR=" + mainPanelId + ":IDN=" + this.graph.windowId + ":" + ":YCO=" + y + ":XCO=" + x + ":LND=" + mode + ":" + "#" + random + ":";

		URL url = null;
		try {
			url = new URL(urlStr);

			// On any exception the old snapshot stays, the URL is printed, no repaint is requested
			// and the next drag may ask again.
			this.graph.snapshot = devwin.taskQueue.fetchImage(url);
		}catch(Exception e) {
			System.out.println("problemd gettingr URL: " + urlStr + " " + e.getMessage());
			this.drawing = false;
			return;
		}

		this.repaint();
	}

	public void mousePressed(MouseEvent event)
	{
		// Remembered so drags can tell the buttons apart; reset to -1 on release.
		this.graph.buttonPressed = event.getButton();

		Point point = event.getPoint();

		String msg = "CLICK:IDN=" + this.graph.windowId + ":XCO=" + point.x + ":YCO=" + point.y + ":LND=" + 2 + ":DSC=" + "MYGRAPH3D" + ":";

		this.graph.sheet.sendCommand(msg, 0, true);
	}

	public void mouseReleased(MouseEvent event)
	{
		this.graph.buttonPressed = -1;
	}

	public void mouseDragged(MouseEvent event)
	{
		Point point = event.getPoint();
		int mode;

		// Button 3 or dragMode 1 gives mode 4. Otherwise button 2 or dragMode 2 gives mode 5.
		// Anything else gives mode 3.
		if (this.graph.buttonPressed != MouseEvent.BUTTON3 && this.graph.dragMode != 1)
		{
			if (this.graph.buttonPressed != MouseEvent.BUTTON2 && this.graph.dragMode != 2)
			{
				mode = 3;
			}
			else
			{
				mode = 5;
			}
		}
		else
		{
			mode = 4;
		}

		this.loadImage(point.x, point.y, mode);
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mouseMoved(MouseEvent event)
	{
	}
}
