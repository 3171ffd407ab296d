/*
 * Shows a 3D plot inside a sheet slot and loads its geometry from the sheet's server. The
 * constructor tries rendering backends in order: a NEWT GLWindow wrapped in a NewtCanvasAWT inside
 * a GlContainer, then a GLJPanel, then a GraphPanel. Whichever succeeds becomes canvas and is
 * placed in the sheet slot. GLRenderer receives the GL callbacks and does the view math, while
 * this class holds the view state (translation, zoom, pan, value range) that resetView clears.
 * loadMeshes parses a binary stream of vertex records into VertexBatch objects and swaps them into
 * meshes, and repaintNow routes each redraw to the active backend.
 */
import com.jogamp.common.nio.Buffers;
import com.jogamp.newt.awt.NewtCanvasAWT;
import com.jogamp.newt.opengl.GLWindow;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JComponent;

class GlPlotView implements MouseListener,MouseMotionListener,Printable
{
    /**
     * When 1, both GL attempts in the constructor throw at once, so the view always ends up on
     * GraphPanel; any other value lets the GL backends be tried.
     */
    static int FORCE_SERVER=0;

    byte scaleMode,rotateMode;
    byte coordMode=0;
    byte fitMode=0;
    Vector children=null;
    String title=null,caption=null;
    double angleX,angleY;
    int textureId=-1;
    static String AXIS_NAMES[] = {"X-axis","Y-axis","Y2-axis"};
    File dataFile=null;
    File outputFile=null;

    int axisIndex;
    String sourceUrl;
    String axisLabels[] = new String[3];
    AxisData axes[] = new AxisData[3];
    String axisUnits[] = new String[3];
    String sheetName = null;
    ButtonController sheet = null;
    /**
     * Starts as the passed-in component, which the constructor only reads for its size, then is
     * replaced by the backend component actually placed in the sheet.
     */
    Component canvas = null;
    Image snapshot = null;
    int windowId = 0;
    Rectangle bounds = null;
    int width,height;

    /**
     * Receives GL callbacks from either GL backend and does the rotate, pan and zoom work
     * requested by mouseDragged.
     */
    GLRenderer renderer=null;
    GLWindow glWindow=null;
    NewtCanvasAWT newtCanvas=null;
    
    GlContainer glHolder=null;
    GLJPanel glPanel=null;

    Point dragStart = new Point(-1,-1);
    Point dragEnd = new Point(-1,-1);
    /**
     * -1 between presses; mousePressed sets it to the AWT button number so mouseDragged can pick
     * the gesture.
     */
    int buttonPressed = -1;
    /**
     * Held by reference exactly as passed to setViewParams, so the caller and this view share the
     * same array.
     */
    float viewParams[];
    int viewIndex;

    Vector pendingItems = new Vector(12,10);
    /**
     * VertexBatch list drawn for the plot; loadMeshes replaces it when its stream ends, and
     * resetView frees each batch's GL buffers before emptying it.
     */
    Vector meshes = new Vector(100,100);
    float translation[] = new float[3];
    float offset[] = new float[3];
    /**
     * Chooses the drag gesture when neither the right nor the middle button is held: 1 zooms, 2
     * pans, anything else rotates.
     */
    int dragMode = 0;
    String statusText = null;
    /**
     * Range that loadMeshes maps onto -1..1 on every axis; resetView sets both ends to 0.
     */
    float minValue,maxValue;

    /**
     * View state that resetView puts back to zoom 2, pan 0,0 and zoomScale 1.
     */
    float zoom,panX,panY,zoomScale;

    public GlPlotView( int widgetId, ButtonController sheet,
        JComponent component,int index,float view[], int viewIndex )
    {
        ButtonModel model;
        this.sheet = sheet;
        windowId = widgetId;
        canvas = component;
        setViewParams( view, viewIndex );

        bounds = canvas.getBounds();
        // Rebased to the origin, so bounds keeps only the slot's size; width and height are what
        // the NEWT holder is later sized to.
        bounds = new Rectangle(0,0,bounds.width,bounds.height);

        width = bounds.width;
        height = bounds.height;
        SheetUtil.prepare(this.sheet);
        model = (ButtonModel) this.sheet.definition.buttons.elementAt(index);
        try
        {
            GLProfile profile=GLProfile.get(GLProfile.GL2ES2);
            GLCapabilities caps=new GLCapabilities(profile);
            if (FORCE_SERVER != 1)
            {
            // On Mac and Windows the NEWT path is abandoned by throwing, which lands in the
            // GLJPanel fallback below.
            if ( devwin.isMac)
            {
                throw new Exception("Mac OS: so use GLJPanel");
            }
            if (devwin.isWindows)
            {
                throw new Exception("windows: so use GLJPanel");
            }
            glWindow=GLWindow.create(caps);
            
            newtCanvas=new NewtCanvasAWT(glWindow);
            renderer=new GLRenderer(this);
            // In this path the renderer, not this class, listens for mouse events on the NEWT
            // window.
            glWindow.addGLEventListener(renderer);
            glWindow.addMouseListener(renderer);
            // The NEWT canvas sits in a null-layout GlContainer sized to the slot, and that holder
            // is what the sheet places.
            glHolder=new GlContainer(this);
            glHolder.setLayout(null);
            newtCanvas=new NewtCanvasAWT(glWindow);
            glHolder.add(newtCanvas);
            glHolder.setSize(width,height);
            this.canvas=glHolder;
            // The slot's old component is removed before the new one is placed, then the sheet is
            // laid out and packed before the first display call.
            sheet.clearSlot( index );
            sheet.placeComponent(this.canvas,index);
            sheet.doLayout();
            sheet.pack();
            glWindow.display();
            }
            else
            {
                throw new Exception("Server 3d generation enforced");
            }
        }
        catch (Exception | LinkageError e)
        {
            // LinkageError is caught along with Exception because a missing or broken JOGL native
            // library surfaces as an error rather than an exception; either kind moves on to the
            // GLJPanel attempt.
            System.out.println("*************** GLWindow did not : trying GLJPanel: " + e.getMessage());
            // fall back to a GLJPanel without NEWT
            try
            {
            if (FORCE_SERVER != 1)
            {
            GLProfile profile=GLProfile.get(GLProfile.GL2ES2);
            GLCapabilities caps=new GLCapabilities(profile);
            glPanel = new GLJPanel(caps);
            renderer = new GLRenderer( this );
            // Here this class is the mouse listener, so its own press, release and drag methods
            // drive the renderer.
            glPanel.addGLEventListener(renderer);
            glPanel.addMouseListener(this);
            glPanel.addMouseMotionListener(this);
            this.canvas = glPanel;
            sheet.clearSlot(index);
            sheet.placeComponent(canvas,index);
            sheet.doLayout();
            sheet.pack();
            // Repaints the sheet at once and lays out its main panel again after the swap.
            sheet.update(sheet.getGraphics());
            sheet.mainPanel.doLayout();
            }
            else
            {
                throw new Exception("Server 3d generation enforced");
            }
            }
            catch (Exception | LinkageError e2)
            {
                // Last resort, also reached directly when FORCE_SERVER is 1: a GraphPanel becomes
                // canvas, and repaintNow will call its loadImage instead of any GL method.
                System.out.println("JOGL failed or server3d enforced: using server based 3d rendering " + e2.getMessage());
                this.canvas = new GraphPanel( this );
                sheet.clearSlot(index);
                sheet.placeComponent(canvas,index);
                sheet.doLayout();
                sheet.pack();
                sheet.update(sheet.getGraphics());
            }
        }
        // In embedded mode the new component's size is pushed to enclosing sheets, in one of two
        // cases below.
        if (devwin.embeddedMode)
        { /* try to make it fit nicely */
            ButtonController prevSheet = this.sheet;
            TaskQueue queue = null;
            // Walks up parent links to the nearest sheet that owns a task queue; queue stays null
            // if none does.
            while (prevSheet!=null)
            {
                queue=prevSheet.taskQueue;
                if (queue!=null)
                    break;
                prevSheet=prevSheet.parent;
            }
            if (queue!=null)
            {
                if ((queue.frame!=null)&&(queue.owner!=null))
                {
                    // Case one: the queue has a frame and an owner, and that owner has no queue of
                    // its own and is not embedded. Its resize listener is fired by hand, it is
                    // laid out and packed, and the constructor returns without reaching case two.
                    if (queue.owner.taskQueue==null)
                    {
                        if (queue.owner.embedded==0)
                        {
                            System.out.println("fixingAUU size of embedded sheet..") ;
                            queue.owner.mainPanel.resizeListener.componentResized(null);
                            // Only the NEWT canvas is hidden and shown again; a GLJPanel or
                            // GraphPanel skips this step.
                            if (newtCanvas!=null)
                            {
                                newtCanvas.setVisible(false);
                                newtCanvas.setVisible(true);
                            }
                            queue.owner.mainPanel.doLayout();
                            queue.owner.pack();
                            return;
                        }
                    }
                }
            }
            // Case two: if this sheet is itself embedded, the same resize, layout and pack are
            // applied to its direct parent.
            prevSheet=this.sheet;
            if (prevSheet.embedded!=0)
            {
                 ButtonController p = prevSheet.parent;
                 System.out.println("3d fixingAUU size of panel..") ;
                 p.mainPanel.resizeListener.componentResized(null);
                 if (newtCanvas!=null)
                 {
                     newtCanvas.setVisible(false);
                     newtCanvas.setVisible(true);
                 }
                 p.mainPanel.doLayout();
                 p.pack();
            }                 
        }
    }

    public void setViewParams( float p[], int viewIndex )
    {
        this.viewIndex = viewIndex;
        viewParams = p;
    }

    /**
     * Deletes each batch's GPU buffers through the GL context that batch last drew with, empties
     * meshes and restores the default view values.
     */
    public void resetView()
    {
        if (meshes != null)
        {
            for(int i=0;i<meshes.size();i++)
            {
                VertexBatch vb=(VertexBatch) meshes.elementAt(i);
                vb.deleteBuffers( vb.glContext.getGL2());
            }
            meshes.setSize(0);
        }
        translation[0]=translation[1]=translation[2]=0;
        offset[0]=offset[1]=offset[2]=0;
        statusText=null;
        minValue=0;
        maxValue=0;
        zoom=2.0f;
        zoomScale=1.0f;
        panX=panY=0;
    }

    public void onAttach()
    {
    }

    /**
     * Both redraw and repaintRegion end in repaintNow with zero view width and offsets, and
     * repaintNow does not read the rectangle.
     */
    public void redraw()
    {
        repaintRegion( null );
    }

    public void repaintRegion( Rectangle rect )
    {
        repaintNow( rect, 0, 0, 0 );
    }

    /**
     * Dispatches by backend. GraphPanel reloads its image for the given view width and offsets, a
     * GLJPanel gets a Swing repaint, and the NEWT path repaints the AWT canvas when embedded and
     * otherwise calls GLWindow.display.
     */
    public void repaintNow( Rectangle rect, int vieww, int viewXOff, int viewYOff )
    {           
        if (canvas instanceof GraphPanel)
        {
            GraphPanel panel = (GraphPanel) canvas;
            panel.loadImage( vieww, viewXOff, viewYOff);
        }
        else
        {
            if (glPanel!=null)
            {
                glPanel.repaint();
            }
            else
            {
                if (devwin.embeddedMode)
                {
                    newtCanvas.repaint();
                }
                else
                {    
                    glWindow.display();
                }
            }
        }
    }

    /**
     * Looks for an existing task for this texture in the global queue first. On a hit, textureId
     * holds its id and nothing else happens. On a miss, textureId is -1, a FetchTask carrying this
     * view is queued, and the queue is resumed to run it.
     */
    public void requestTexture()
    {
        textureId = devwin.taskQueue.find("BMP_SYSV","local");
        if (textureId != -1)
            return;

        devwin.taskQueue.pending.add( new FetchTask(
        "BMP_SYSV",windowId , this.sheet,null,null,0,0, "local",null,null,null,this));

        devwin.taskQueue.resume();
    }

    public int print(Graphics g,PageFormat ff,int pagen)
        throws PrinterException
    {
        return Printable.PAGE_EXISTS;
    }

    /**
     * Hands the press position to the renderer before any drag and records the button for
     * mouseDragged.
     */
    public void mousePressed(MouseEvent event)
    {
        Point point = event.getPoint();
        renderer.updatePointer( point.x, point.y );
        buttonPressed = event.getButton();

    }

    /**
     * Puts the drag points and the button back to their -1 idle values.
     */
    public void mouseReleased(MouseEvent event)
    {
         dragStart.setLocation(-1,-1);
         dragEnd.setLocation(-1,-1);
         buttonPressed = -1;
    }

    public void mouseDragged(MouseEvent event)
    {
        Point point = event.getPoint();
        // right button or mode 1 zooms, middle button or mode 2 pans, otherwise rotate
        if (buttonPressed != MouseEvent.BUTTON3 && dragMode != 1)
        {
            // For example, a left-button drag with dragMode 0 reaches rotateView, while the same
            // drag with dragMode 2 reaches panView.
            if (buttonPressed != MouseEvent.BUTTON2 && dragMode != 2)
                renderer.rotateView(point.x, point.y);
            else
                renderer.panView(point.x, point.y);
        }
        else
        {
            renderer.zoomView(point.x, point.y);
        }
        // Only the GLJPanel path repaints here, since in the NEWT path the renderer is the mouse
        // listener.
        if(glPanel!=null)
        {
            glPanel.repaint();
        }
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

    /**
     * Fetches the plot geometry from the sheet's server and replaces meshes with it. The stream is
     * a series of records, each a 24-byte little-endian header (int buffer id, int vertex count,
     * int slot, then three float colour components) followed by vertex count times three
     * little-endian floats for x, y and z.
     */
    void loadMeshes()
    {
        int panelId = sheet.mainPanel.id;
        int targetId = devwin.mainWindow.mainPanel.id;
        int random = devwin.taskQueue.random.nextInt();
        // A host containing ':' is treated as an IPv6 literal: it is wrapped in brackets and the
        // scheme becomes plain http, while other hosts keep the server's protocol.
        String target = sheet.server.protocol + "://" + sheet.host;
        if (sheet.host.indexOf(':') !=-1)
            target = "http://["+sheet.host +"]";
        // The same random number goes at the start of the path and after '#', so repeated requests
        // use differing URLs.
        String requestText=target+":" + sheet.server.port + "/"
            + random + "LOADGIF" +
            ":BMP=" + "3dimage.gif"   +
            ":PRT="  + panelId +
            ":MPR="  + targetId +
            ":IDN="  + windowId +
            ":"
            + ":YCO=" + 0 +
            ":XCO=" + 0 +
            ":LND=999:" + "#" + random + ":";
            
         int bufferId=0;
         int primType=0;
         int vertexCount=0;

         // Alpha is fixed at 1; only red, green and blue come from each record.
         float rgb[]=new float[4];
         rgb[3]=1;
         VertexBatch prevBatch=null;
         VertexBatch currentBatch=null;
         // New batches collect here and replace meshes only when the stream ends without an
         // exception.
         Vector batches=new Vector(100,100);
         try
         {
            InputStream in=(new URL( requestText )).
                openStream();
            BufferedInputStream stream = new BufferedInputStream(in);
            while (true)
            {

                // A fresh 24-byte header buffer is made per record, and the byte order has to be
                // set before the getInt and getFloat calls read it.
                ByteBuffer buffer=ByteBuffer.allocate(6*4);
                buffer.order( ByteOrder.LITTLE_ENDIAN);
                int bytesLeft=buffer.capacity();
                int offset=0;
                int dataRead=0;
                // read may return fewer bytes than asked for, so it loops until the buffer is full
                // or the stream ends.
                while ( (dataRead=stream.read(buffer.array(),offset,bytesLeft)) >=0 )
                {
                    offset+=dataRead;
                    bytesLeft-=dataRead;
                    if (bytesLeft==0)
                        break;
                }
                // End of stream, even partway through a header, ends parsing normally and keeps
                // the batches built so far.
                if (dataRead==-1)
                   break;
                bufferId=buffer.getInt();
                vertexCount = buffer.getInt();
                primType = buffer.getInt();
                // The slot indexes VertexBatch's seven-element arrays, and the count limit keeps
                // 12 * count inside int range for the body size below.
                if (primType < 0 || primType >= VertexBatch.SLOT_COUNT)
                    throw new IOException("invalid primitive type: " + primType);
                if (vertexCount < 0 || vertexCount > Integer.MAX_VALUE / 12)
                    throw new IOException("invalid vertex count: " + vertexCount);
                // Consecutive records with the same buffer id share one batch, and the first
                // record or a different id starts a new one. An id that appears again after
                // another id gets a separate batch.
                if ((prevBatch==null) || (prevBatch.bufferId!=bufferId))
                {
                    currentBatch = new VertexBatch(bufferId);
                    prevBatch=currentBatch;
                    batches.add(currentBatch);
                }
                rgb[0]=buffer.getFloat();
                rgb[1]=buffer.getFloat();
                rgb[2]=buffer.getFloat();
                // Three 4-byte floats per vertex; for example, 100 vertices give 3 * 100 * 4 =
                // 1200 bytes.
                int size = 3 * vertexCount * 4;
                buffer = ByteBuffer.allocate(size);
                buffer.order( ByteOrder.LITTLE_ENDIAN);
                bytesLeft = buffer.capacity();
                offset = 0;
                dataRead = 0;
                while ( (dataRead=stream.read(buffer.array(),offset,bytesLeft)) >=0 )
                {
                    offset+=dataRead;
                    bytesLeft-=dataRead;
                    if (bytesLeft == 0)
                        break;
                }
                // A body cut short by end of stream stops parsing, and that record is not stored
                // in the current batch.
                if (dataRead==-1)
                {
                   break;
                }
                // If this batch already filled the same slot, the new record replaces it rather
                // than appending.
                currentBatch.counts[primType] = vertexCount;
                float px,py,pz;
                float[] vertexData=currentBatch.positions[primType]=new float[vertexCount*3];
                int[] indexData= currentBatch.indices[primType] =          new int[vertexCount];
                float[] colorData=currentBatch.colors[primType]=new float[vertexCount*4];
                int colIndex=0,idxs=0;
                // Every coordinate is mapped from minValue..maxValue onto -1..1 with one range for
                // all three axes. Indices run 0..n-1, and each vertex gets the record's colour
                // with alpha 1.
                for(int i=0;i<vertexCount;i++)
                {
                    px=buffer.getFloat();
                    vertexData[idxs] = (float) MathUtil.rescale(px,minValue,maxValue,-1,1);
                    idxs++;
                    py=buffer.getFloat();
                    vertexData[idxs] = (float) MathUtil.rescale(py,minValue,maxValue,-1,1);
                    idxs++;
                    pz=buffer.getFloat();
                    vertexData[idxs] = (float) MathUtil.rescale(pz,minValue,maxValue,-1,1);
                    idxs++;
                    indexData[i] = i;
                    colorData[colIndex++] = rgb[0];
                    colorData[colIndex++] = rgb[1];
                    colorData[colIndex++] = rgb[2];
                    colorData[colIndex++] = 1.0f;
                }
                // Positions, colours and indices are copied into direct NIO buffers for GL and the
                // heap arrays dropped; the colours go into normalBuffers, which VertexBatch uses
                // as its colour data.
                currentBatch.vertexBuffers[primType]=Buffers.newDirectFloatBuffer(
                    currentBatch.positions[primType]);
                currentBatch.positions[primType]=null; /*release memory*/
                currentBatch.normalBuffers[primType]=Buffers.newDirectFloatBuffer(
                    currentBatch.colors[primType]);
                currentBatch.colors[primType]=null; /*release memory*/
                currentBatch.indexBuffers[primType]=Buffers.newDirectIntBuffer(
                    currentBatch.indices[primType]);
                currentBatch.indices[primType]=null; /*release memory*/
                System.gc();
             }
             stream.close();
             // On any exception the catch below leaves the previous meshes in place.
             meshes=batches;
         }
         catch (Exception e)
         {
             System.out.println("problemd gettingr URL: " + requestText +
                  " " + e.getMessage());
             e.printStackTrace();
         }    
    }
}
