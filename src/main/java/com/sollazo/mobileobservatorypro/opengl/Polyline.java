package com.sollazo.mobileobservatorypro.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line strip or loop drawn in translucent white, or in pink when highlighted.
 */
public class Polyline
{
   protected static float[] whiteColor=new float[]{1.0f,1.0f,1.0f,1.0f};
   protected static float[] clearColor=new float[]{0.0f,0.0f,0.0f,0.0f};
   private boolean highlighted=false;

   public Polyline(){}
   
   /**
    * Shares the buffers and the vertex array with the source; the highlight flag is not copied and
    * starts false.
    */
   private Polyline(Polyline original)
   {  	 
	   vertexBuffer=original.vertexBuffer;
	   colorBuffer=original.colorBuffer;
	   vertices=original.vertices;
   }
	  
	/**
	 * Direct buffer in native byte order, with position 0, as glVertexPointer expects.
	 */
	private static FloatBuffer toFloatBuffer(float[] array)
	{  	
	    //a float is 32 bits (4 bytes), so we allocate a byte buffer four times as long as our float input array.
	    ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
	    
	    //Use the device hardware's native byte order.
	    bb.order(ByteOrder.nativeOrder());
	    
	    //Create a floating point (float) buffer from the ByteBuffer.
	    FloatBuffer fb = bb.asFloatBuffer();
	    
	    //Add the coordinates to the FloatBuffer.
	    fb.put(array);
	    
	    //Set the buffer to read the first coordinate.
	    ((Buffer) fb).position(0);
	    
	    return fb;
	}
    
    public Polyline copy()
	{
		return new Polyline(this);
	}
   
   private FloatBuffer vertexBuffer;  // Buffer for vertex-array
   private FloatBuffer colorBuffer;
   
   private float[] vertices; //The coordinate array.
   
	public void draw(GL10 gl,boolean closed, int width) 
	{			   
	   gl.glPushMatrix();
	   gl.glMatrixMode(GL10.GL_MODELVIEW);
	   
	   //No texture	   
       gl.glBindTexture(GL10.GL_TEXTURE_2D,0);
       // Color array is disabled, so colorBuffer is never used; the color comes from glColor4f.
       gl.glDisableClientState(GL10.GL_COLOR_ARRAY); 	
       gl.glDisable(GL10.GL_TEXTURE_2D);
       
       gl.glDisable(GL10.GL_LIGHTING); 
       
       gl.glEnable(GL10.GL_DEPTH_TEST); 
	   gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		   		   		
       // Blending is not enabled here, so the alpha of 0.4 only takes effect if the caller has
       // enabled GL_BLEND.
       gl.glBlendFunc (GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
       gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);        
	   gl.glLineWidth(width);
	   if(!highlighted)gl.glColor4f(1.0f, 1.0f, 1.0f, 0.4f);
	   else gl.glColor4f(1.0f, 0.5f, 0.5f, 0.4f);
	   // The vertex count is the array length divided by 3 (x, y, z per vertex), so setVertices
	   // must be called first.
	   if(closed)gl.glDrawArrays(GL10.GL_LINE_LOOP, 0,vertices.length/3); 
	   else gl.glDrawArrays(GL10.GL_LINE_STRIP, 0,vertices.length/3);
	   
	   // Disable the client state before leaving
	   gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	   gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	   // Lighting is switched back on regardless of its state on entry.
	   gl.glEnable(GL10.GL_LIGHTING);
	   gl.glPopMatrix();
	}
	
	public void setVertices(float[] vertices)
	{
		this.vertices=vertices;
	        vertexBuffer=toFloatBuffer(vertices);	
	        // Four color values per vertex: 9 floats give 3 vertices and 12 colors.
	        float[] colors=new float[vertices.length*4/3];
	        for(int i=0;i<colors.length;i++) colors[i]=1.0f;
	        colorBuffer=toFloatBuffer(colors);	   
	}
	
	public void setHighlighted(boolean highlighted)
	{
		this.highlighted=highlighted;
	}

}
