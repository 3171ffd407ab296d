/*
 * Base AWT frame for graph windows. The constructor derives minimum and maximum sizes from the
 * screen and a fixed height-to-width ratio, and GraphLayout later reads those fields to resize the
 * frame. Display goes through showWindow: layoutWindow first imposes a fixed size while ready is
 * false, and only then is ready set true so user resizes take effect. Presses and releases arrive
 * from both the listener methods and the older AWT event methods and reach the onPress and
 * onRelease hooks, which do nothing here. closeGraph clears this window's slot in the shared
 * DataSource, notifies the session and disposes the frame.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class GraphFrame extends Frame implements ComponentListener, MouseListener, WindowListener
{
	public static final int MARGIN_TOP = 48;
	public static final int MARGIN_LEFT = 40;
	public static final int PANEL_MIN_SIZE = 40;
	public static final int TICK_SIZE = 24;
	public static final int LABEL_WIDTH = 60;
	public static final int MARGIN_BOTTOM = 48;
	public static final int BORDER_WIDTH = 5;
	public static final int PADDING = 6;
	public static final int FONT_SIZE = 11;
	public static final String DIALOG_INPUT_NAME = "DialogInput";
	public static final int MAX_WIDTH = 300;
	public static final int DEFAULT_SPACING = 20;
	public static final int SMALL_GAP = 5;
	public static final int GAP = 5;
	public static final int LINE_WIDTH = 3;
	public static final double HALF_PI = 1.57079632675;
	public static final double QUARTER_PI = 0.785398163375;
	public static final double PI = 3.1415926535;
	public static final double ANGLE_STEP = 0.785398163375;
	public static final double ANGLE_STEP_2 = 0.785398163375;
	public static final double EIGHTH_PI = 0.3926990816875;
	public static final double SCALE_BASE = 0.48;
	public static final double SCALE_FACTOR = 0.8;
	public static final double SCALE_LIMIT = 0.95;
	public static final double SCALE_MIN = 0.82;
	public static final double EPSILON_SMALL = 0.02;
	public static final double STEP_SMALL = 0.1;
	public static final double STEP_MEDIUM = 0.1;
	public static final double STEP_TINY = 0.025;
	public static final double DAMPING = 0.875;
	public static final double THRESHOLD = 0.015;

	public String graphTitle;
	public String xAxisLabel;
	public String yAxisLabel;
	public String fontName;

	public DataSource dataSource;
	public Tooltip tooltip = null;
	public BaseDialog popupWindow = null;
	public Component leftComponent = null;
	public Component rightComponent = null;
	public Insets customInsets = null;

	public ButtonController session;

	public int fixedWidth;
	public int fixedHeight;
	public int nodeId;
	/**
	 * Inner drawing size without insets; GraphLayout adds the insets back when it resizes the
	 * frame and derives contentHeight from contentWidth through scaleRatio.
	 */
	public int contentWidth;
	public int contentHeight;
	/**
	 * False while layoutWindow imposes fixedWidth and fixedHeight; GraphLayout follows the user's
	 * own resizing only after showWindow sets it true.
	 */
	public boolean ready;
	public double marginRatio;
	/**
	 * Height-to-width ratio of the content area, computed once in the constructor and used for
	 * every later size.
	 */
	public double scaleRatio;
	public int innerMinWidth;
	public int innerMinHeight;
	public int minWidth;
	public int minHeight;
	public int innerMaxWidth;
	public int innerMaxHeight;
	public int maxWidth;
	public int maxHeight;
	public int spareScreenWidth;
	public int originOffset;
	public int selectionIndex;
	public int hoverIndex;
	public int currentCell;
	public String type;
	/**
	 * Zero makes insets() return the frame's own insets; any other value returns customInsets,
	 * which must then be non-null because every inset helper below dereferences it.
	 */
	public int insetsMode;

	public int slotCount;
	double padX;
	double padY;
	double zoomX;
	double tickSpacing;
	double offsetDelta;
	boolean dirty;
	int gridRows;
	int gridCols;
	int cursorIndex;
	int minGraphWidth;
	int minGraphHeight;
	int dragMode;
	int lastIndex;
	int pendingCount;
	double baseScale;
	double originX;
	double mouseMode;
	double originY;
	int frameCount;
	public int pointIndex;

	/**
	 * Static, so only the first window shown in the process gets the splash.
	 */
	static boolean splashShown = false;

	public GraphFrame(ButtonController ctrl, DataSource dataSource, String type)
	{
		super("TGraph");
		this.session = ctrl;
		this.dataSource = dataSource;
		this.type = type;

		setLayout(new GraphLayout());

		Dimension scrSize = getToolkit().getScreenSize();
		int screenWidth = scrSize.width;
		int screenHeight = scrSize.height;

		// With this margin the ratio is (0.48 × (1 + sin 45°) + 0.04) / (2 × 0.5) ≈ 0.859, so the
		// content is about 86% as tall as it is wide.
		this.marginRatio = 0.020000000000000018;
		this.scaleRatio = (SCALE_BASE * (1 + Math.sin(QUARTER_PI)) + 2 * this.marginRatio) / (2 * (SCALE_BASE + this.marginRatio));
		// Example on a 1920 × 1080 screen with zero insets: minWidth 640 gives minHeight 550,
		// maxHeight 1080 gives maxWidth 1256, and spareScreenWidth is then 664.
		this.minWidth = screenWidth / 3;
		this.innerMinWidth = fromContentX(this.minWidth);
		this.innerMinHeight = (int)(this.innerMinWidth * this.scaleRatio);
		this.minHeight = toContentY(this.innerMinHeight);
		this.maxHeight = screenHeight;
		this.innerMaxHeight = fromContentY(this.maxHeight);
		this.innerMaxWidth = (int)(this.innerMaxHeight / this.scaleRatio);
		this.maxWidth = toContentX(this.innerMaxWidth);
		this.spareScreenWidth = screenWidth - this.maxWidth;
		this.originOffset = 0;

		addComponentListener(this);
		addMouseListener(this);
		addWindowListener(this);
	}

	public void componentHidden(ComponentEvent event)
	{
	}

	public void componentMoved(ComponentEvent event)
	{
	}

	public void componentResized(ComponentEvent event)
	{
		repaint();
	}

	public void componentShown(ComponentEvent event)
	{
	}

	/**
	 * Sets the first content size to half the screen width, with the height from the ratio, and
	 * docks the frame at the top right; for a 1920-wide screen that is 960 × 825 at x 960. Because
	 * ready is false, the layout() call makes GraphLayout apply fixedWidth and fixedHeight.
	 */
	public void layoutWindow()
	{
		int screenWidth = this.getToolkit().getScreenSize().width;

		this.contentWidth = screenWidth / 2;
		this.contentHeight = (int)(this.contentWidth * this.scaleRatio);
		this.fixedWidth = this.contentWidth;
		this.fixedHeight = this.contentHeight;
		this.ready = false;

		this.move(screenWidth - this.fixedWidth, 0);
		this.layout();
	}

	/**
	 * The splash stays up only while layoutWindow and setVisible run. ready is set last, so any
	 * layout triggered while showing still uses the fixed size.
	 */
	public void showWindow(String message)
	{
		SplashWindow splash = null;

		if (!splashShown)
		{
			splash = new SplashWindow("Wait, initializing graphs...");
			splashShown = true;
		}

		layoutWindow();
		setVisible(true);

		if (splash != null)
		{
			splash.setVisible(false);
			splash.dispose();
		}

		toFront();
		this.ready = true;
	}

	/**
	 * Overrides the older AWT insets(), which GraphLayout and the coordinate helpers below call.
	 */
	public Insets insets()
	{
		if (this.insetsMode == 0)
		{
			return super.insets();
		}
		else
		{
			return this.customInsets;
		}
	}

	/**
	 * addLeftInset and toContentX compute the same sum and turn a content-area position into a
	 * frame position, and the fromContent methods undo it; a left inset of 8 turns content x 10
	 * into frame x 18.
	 */
	public int addLeftInset(int x)
	{
		return this.insets().left + x;
	}

	public int addTopInset(int y)
	{
		return this.insets().top + y;
	}

	public int toContentX(int x)
	{
		return x + this.insets().left;
	}

	public int toContentY(int y)
	{
		return y + this.insets().top;
	}

	public int fromContentX(int x)
	{
		return x - this.insets().left;
	}

	public int fromContentY(int y)
	{
		return y - this.insets().top;
	}

	/**
	 * Empty hooks for subclasses: GraphLayout calls onLayoutDone after it resizes the frame, and
	 * the mouse methods below call onPress and onRelease with the position.
	 */
	public void onLayoutDone() {}

	public void onPress(IntPair point) {}

	public void onRelease(IntPair point) {}

	public void paintOverlay(Graphics graphics) {}

	public void onMouseDownEvent(MouseEvent event) {}

	public void onMouseUpEvent(MouseEvent event) {}

	/**
	 * The position is the one the event reports, relative to the frame including its insets.
	 */
	public void mousePressed(MouseEvent event)
	{
		onPress(new IntPair(event.getX(), event.getY()));
	}

	public void mouseReleased(MouseEvent event)
	{
		onRelease(new IntPair(event.getX(), event.getY()));
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	/**
	 * Unless the window's type is "TSP", focus makes this window's nodeId the DataSource cursor;
	 * type must be non-null.
	 */
	public void onFocusGained(FocusEvent event)
	{
		if (!this.type.equals("TSP"))
		{
			this.dataSource.cursor = this.nodeId;
		}
	}

	public void onFocusLost(FocusEvent event) {}

	public void windowClosing(WindowEvent event)
	{
		closeGraph();
	}

	public void windowActivated(WindowEvent event) {}

	public void windowClosed(WindowEvent event) {}

	public void windowDeactivated(WindowEvent event) {}

	public void windowDeiconified(WindowEvent event) {}

	public void windowIconified(WindowEvent event) {}

	public void windowOpened(WindowEvent event) {}

	/**
	 * Returning true marks the event handled, and every move resets the cursor to the default
	 * arrow.
	 */
	public boolean mouseMove(Event event, int x, int y)
	{
		this.setCursor(Frame.DEFAULT_CURSOR);

		return true;
	}

	public boolean mouseDown(Event event, int x, int y)
	{
		onPress(new IntPair(x, y));

		return true;
	}

	public boolean mouseUp(Event event, int x, int y)
	{
		onRelease(new IntPair(x, y));

		return true;
	}

	/**
	 * Same cursor update as onFocusGained, reached through the older AWT focus event, then the
	 * default handling.
	 */
	public boolean gotFocus(Event event, Object arg)
	{
		if (!this.type.equals("TSP"))
		{
			this.dataSource.cursor = this.nodeId;
		}

		return super.gotFocus(event, arg);
	}

	/**
	 * Draws a one-pixel sunken frame just outside rect, dark gray on the left and top and white on
	 * the right and bottom, shifted by the insets; rect (10,10,50,20) gives lines spanning (9,9)
	 * to (61,31).
	 */
	public void drawBevel(Graphics graphics, Rectangle rect)
	{
		Rectangle bevel = new Rectangle(rect.x, rect.y, rect.width, rect.height);

		bevel.reshape(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);

		graphics.setColor(Color.darkGray);
		graphics.drawLine(addLeftInset(bevel.x), addTopInset(bevel.y + bevel.height - 1), addLeftInset(bevel.x), addTopInset(bevel.y));
		graphics.drawLine(addLeftInset(bevel.x), addTopInset(bevel.y), addLeftInset(bevel.x + bevel.width), addTopInset(bevel.y));

		graphics.setColor(Color.white);
		graphics.drawLine(addLeftInset(bevel.x + bevel.width), addTopInset(bevel.y), addLeftInset(bevel.x + bevel.width), addTopInset(bevel.y + bevel.height));
		graphics.drawLine(addLeftInset(bevel.x + bevel.width), addTopInset(bevel.y + bevel.height), addLeftInset(bevel.x), addTopInset(bevel.y + bevel.height));
	}

	/**
	 * Alignment -1 puts the text at the top left of rect, 0 centers it both ways and 1
	 * right-aligns it at the top; any other value leaves it at content origin (0,0). The font's
	 * point size is used as the text height and is added because drawString takes the baseline.
	 * Example: rect x 0, width 100, text width 40, align 0 gives textX 30.
	 */
	public void drawAlignedText(Graphics graphics, Rectangle rect, String text, int align)
	{
		double width = graphics.getFontMetrics().stringWidth(text);
		double height = graphics.getFontMetrics().getFont().getSize();
		double textX = 0.0;
		double textY = 0.0;
		double spareWidth = rect.width - width;
		double spareHeight = rect.height - height;

		switch (align)
		{
			case -1:
				textX = rect.x;
				textY = rect.y;
				break;
			case 0:
				textX = rect.x + spareWidth / 2;
				textY = rect.y + spareHeight / 2;
				break;
			case 1:
				textX = rect.x + spareWidth;
				textY = rect.y;
				break;
		}

		graphics.drawString(text, this.addLeftInset((int)textX), this.addTopInset((int)(textY + height)));
	}

	/**
	 * Closes any tooltip and popup, clears this window's slot in the DataSource array for its
	 * subclass, and sends CLICK with a fixed IDN per subclass and nodeId as LND. A frame of none
	 * of the three subclasses sends IDN 0 and clears no slot. nodeId must be a valid index into
	 * the matching array.
	 */
	public void closeGraph()
	{
		if (this.tooltip != null)
		{
			this.tooltip.close();
			this.tooltip = null;
		}

		if (this.popupWindow != null)
		{
			this.popupWindow.setVisible(false);
			this.popupWindow.dispose();
			this.popupWindow = null;
		}

		int closedIdn = 0;

		if (this instanceof TopGraph)
		{
			closedIdn = 32766;
			this.dataSource.topGraphs[this.nodeId] = null;
		}
		else if (this instanceof BottomGraph)
		{
			closedIdn = 32767;
			this.dataSource.bottomGraphs[this.nodeId] = null;
		}
		else if (this instanceof SideGraph)
		{
			closedIdn = 32765;
			this.dataSource.sideGraphs[this.nodeId] = null;
		}

		String msg = "CLICK:IDN=" + closedIdn + ":LND=" + this.nodeId;
		this.session.sendCommand(msg, 0, false);

		this.hide();
		this.dispose();
	}

	/**
	 * Truncates toward zero at three decimals through a long cast: 2.71828 gives 2.718 and -1.2349
	 * gives -1.234.
	 */
	public double roundToMillis(double value)
	{
		double result = value * 1000;
		result = (long)result;
		result /= 1000;

		return result;
	}
}
