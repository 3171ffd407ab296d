/*
 * Holds the geometry for one buffer id in seven primitive slots, each with a vertex count,
 * position and colour data, and sequential indices. Data arrives either as RenderPrimitives queued
 * by addEntry and joined into heap arrays by mergeSlots, or as direct NIO buffers filled by the
 * loader. draw needs the direct buffers for every slot with a non-zero count. draw uses
 * client-side arrays on the legacy pipeline and GL buffer objects otherwise, and drawVbo uploads
 * those whenever it gets a different GL context than last time.
 */
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;

class VertexBatch
{
    static final int SLOT_COUNT=7;
    int bufferId;
    String key;
    /**
     * GL buffer names per slot; 0 means no buffer exists, which deleteBuffers and uploadBuffers
     * rely on.
     */
    int vertexBufferIds[]={0,0,0,0,0,0,0};
    int normalBufferIds[]={0,0,0,0,0,0,0};
    int indexBufferIds[]={0,0,0,0,0,0,0};
    FloatBuffer vertexBuffers[]=new FloatBuffer[SLOT_COUNT];
    /**
     * Hold per-vertex RGBA colour data, four floats per vertex, used as the colour pointer or
     * attribute 1 when drawing.
     */
    FloatBuffer normalBuffers[]=new FloatBuffer[SLOT_COUNT];
    IntBuffer indexBuffers[]=new IntBuffer[SLOT_COUNT];
    int counts[]=new int[SLOT_COUNT];
    int lastUploaded[]=new int[SLOT_COUNT];
    Vector pending[] = new Vector[SLOT_COUNT];
    float positions[][] = {null,null,null,null,null,null,null};
    float colors[][] = {null,null,null,null,null,null,null};
    int indices[][] = {null,null,null,null,null,null,null};
    /**
     * The context the buffer objects were last uploaded for; drawVbo compares it by identity to
     * decide when to upload again.
     */
    GL2ES2 glContext=null;

    public VertexBatch(int id)
    {
        bufferId = id;
        // For example, id 7 gives the key ",7,".
        key="," + bufferId + ",";
        for (int i=0;i<SLOT_COUNT;i++)
        {
            counts[i]=0;
            lastUploaded[i]=-1;
            vertexBuffers[i]=null;
            normalBuffers[i]=null;
            indexBuffers[i]=null;
            pending[i]=new Vector(100,100);
        }
    }
    
    /**
     * Deletes each non-zero buffer name and zeroes it, so a second call, or a call on a batch
     * never uploaded, makes no GL calls.
     */
    void deleteBuffers(GL2 gl)
    {
        int buffers[]=new int[1];
        for (int i=0;i<SLOT_COUNT;i++)
        {
            buffers[0]=vertexBufferIds[i];
            if (vertexBufferIds[i]!=0)
            {
                gl.glDeleteBuffers(1,buffers,0);
                vertexBufferIds[i]=0;
            }
            buffers[0]=normalBufferIds[i];
            if (normalBufferIds[i]!=0)
            {
                gl.glDeleteBuffers(1,buffers,0);
                normalBufferIds[i]=0;
            }
            buffers[0]=indexBufferIds[i];
            if (indexBufferIds[i]!=0)
            {
                gl.glDeleteBuffers(1,buffers,0);
                indexBufferIds[i]=0;
            }
        }        
    }

    /**
     * Old buffers are deleted first so earlier names are released before new ones are made. Sizes
     * are capacity times 4 bytes; for example, 100 vertices give 1200 bytes of positions, 1600 of
     * colours and 400 of indices.
     */
    void uploadBuffers(GL2 gl)
    {
        if (GLRenderer.legacyPipeline)
            return;
        deleteBuffers(gl);
        int buffers[]=new int[1];
        for(int i=0;i<SLOT_COUNT;i++)
        {
            if (counts[i]!=0)
            {
                gl.glGenBuffers(1,buffers,0);
                vertexBufferIds[i]=buffers[0];
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER,vertexBufferIds[i]);
                gl.glBufferData(GL.GL_ARRAY_BUFFER,vertexBuffers[i].capacity()*4,vertexBuffers[i],GL2.GL_STATIC_DRAW);
                gl.glGenBuffers(1,buffers,0);
                normalBufferIds[i]=buffers[0];
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER,normalBufferIds[i]);
                gl.glBufferData(GL.GL_ARRAY_BUFFER,normalBuffers[i].capacity()*4,normalBuffers[i],GL2.GL_STATIC_DRAW);
                gl.glGenBuffers(1,buffers,0);
                indexBufferIds[i]=buffers[0];
                gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER,indexBufferIds[i]);
                gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER,indexBuffers[i].capacity()*4,indexBuffers[i],GL2.GL_STATIC_DRAW);
            }
        }
    }

    /**
     * For each slot with queued primitives, this joins their vertex and colour arrays in queue
     * order and fills indices 0..count-1. It then nulls the primitives' arrays and the slot's
     * queue, so all addEntry calls for a slot must come before this runs.
     */
    void mergeSlots()
    {
        for(int i=0;i<SLOT_COUNT;i++)
        {
            if ((counts[i]!=0) && (pending[i]!=null))
            {
                positions[i]=new float[counts[i]*3];
                colors[i]=new float[counts[i]*4];
                indices[i]=new int[counts[i]];
                int posDst=0;
                int colorDst=0;
                for (int j=0;j<pending[i].size();j++)
                {
                    RenderPrimitive prim=(RenderPrimitive)pending[i].elementAt(j);
                    System.arraycopy(prim.vertexArray,0,positions[i],posDst,prim.vertexArray.length);
                    posDst += prim.vertexArray.length;
                    prim.vertexArray=null;
                    System.arraycopy(prim.colorArray,0,colors[i],colorDst,prim.colorArray.length);
                    colorDst += prim.colorArray.length;
                    prim.colorArray=null;
                    prim.indexArray=null;
                }
                for (int j=0;j<counts[i];j++)
                    indices[i][j]=j;
                pending[i]=null;
            }            
        }
    }
    
    /**
     * prim.primType must be 0..SLOT_COUNT-1; it selects both the queue and the count to grow.
     */
    void addEntry(RenderPrimitive prim)
    {
        pending[prim.primType].add(prim);
        counts[prim.primType]+=prim.count;
    }
    
    void draw(GL2 gl)
    {
        if (GLRenderer.legacyPipeline)
            drawClientArrays(gl);
        else
            drawVbo(gl);
    }

    /**
     * Passes the direct buffers to GL on every call, with 3 floats per position, 4 per colour and
     * unsigned int indices.
     */
    void drawClientArrays(GL2 gl)
    {
        for(int i=0;i<SLOT_COUNT;i++)
        {
            if (counts[i]!=0)
            {
                gl.glVertexPointer(3,GL.GL_FLOAT,0,vertexBuffers[i]);
                gl.glColorPointer(4,GL.GL_FLOAT,0,normalBuffers[i]);
                gl.glDrawElements(
                    RenderPrimitive.toGlMode(i),
                    counts[i],
                    GL.GL_UNSIGNED_INT,
                    indexBuffers[i]
                );
            }
        }
    }
    
    void drawVbo(GL2 gl)
    {       
        // The first draw, or a draw with a different context, triggers a full upload.
        if ( glContext!=gl )
        {
            glContext=gl;
            uploadBuffers(gl);
        }
        for(int i=0;i<SLOT_COUNT;i++)
        {
            if (counts[i]!=0)
            {
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER,vertexBufferIds[i]);
                // Attribute 0 takes 3 position floats and attribute 1 takes 4 colour floats, both
                // from offset 0 of the bound buffer, and the bound element buffer supplies the
                // indices.
                glContext.glVertexAttribPointer(0,3,GL.GL_FLOAT,false,0,0);
                gl.glBindBuffer(GL.GL_ARRAY_BUFFER,normalBufferIds[i]);
                glContext.glVertexAttribPointer(1,4,GL.GL_FLOAT,false,0,0);
                gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER , indexBufferIds[i]);
                gl.glDrawElements(
                    RenderPrimitive.toGlMode(i),
                    counts[i],GL.GL_UNSIGNED_INT,0
                );
            }
        }
    }
}
