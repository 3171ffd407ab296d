/*
 * Draws a GlPlotView through JOGL and turns NEWT mouse drags into zoom, pan and rotation. On first
 * init it reads the GL version and picks the fixed-function path below major version 2; otherwise
 * it compiles shaders and uploads buffers for a full-view quad, which exists only when viewIndex
 * is 12. This setup runs again whenever a different GL object arrives. display draws up to three
 * layers: the quad, then pendingItems in a fixed unit space, then meshes under zoom, pan and the
 * accumulated rotation. Drags change the shared view state or rotationMatrix and then request a
 * redraw. reshape sizes the pixel buffer and image that readPixels fills.
 */
import com.jogamp.common.nio.Buffers;
import com.jogamp.newt.event.MouseAdapter;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.fixedfunc.GLPointerFunc;
import javax.media.opengl.glu.gl2.GLUgl2;

class GLRenderer extends MouseAdapter implements GLEventListener {
    /**
     * These statics are shared by every renderer and are set only by the first init.
     */
    static boolean capsLogged = false;
    static int glMajorVersion = 0;
    static boolean legacyPipeline = false;
    
    /**
     * The fragment shader outputs the interpolated vertex colour; the vertex shader applies
     * projection times model-view to each position.
     */
    final static String fragmentShaderSource = "#ifdef GL_ES \n" +
	"precision mediump float; \n" +
	"precision mediump int; \n" +
	"#endif \n" +
	"varying vec4 vColor;      \n" + 
	"void main(void) {         \n" +
	"   gl_FragColor = vColor; \n" +
	"}                         \n";
    final static String vertexShaderSource = "#ifdef GL_ES \n" +
	"precision mediump float; \n" +
	"precision mediump int; \n" +
	"#endif \n" +
	"attribute vec3 aVertexPosition;  \n" +
	"attribute vec4 aVertexColor;     \n" +
	"uniform mat4 uMVMatrix;          \n" +
	"uniform mat4 uPMatrix;           \n" +
	"varying vec4 vColor;             \n" +
	"void main(void) {                \n" +
	"gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n" +
	"vColor = aVertexColor;           \n" +
	"}                                \n";

    /**
     * Four corners spanning -1..1 in x and y at a fixed z of 0.9999, drawn as one GL_QUADS.
     */
    static float[] quadVertices = {
	-1.0f,-1.0f,0.9999f,
	1.0f,-1.0f,0.9999f,
	1.0f,1.0f,0.9999f,
	-1.0f,1.0f,0.9999f
    };

    static short[] quadIndices = {0,1,2,3};
    public IntBuffer pixelBuffer;
    public BufferedImage image;
    public int[] imagePixels;
    public GLUgl2 glu = new GLUgl2();
    public GL2ES2 gl = null;
    /**
     * initShaders fixes the attribute locations at 0 for position and 1 for colour.
     */
    int programId,vertexShaderId,fragmentShaderId,projectionUniform,modelViewUniform,positionAttrib,colorAttrib;
    float[] projectionMatrix = new float[16];
    float[] modelViewMatrix = new float[16];
    /**
     * Holds the rotation built up from every drag so far; it persists across frames.
     */
    float[] rotationMatrix = new float[16];
    float[] tempMatrix = new float[16];
    int vertexBufferId=0,colorBufferId=0,indexBufferId=0;

    FloatBuffer vertexData = null;
    FloatBuffer colorData = null;
    ShortBuffer indexData = null;
    GlPlotView viewState = null;
    /**
     * The GL object that the current shaders and buffers were made for.
     */
    GL2ES2 lastGl = null;
    
    public GLRenderer (GlPlotView viewArg) {
	viewState = viewArg;
	MatrixUtil.identity(rotationMatrix);
	MatrixUtil.identity(tempMatrix);
	// The twelve view parameters fill the RGB of four vertices, and every fourth slot gets alpha
	// 1. For example, slots 1-3 take params 0-2 and slot 4 gets 1.0, so viewParams needs at least
	// 12 entries.
	if (viewState.viewIndex == 12) {
	    vertexData = Buffers.newDirectFloatBuffer(quadVertices);
	    // RGB from the view parameters, alpha fixed at 1
	    float[] colors = new float[16];
	    int index = 0;
	    for (int slot=1;slot <= 16;++slot)  {
		if ((slot % 4) != 0) colors[slot-1] = viewState.viewParams[index++];
		else colors[slot-1] = 1.0f;
	    }
	    colorData = Buffers.newDirectFloatBuffer(colors);
	    indexData = Buffers.newDirectShortBuffer(quadIndices);
	}
    }

    public void reset() {
    }

    void initShaders() {
	// The legacy path draws from client-side arrays and needs no shaders.
	if (legacyPipeline) return;

	if (vertexShaderId != 0) gl.glDeleteShader(vertexShaderId);
	if (fragmentShaderId != 0) gl.glDeleteShader(fragmentShaderId);
	if (programId != 0) gl.glDeleteProgram(programId);

	vertexShaderId = gl.glCreateShader(GL2ES2.GL_VERTEX_SHADER);
	fragmentShaderId = gl.glCreateShader(GL2ES2.GL_FRAGMENT_SHADER);
		
	String[] vertexSource = {vertexShaderSource};

	int[] vertexLengths = {vertexSource[0].length()};
	gl.glShaderSource(vertexShaderId,vertexSource.length,vertexSource,vertexLengths,0);
	gl.glCompileShader(vertexShaderId);
	int[] compileStatus = new int[1];
	gl.glGetShaderiv(vertexShaderId,GL2ES2.GL_COMPILE_STATUS,compileStatus,0);
	    
	// A failed compile returns before any program is created or linked, so no uniform locations
	// are fetched.
	if (compileStatus[0] != 0) {
	    System.out.println("Horray! vertex shader compiled");
	}
	else {
	    System.out.println("Error compiling the vertex shader: ");
	    return;
	}

	String[] fragmentSource = {fragmentShaderSource};
	int[] fragmentLengths = {fragmentSource[0].length()};
	gl.glShaderSource(fragmentShaderId,fragmentSource.length,fragmentSource,fragmentLengths,0);
	gl.glCompileShader(fragmentShaderId);
	gl.glGetShaderiv(fragmentShaderId,GL2ES2.GL_COMPILE_STATUS,compileStatus,0);
	    
	if (compileStatus[0] != 0)
	    System.out.println("Horray! fragment shader compiled");
	else {
	    System.out.println("Error compiling the fragment shader: ");
	    return;
	}

	programId = gl.glCreateProgram();

	gl.glAttachShader(programId,vertexShaderId);
	gl.glAttachShader(programId,fragmentShaderId);

	// Attribute locations take effect only if bound before glLinkProgram.
	gl.glBindAttribLocation(programId,0,"aVertexPosition");
	checkGLError(gl,"glBind0");
	positionAttrib = 0;
	gl.glBindAttribLocation(programId,1,"aVertexColor");
	checkGLError(gl,"glBind1");
	colorAttrib = 1;

	gl.glLinkProgram(programId);
	checkGLError(gl,"glLinkProgram");

	gl.glValidateProgram(programId);
	GLRenderer.checkGLError(gl,"validatePtogram");
	int[] linkStatus = new int[1];
	gl.glGetProgramiv(programId,GL2ES2.GL_LINK_STATUS,linkStatus,0);
	if (linkStatus[0] != 0) System.out.println("Horray! link was OK");
	else {
	    // A link failure is only printed; the uniform lookups still run.
	    System.out.println("Error linking shader: (which still maybe OK) ");
	}


	projectionUniform = gl.glGetUniformLocation(programId,"uPMatrix");
	checkGLError(gl,"glGetUniformLocation0");
	modelViewUniform = gl.glGetUniformLocation(programId,"uMVMatrix");
	checkGLError(gl,"glGetUniformLocation1");
    }

    void uploadMatrices() {
	// Both calls need the program in use (display does that), and false means the arrays are taken
	// column-major as stored.
	gl.glUniformMatrix4fv(projectionUniform, 1, false, projectionMatrix, 0);
	gl.glUniformMatrix4fv(modelViewUniform, 1, false, modelViewMatrix, 0);
    }

    void createBuffers() {
	if (legacyPipeline) return;

	// This also frees the buffers held by pending items and meshes.
	deleteBuffers(gl);
	if (viewState.viewIndex != 12) return;

	int[] buffer = new int[1];

	gl.glGenBuffers(1, buffer, 0);
	vertexBufferId = buffer[0];
	gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexBufferId);
	// Sizes are in bytes: 12 floats × 4 = 48 here, 16 × 4 = 64 for colours, and 4 shorts × 2 = 8
	// for indices.
	gl.glBufferData(GL.GL_ARRAY_BUFFER,
				 vertexData.capacity()*4,
				 vertexData, GL.GL_STATIC_DRAW);

	gl.glGenBuffers(1, buffer, 0);
	colorBufferId = buffer[0];
	gl.glBindBuffer(GL.GL_ARRAY_BUFFER, colorBufferId);
	gl.glBufferData(GL.GL_ARRAY_BUFFER,
				 colorData.capacity()*4,
				 colorData, GL.GL_STATIC_DRAW);

	gl.glGenBuffers(1, buffer, 0);
	indexBufferId = buffer[0];
	gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
	gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER,
				 indexData.capacity()*2,
				 indexData, GL.GL_STATIC_DRAW);
    }

    /**
     * GL returns rows bottom-up, so each row read is copied into the image from the last row
     * upward. With height 3, the first GL row lands in image row 2. Needs reshape to have
     * allocated pixelBuffer, image and imagePixels.
     */
    public void readPixels() {
	int imageHeight = image.getHeight();
	int imageWidth = image.getWidth();
	pixelBuffer.rewind();
	gl.glReadPixels(0, 0, imageWidth, imageHeight, GL.GL_BGRA,
				 GL.GL_UNSIGNED_BYTE, pixelBuffer);
	for (int y=imageHeight-1; y>=0; --y)
	    pixelBuffer.get(imagePixels, y*imageWidth, imageWidth);
    }

    void setViewSize (int widthArg,int heightArg) {
	viewState.width = widthArg;
	viewState.height = heightArg;
    }

    void setPointerLocation(int xArg,int yArg,GLUgl2 gluArg) {
	viewState.dragEnd.setLocation(xArg,yArg);
	viewState.dragStart.setLocation(xArg,yArg);
    }

    /**
     * The larger axis of the drag picks the direction. A positive step shrinks zoom by 2% and a
     * negative one grows it by 2%, so zoom 1.0 dragged right becomes 0.98. Moving dragStart makes
     * each event one step, however far it moved.
     */
    void zoomView (int xArg,int yArg) {
	int dx = xArg-viewState.dragStart.x;
	int dy = yArg-viewState.dragStart.y;
	int absDx = Math.abs(dx);
	int absDy = Math.abs(dy);
	int delta = 0;

	if (absDx > absDy) delta = dx;
	else delta = dy;

	if (delta == 0) return;
	if (delta > 0) viewState.zoom -= 0.02f*viewState.zoom;
	else viewState.zoom += 0.02f*viewState.zoom;
	viewState.dragStart.setLocation(xArg,yArg);
    }

    /**
     * The pan grows with pixel distance × 0.0033 × zoom; dx=10 at zoom 1 adds 0.033 to panX.
     * Screen y grows downward, so its sign is inverted.
     */
    void panView (int xArg,int yArg) {
	float dx = xArg-viewState.dragStart.x;
	float dy = yArg-viewState.dragStart.y;
	float dxDelta = 0.0f,dyDelta = 0.0f;
	final float pan = 0.0033f;
		
	if (dx > 0) dxDelta = pan;
	else if (dx < 0) dxDelta = -pan;
	if (dy > 0) dyDelta = -pan;
	else if (dy < 0) dyDelta = pan;

	viewState.panX += Math.abs(dx)*dxDelta*viewState.zoom;
	viewState.panY += Math.abs(dy)*dyDelta*viewState.zoom;
	viewState.dragStart.setLocation(xArg,yArg);
    }

    void rotateView (int xArg,int yArg) {
	int dx = xArg-viewState.dragStart.x;
	int dy = yArg-viewState.dragStart.y;
		
	float[] matrix = MatrixUtil.identity(null);

	// dx/2 is integer division, so each 2 pixels give one degree (dx=5 gives 2°, dx=1 gives 0).
	// Horizontal drags turn about y and vertical ones about x; the result is combined with
	// rotationMatrix and stored back in it.
	MatrixUtil.rotate(matrix,(float) Math.toRadians(dx/2),0.0f,1.0f,0.0f,null);
	MatrixUtil.rotate(matrix,(float) Math.toRadians(dy/2),1.0f,0.0f,0.0f,null);
	MatrixUtil.multiply(matrix,rotationMatrix,rotationMatrix);
	
	viewState.dragStart.setLocation(xArg,yArg);
    }
    public static void checkGLError (GL2ES2 glArg,String msg) {
	int err = 0;
	String s = "";
	// GL can hold several error flags, so it is polled until clear, and all messages are printed
	// together once.
	do {
	    err = glArg.glGetError();
	    if (err != GL.GL_NO_ERROR) {
		s += msg + " failed, GL error: 0x" + Integer.toHexString(err);
	    }
	} while (err != GL.GL_NO_ERROR);
	if (!s.equals("")) System.out.println("err=" + s);
    }

    /**
     * Both attribute pointers use offset 0 into the VBO bound just before them. The element buffer
     * is bound so that glDrawElements reads indices from it. Needs createBuffers to have run for
     * viewIndex 12.
     */
    void drawQuad (GL2 glArg) {
	glArg.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexBufferId);
	checkGLError(glArg,"glBindBuffer1");
	glArg.glVertexAttribPointer(0, 3, GL.GL_FLOAT,false, 0, 0L);
	glArg.glBindBuffer(GL.GL_ARRAY_BUFFER, colorBufferId);
	glArg.glVertexAttribPointer(1, 4, GL.GL_FLOAT, false, 0, 0L);
	glArg.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
	uploadMatrices();
	glArg.glDrawElements(GL2.GL_QUADS, 4,
					  GL.GL_UNSIGNED_SHORT, 0L);
	checkGLError(glArg,"glDrawElements");
    }

    /**
     * Loads the same matrices into the fixed-function stacks; GL_PROJECTION is left as the current
     * matrix mode.
     */
    void drawLegacy (GL2 glArg) {
	glArg.glVertexPointer(3, GL.GL_FLOAT, 0, vertexData);
	glArg.glColorPointer(4, GL.GL_FLOAT, 0, colorData);
		
	glArg.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
	glArg.glLoadIdentity();
	glArg.glMultMatrixf(modelViewMatrix, 0);
	glArg.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
	glArg.glLoadIdentity();
	glArg.glMultMatrixf(projectionMatrix, 0);
	glArg.glDrawElements(GL2.GL_QUADS, 4,
					  GL.GL_UNSIGNED_SHORT, indexData);
    }

    void drawFrame() {
	gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
	GL2 gl2 = gl.getGL2();
	// Relies on viewState.height, which reshape keeps at 1 or more.
	float ar = (float) viewState.width/(float) viewState.height;

	if (viewState.viewIndex == 12) {
	    MatrixUtil.ortho(-1.0f,1.0f,-1.0f,1.0f,1.0f,-1.0f,projectionMatrix);
	    MatrixUtil.identity(modelViewMatrix);
	    if (legacyPipeline) drawLegacy(gl2);
	    else drawQuad(gl2);
	}

	if (viewState.pendingItems.size() > 0)	{
	    float offset = 0.1f;

	    // The shorter axis spans one unit and the longer one is stretched by the aspect ratio. At
	    // ar 0.5, x runs -0.1..0.9 and y runs -0.2..1.8.
	    if (ar < 1.0)
		MatrixUtil.ortho(-offset,1.0f-offset,-offset/ar,(1.0f-offset)/ar,-2.0f*offset,
				    2.0f-2.0f*offset,projectionMatrix);
	    else
		MatrixUtil.ortho(-offset*ar,(1.0f-offset)*ar,-offset,1.0f-offset,-2.0f*offset,
				    2.0f-2.0f*offset,projectionMatrix);

	    MatrixUtil.identity(modelViewMatrix);
	    // Applies the accumulated drag rotation to the pending items as well.
	    MatrixUtil.multiply(modelViewMatrix,rotationMatrix,null);
	    if (legacyPipeline) {
		gl2.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl2.glLoadIdentity();
		gl2.glMultMatrixf(modelViewMatrix,0);
		gl2.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl2.glLoadIdentity();
		gl2.glMultMatrixf(projectionMatrix,0);
	    }
	    else uploadMatrices();
	    for (int i = 0;i < viewState.pendingItems.size();++i)
		((RenderPrimitive) viewState.pendingItems.elementAt(i)).draw(gl2);
	}

	// The z range is 100 times the zoomed half-width. At zoom 2 and ar 1.5, x spans -3..3, y spans
	// -2..2 and z spans -200..200.
	float depth = 100.0f;

	if ((viewState.meshes != null) && (viewState.meshes.size() > 0))	{
	    if (ar < 1.0)
		MatrixUtil.ortho(viewState.zoom*-1,viewState.zoom*1,viewState.zoom*-1/ar,viewState.zoom*1/ar,viewState.zoom*-1*depth,viewState.zoom*1*depth,
				    projectionMatrix);
	    else
		MatrixUtil.ortho(viewState.zoom*-1*ar,viewState.zoom*1*ar,viewState.zoom*-1,viewState.zoom*1,viewState.zoom*-1*depth,viewState.zoom*1*depth,
				    projectionMatrix);
	    MatrixUtil.identity(modelViewMatrix);
	    MatrixUtil.translate(modelViewMatrix,viewState.panX,viewState.panY,0.0f,null);
	    MatrixUtil.multiply(modelViewMatrix,rotationMatrix,null);
	    gl.glLineWidth(viewState.zoomScale);
	    if (legacyPipeline) {
		gl2.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl2.glLoadIdentity();
		gl2.glMultMatrixf(modelViewMatrix,0);
		gl2.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl2.glLoadIdentity();
		gl2.glMultMatrixf(projectionMatrix,0);
	    }
	    else uploadMatrices();

	    for (int i = 0;i < viewState.meshes.size();++i) {
		VertexBatch batch = (VertexBatch) viewState.meshes.elementAt(i);
		// When statusText is set, only batches whose key appears in it are drawn; a null
		// statusText draws all of them.
		if ((viewState.statusText != null) && (viewState.statusText.indexOf(batch.key) == -1)) continue;
		batch.draw(gl2);

	    }
	}
    }

    public void reshape(GLAutoDrawable drawableArg,int xArg,int yArg,int widthArg,int heightArg) {
	// A zero width or height would make a zero-size pixel buffer and image, and a zero height
	// would divide by zero in drawFrame.
	if (widthArg <= 0) widthArg = 1;
	if (heightArg <= 0) heightArg = 1;
	// readPixels reads the full width × height into this buffer.
	gl.glViewport(0, 0, widthArg, heightArg);
	pixelBuffer = (IntBuffer)
	    GLBuffers.newDirectGLBuffer(GL2ES2.GL_INT,
							   widthArg*heightArg);
	image = new BufferedImage(widthArg, heightArg, BufferedImage.TYPE_INT_RGB);
	WritableRaster raster = image.getRaster();
	DataBufferInt buffer =(DataBufferInt) raster.getDataBuffer();
	// imagePixels is the image's own backing array, so writes to it appear in the image.
	imagePixels = buffer.getData();
	setViewSize(widthArg,heightArg);
    }

    public void init(GLAutoDrawable drawableArg) {
	gl = drawableArg.getGL().getGL2ES2();
	GL2 gl2 = gl.getGL2();
	if (!capsLogged) {
	    String version = gl.glGetString(GL.GL_VERSION);

	    // The major version is the single character just before the first dot, so "2.1" gives 2;
	    // with no dot it stays 0 and the legacy path is chosen.
	    int dot = version.indexOf ('.');

	    if (dot != -1) glMajorVersion =
				  Integer.parseInt(version.substring(dot-1, dot));
	    if (glMajorVersion < 2) legacyPipeline = true;

	    System.out.println("Chosen GLCapabilities: " + drawableArg.getChosenGLCapabilities());
	    System.out.println("INIT GL IS: " + gl.getClass().getName());
	    System.out.println("GL_VENDOR: " + gl.glGetString(GL.GL_VENDOR));
	    System.out.println("GL_RENDERER: " + gl.glGetString(GL.GL_RENDERER));
	    System.out.println("GL_VERSION: " + version + " assuming=" +
			       glMajorVersion);

	    capsLogged = true;
	}


	// Shaders, buffers and array state are rebuilt whenever the drawable hands out a different GL
	// object.
	if (lastGl != gl) {
	    lastGl = gl;
	    initShaders();
	    createBuffers();
	    if (legacyPipeline) {
		gl2.glEnableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
		gl2.glEnableClientState(GLPointerFunc.GL_COLOR_ARRAY);
	    }
	    else {
		gl2.glEnableVertexAttribArray(positionAttrib);
		gl2.glEnableVertexAttribArray(colorAttrib);
	    }
	}
		
	// View 3 takes its clear colour from the first three parameters; every other view clears to
	// black.
	if (viewState.viewIndex == 3)
	    gl.glClearColor(viewState.viewParams[0],
					     viewState.viewParams[1], viewState.viewParams[2], 1.0f);
	else gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	gl.glEnable(GL.GL_DEPTH_TEST);

	setViewSize(viewState.width,viewState.height);
    }

    /**
     * Each id is deleted only when nonzero and then reset to 0, so repeated calls are harmless.
     * The pending items and meshes then delete their own buffers.
     */
    public void deleteBuffers(GL2ES2 glArg) {
	int[] buffer = new int[1];
	GL2 gl = glArg.getGL2();

	buffer[0] = vertexBufferId;
	if (vertexBufferId != 0) {
	    glArg.glDeleteBuffers(1, buffer, 0);
	    vertexBufferId = 0;
	}
	buffer[0] = colorBufferId;
	if (colorBufferId != 0) {
	    glArg.glDeleteBuffers(1, buffer, 0);
	    colorBufferId = 0;
	}
	buffer[0] = indexBufferId;
	if (indexBufferId != 0) {
	    glArg.glDeleteBuffers(1, buffer, 0);
	    indexBufferId = 0;
	}

	if (viewState.pendingItems != null)
	    for (int index=0;index < viewState.pendingItems.size();++index)
		((RenderPrimitive) viewState.pendingItems.elementAt(index)).deleteBuffers(gl);

	if (viewState.meshes != null)
	    for (int index=0;index < viewState.meshes.size();++index)
		((VertexBatch) viewState.meshes.elementAt(index)).deleteBuffers(gl);
    }

    public void dispose(GLAutoDrawable drawableArg) {
	if (legacyPipeline) return;
	System.out.println("Disposing2...GL shaders and buffers");

	gl = drawableArg.getGL().getGL2ES2();

	// The program is unbound before its shaders and buffers are deleted.
	gl.glUseProgram(0);
		
	deleteBuffers(gl);
	if (programId != 0) {
	    gl.glDetachShader(programId,vertexShaderId);
	    gl.glDeleteShader(vertexShaderId);
	    gl.glDetachShader(programId,fragmentShaderId);
	    gl.glDeleteShader(fragmentShaderId);
	    gl.glDeleteProgram(programId);
	}

	System.out.println("done disposing...");
    }

    public void display (GLAutoDrawable drawableArg) {
	if (!legacyPipeline) {
	    // The program must be in use before drawFrame uploads uniforms.
	    gl.glUseProgram(programId);
	    checkGLError(gl,"glUseprogram_display");
	}

	drawFrame();
    }

    /**
     * Records the press point as both drag start and end, then the button.
     */
    public void mousePressed (MouseEvent eArg) {
	int x = eArg.getX (),y = eArg.getY ();
	updatePointer(x,y);
	viewState.buttonPressed = eArg.getButton ();
    }

    public void updatePointer (int xArg,int yArg) {
	setPointerLocation(xArg,yArg,glu);
    }

    public void mouseReleased(MouseEvent eArg) {
	// -1 marks that no drag or button is active.
	viewState.dragStart.setLocation (-1,-1);
	viewState.dragEnd.setLocation (-1,-1);
	viewState.buttonPressed = -1;
    }

    public void mouseMoved (MouseEvent eArg) {
    }

    public void mouseDragged (MouseEvent eArg) {
	int x = eArg.getX (),y = eArg.getY ();
	// Drags do nothing until both the canvas and the window exist.
	if ((viewState.newtCanvas == null) || (viewState.glWindow == null)) return;

	// The right button or dragMode 1 zooms, the middle button or dragMode 2 pans, and anything
	// else rotates.
	if ((viewState.buttonPressed == MouseEvent.BUTTON3) ||
	    (viewState.dragMode == 1)) zoomView(x, y);
	else if ((viewState.buttonPressed == MouseEvent.BUTTON2) ||
		 (viewState.dragMode == 2)) panView (x, y);
	else rotateView (x, y);

	// In embedded mode the redraw goes through the canvas; otherwise the window displays directly.
	if (devwin.embeddedMode) {
	    viewState.newtCanvas.repaint();
	} else {
	    viewState.glWindow.display();
	}
    }

    public void mouseClicked(MouseEvent eArg) {
    }

    public void mouseEntered(MouseEvent eArg) {
    }

    public void mouseExited(MouseEvent eArg) {
    }
}
