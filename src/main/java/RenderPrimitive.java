/*
 * Builds renderable primitives from comma-separated text, groups them by id into VertexBatch
 * objects, and draws them through OpenGL. parse reads one primitive: a header of id, vertex count,
 * primitive type, colour mode, index count and three floats, then xyz per vertex, then indices
 * when the index count is non-zero, then rgb per vertex when the colour mode is non-zero. It
 * advances a shared cursor, so parseAll and loadNext can read consecutive primitives. Drawing uses
 * either client arrays (legacy pipeline) or buffer objects, which are created lazily for each GL
 * context. Bounds can be gathered with normalize 1 and then applied with another non-zero mode, or
 * later with normalizeAll.
 */
import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;

class RenderPrimitive
{
	float vertices[];
	int count;//number of vertices
	/**
	 * Codes 0–6 are mapped by toGlMode; the default 4 is quads.
	 */
	int primType=4;
	int colorMode=0;
	int indexCount=0;//0 if no indexing, non-zero if indexing
	int id; //id of primitive
	String idString; //id wrapped in commas

	//vbo ids
	int vertexBuffer=0;
	int colorBuffer=0;
	int indexBuffer=0;

	//vbo data -- java nio
	FloatBuffer vertexFloats=null;
	FloatBuffer colorFloats=null;
	ShortBuffer indexShorts=null;

	//vbo data -- java float[] arrays
	float[] vertexArray=null;
	float[] colorArray=null;
	short[] indexArray=null;
	
	//set bound gl to null to create all vbo buffers on first draw(requires gl context)
	GL2ES2 boundGl=null;
	
//global surface primitive objects
	static Vector allPrims=new Vector(100,100);
	/**
	 * One primitive's comma-separated text; parse starts at element 1, so element 0 is skipped.
	 */
	static String pendingSpec="";
	/**
	 * The batch that receives primitives while consecutive ids stay the same.
	 */
	static VertexBatch currentGroup=null;


 	static int toGlMode(int primType)
	{
		switch(primType)
		{
			case 0:return GL.GL_POINTS;
			case 1:return GL.GL_LINES;
			case 2:return GL.GL_LINE_LOOP;
			case 3:return GL.GL_TRIANGLES;
			case 4:return GL2.GL_QUADS;
			case 5:return GL2.GL_POLYGON;
			case 6:return GL.GL_LINE_STRIP;
		}
		// Codes outside 0–6 fall back to points.
		return GL.GL_POINTS;
	}
	static RenderPrimitive loadNext()
	{
		int start[]=new int[1];start[0]=1;
		// normalize 0 means the null bounds are never read.
		RenderPrimitive p=parse(start,pendingSpec.split(","),null,null,0);
		if(currentGroup==null)
		{
			currentGroup=new VertexBatch(p.id);
			allPrims.add(currentGroup);
		}
		
		// Runs of equal ids share a batch. For ids 3,3,5, both 3s join one batch; the 5 merges
		// that batch's slots and starts a new one.
		if(p.id==currentGroup.bufferId)currentGroup.addEntry(p);
		else
		{
			currentGroup.mergeSlots();
			currentGroup=new VertexBatch(p.id);
			allPrims.add(currentGroup);
			currentGroup.addEntry(p);
		}
		pendingSpec="";
		return p;
	}

	public RenderPrimitive(int count,int primType,int colorMode,int indexCount,float vertices[],int id)
	{
		this.vertices=vertices;
		this.count=count;
		this.primType=primType;
		this.colorMode=colorMode;
		this.indexCount=indexCount;
		this.id=id;
		// For example, id 7 gives ",7,".
		idString=new StringBuffer(",").append(this.id).append(",").toString();
	}
	
	void createBuffers(GL2 gl)
	{
		if(GLRenderer.legacyPipeline)return;//fixed-function path draws from client arrays
		
		// Previous ids are released and zeroed before new ones are generated.
		deleteBuffers(gl);//delete any existing before create
		int[] buf = new int[1];
		gl.glGenBuffers(1, buf,0);
		vertexBuffer=buf[0];
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER,vertexBuffer);
		// Sizes are in bytes: 4 per float and 2 per short, using the full buffer capacity.
		gl.glBufferData(GL.GL_ARRAY_BUFFER,vertexFloats.capacity()*4,vertexFloats,GL2ES2.GL_STATIC_DRAW);

		gl.glGenBuffers(1, buf,0);
		colorBuffer=buf[0];
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER,colorBuffer);
		gl.glBufferData(GL.GL_ARRAY_BUFFER,colorFloats.capacity()*4,colorFloats,GL2ES2.GL_STATIC_DRAW);

		gl.glGenBuffers(1, buf,0);
		indexBuffer=buf[0];
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER,indexBuffer);
		gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER,indexShorts.capacity()*2,indexShorts,GL2ES2.GL_STATIC_DRAW);
	}

	void deleteBuffers(GL2 gl)
	{
		int[] buf = new int[1];
		buf[0]=vertexBuffer;
		// A zero id means no buffer exists. Zeroing after deletion makes repeated calls harmless.
		if(vertexBuffer!=0){gl.glDeleteBuffers(1,buf,0);vertexBuffer=0;}
		buf[0]=colorBuffer;
		if(colorBuffer!=0){gl.glDeleteBuffers(1,buf,0);colorBuffer=0;}
		buf[0]=indexBuffer;
		if(indexBuffer!=0){gl.glDeleteBuffers(1,buf,0);indexBuffer=0;}
	}

	void draw(GL2 gl)
	{
		if(GLRenderer.legacyPipeline)drawFixed(gl);
		else drawVbo(gl);
	}
	void drawFixed(GL2 gl)
	{
		gl.glVertexPointer(3, GL.GL_FLOAT,0, vertexFloats);
		gl.glColorPointer(4, GL.GL_FLOAT,0, colorFloats);

		// Without indexing the vertex count is used, e.g. 4 vertices draw indices 0..3.
		int drawCount=(indexCount==0)?count:indexCount;
		gl.glDrawElements(toGlMode(primType),drawCount, GL.GL_UNSIGNED_SHORT,indexShorts);
	}
	void drawVbo(GL2 gl)
	{
		// A null boundGl, or a different GL object, triggers buffer creation before binding.
		if(boundGl!=gl)
		{
			boundGl=gl;
			createBuffers(gl);//context changed
		}

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER,vertexBuffer);
		// Attribute 0 takes 3 position floats and attribute 1 takes 4 colour floats, both from
		// offset 0 of the bound buffer; the shader locations must match.
		gl.glVertexAttribPointer(0,3,GL.GL_FLOAT,false,0,0L);

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER,colorBuffer);
		gl.glVertexAttribPointer(1,4,GL.GL_FLOAT,false,0,0L);

		int drawCount=(indexCount==0)?count:indexCount;
		gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER,indexBuffer);
		gl.glDrawElements(toGlMode(primType),drawCount, GL.GL_UNSIGNED_SHORT,0L);
		
		GLRenderer.checkGLError(gl,"glDrawElements");
	}


	/*
	 *  Takes a vector of VertexBatch and normalizes all their position vertices.
	 *  
	 *  @param batches 	[Vector] of VertexBatch
	 *  @param mins 	[float] vector of xyz surface minimums
	 * 	@param maxs 	[float] vector of xyz surface maximums
	 */
	static void normalizeAll(Vector batches, float[] mins, float[] maxs)
	{
		for (int number=0;number<batches.size();number++)
		{
			VertexBatch batch = (VertexBatch)batches.elementAt(number);
			for(int slot =0; slot <VertexBatch.SLOT_COUNT; slot ++)
			{
				// Empty slots keep their arrays and get no direct buffers.
				if(batch.counts[slot]==0)continue;

				int count=0;

				// Positions are flat xyz triples, so the offset advances by 3 per vertex, and each
				// axis is rescaled against its own min and max.
				for(int j=0;j<batch.counts[slot];j++)
				{
					for(int k=0;k<3;k++)
					{
						batch.positions[slot][count +k]=
								(float)MathUtil.rescale(batch.positions[slot][count +k],
										mins[k],maxs[k],-1.0,1.0);
					}
					count+=3;
				}

				// The source arrays are nulled after conversion, so a batch can pass through here
				// only once; the colours go into normalBuffers.
				batch.vertexBuffers[slot]=Buffers.newDirectFloatBuffer(batch.positions[slot]);
				batch.positions[slot]=null;//clear old floats for GC
				batch.normalBuffers[slot]=Buffers.newDirectFloatBuffer(batch.colors[slot]);
				batch.colors[slot]=null;//clear old floats
				batch.indexBuffers[slot]=Buffers.newDirectIntBuffer(batch.indices[slot]);
				batch.indices[slot]=null;//clear old indices
			}
		}
	}

	static RenderPrimitive parse(int start[],String params[],float[]surfaceMin,float[]surfaceMax,int normalize)
	{
		// start[0] is the cursor going in and is updated to the first unread token on return.
		int i=start[0],j;
		float[]xyz={0,0,0};
		
		//part I: parse the incoming ascii data to build a new renderPrimitive
		int id=Integer.parseInt(params[i++].trim());
		int vCount=Integer.parseInt(params[i++].trim());
		int primType=Integer.parseInt(params[i++].trim());
		int colorMode=Integer.parseInt(params[i++].trim());
		int indexCount=Integer.parseInt(params[i++].trim());
		xyz[0]=Float.parseFloat(params[i++].trim());
		xyz[1]=Float.parseFloat(params[i++].trim());
		xyz[2]=Float.parseFloat(params[i++].trim());
		RenderPrimitive newPrim=new RenderPrimitive(vCount,primType,colorMode,indexCount,xyz,id);
		
		int drawCount=(newPrim.indexCount==0)?newPrim.count:newPrim.indexCount;
		float tempVertices[]=new float[vCount*3];
		float tempColors[]=new float[vCount*4];
		short tempIndexShorts[]=new short[drawCount];


		//part II: parse vertices, indices and colors
		//note:normalize 1 widens the surface bounds, other non-zero values scale vertices into them
		int i0=0;
		for(int n=0;n<vCount;n++)
		{
			tempVertices[i0]=Float.parseFloat(params[i++].trim());
			tempVertices[i0+1]=Float.parseFloat(params[i++].trim());
			tempVertices[i0+2]=Float.parseFloat(params[i++].trim());

			// Mode 1 only widens surfaceMin/surfaceMax, which must be non-null, and leaves the
			// vertices unchanged. Other non-zero modes rescale each vertex into -1..1 using the
			// current bounds.
			if(normalize!=0)
			{
				for(j=0;j<3;j++)
				{
					if(normalize==1)
					{
						if(tempVertices[i0+j]>surfaceMax[j])surfaceMax[j]=tempVertices[i0+j];
						if(tempVertices[i0+j]<surfaceMin[j])surfaceMin[j]=tempVertices[i0+j];
					}
					else
					{
						tempVertices[i0+j]=(float)MathUtil.rescale(tempVertices[i0+j],
								surfaceMin[j],surfaceMax[j],
								-1.0,1.0);
					}
				}
			}
			
			i0+=3;
		}
		for(int n=0;n<drawCount;n++)
		{
			// Without indices in the text, the sequence 0..count-1 is generated.
			if(indexCount==0)tempIndexShorts[n]=(short)n;
			else
				tempIndexShorts[n]=Short.parseShort(params[i++].trim());
		}
		i0=0;
		for(int n=0;n<vCount;n++)
		{
			// Colour mode 0 uses the three header floats as one colour for every vertex; otherwise
			// rgb is read per vertex. Alpha is always 1. Example: 2 vertices, colour mode 1, no
			// indices uses 8 + 6 + 6 = 20 tokens.
			if(colorMode==0)
			{
				tempColors[i0]=xyz[0];
				tempColors[i0+1]=xyz[1];
				tempColors[i0+2]=xyz[2];
			}
			else
			{
				tempColors[i0]=Float.parseFloat(params[i++].trim());
				tempColors[i0+1]=Float.parseFloat(params[i++].trim());
				tempColors[i0+2]=Float.parseFloat(params[i++].trim());
			}
			tempColors[i0+3]=1f;
			i0+=4;
		}

		//add floats to new primitive
		newPrim.vertexArray=tempVertices;
		newPrim.colorArray=tempColors;
		newPrim.indexArray=tempIndexShorts;

		tempVertices=null;
		tempColors=null;
		tempIndexShorts=null;

		start[0]=i;
		return newPrim;
	}

	static RenderPrimitive parseAll(String input,Vector primGroup,float[]surfaceMin,float[]surfaceMax,int normalize)
	{
		RenderPrimitive p=null;
		int start[]=new int[1];
		String params[] = input.split(",");
		
		// Tokens that are not commands are skipped one at a time; any token containing either word
		// starts a primitive. Returns the last primitive parsed, or null.
		for(int i=0;i<params.length;)
		{
			String command=params[i++].trim();
			if((command.indexOf("drawPrim")!=-1) ||(command.indexOf("axesPrim")!=-1))
			{
				start[0]=i;
				p=parse(start,params,surfaceMin,surfaceMax,normalize);
				i=start[0];
				primGroup.add(p);
			}
		}
		return p;
	}
}
