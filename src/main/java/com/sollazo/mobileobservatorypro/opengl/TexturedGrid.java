package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a triangle strip grid whose x and z scale with the square root of the height fraction,
 * giving a paraboloid-like surface.
 */
public class TexturedGrid
{
   protected static float[] whiteColor=new float[]{1.0f,1.0f,1.0f,1.0f};
   // Contains a list of vertexes to be constructed
   private FloatBuffer vertexBuffer;
   //Texture Variables	
   private FloatBuffer texCoordBuffer;
   private float[] texCoords =null;
   private float[] texCoordArray;
   private Bitmap texture;
   private float radius;
   private boolean textured=true;  
     
   
   //Create the grid itself
   private int rows;
   private int columns;  
   private float scaleY;
   //Various numerical modifiers
   private int cullMode = GL10.GL_BACK;
   private int frontFace = 1;
   private float textureScale=1;
   float quadTexCoords[] = {
		    0.0f, 1.0f,
		    1.0f, 1.0f,
		    0.0f, 0.0f,
		    1.0f, 0.0f
		    };
   private final int[] textureIds = new int[1];

   //The following creates one texture and places into it the texture described by the bitmap
   private void loadTexture(GL10 gl,Context context) 
   {
	  // With no bitmap no texture is generated, and textureIds[0] stays 0.
	  if(texture==null) return;
      gl.glGenTextures(1, textureIds, 0); //Create Texture
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0); 	  	   
       // Linear texture filtering
       gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
       gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);   
   }
	   
   //Convert a floating point array to an OpenGL float buffer.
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
	
	public void draw(GL10 gl) 
	{			   
	   gl.glMatrixMode(GL10.GL_MODELVIEW);
       gl.glDisable(GL10.GL_CULL_FACE);
       gl.glDisable(GL10.GL_LIGHTING); 
	   gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		   		   		
       if(texCoords!=null)
       {
	      //Configure texture mapping
	      gl.glEnable(GL10.GL_TEXTURE_2D);
          //Enable the vertex and texture state
          gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
          //Bind the texture
          gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
          //Point to our buffers
	      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,texCoordBuffer);	
	   }
       gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);      	   
	   // Draws columns*2*rows+2 vertices: every row plus the duplicated final pair.
	   gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,(columns+0)*2*rows+2);      
	   // Disable the client state before leaving
	   gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

		
	public void build(int verticalSlices, 
			          			int horizontalSlices, 
			          			float radius,
			          			float AdjY,
			          			boolean isTextured, 
			          			GL10 gl,Context context,Bitmap texture)
	{   
		this.texture=texture;
		// Loads the texture before radius and grid size are set; each call generates a new texture
		// id.
		loadTexture(gl,context); //Recreate texture
		// textureScale is 1, so the stored radius equals the argument; the vertices below use the
		// raw radius.
		this.radius=textureScale*radius;		
		rows=verticalSlices;
		columns=horizontalSlices;
        scaleY = AdjY;
        textured=isTextured;
		//Setup face culling and orientation
        if (!isTextured) {
            cullMode = GL10.GL_FRONT;
            frontFace = -1;
        }
		rows = verticalSlices;
		columns = horizontalSlices;		
		// The vertex buffer that holds the Vertices
		float[] vertices;
		// Each row spans 1/rows of the range; the cos and sin values below are computed but
		// unused.
		float inverseSliceCount=1.0f/(rows+0);
		//Where j is the row and i is the column of the grid, v and t track the vertex and texture coordinate
			vertices= new float[((columns*2)+2)*rows*3];
			texCoords=texCoordArray= new float[((columns*2)+2)*rows*2];
		//Define Loop Variables Used In Both Drawing Styles	
		int v=0;
		int t=0;
		for(int j = 0; j < rows;j++)
		{			
		  double currentLowerYCosVal =        Math.cos(((inverseSliceCount*(j+0)-0.5f)*Math.PI));
		  double currentUpperYCosVal =        Math.cos(((inverseSliceCount*(j+1)-0.5f)*Math.PI));;
		  double currentLowerYSinVal =        Math.sin(((inverseSliceCount*(j+0)-0.5f)*Math.PI));
		  double currentUpperYSinVal =        Math.sin(((inverseSliceCount*(j+1)-0.5f)*Math.PI));
		  double currentLowerFractionalIndex=(double)(j+0)*1.0/(rows+0d);
		  double currentUpperFractionalIndex=(double)(j+1)*1.0/(rows+0d);		  
	      for(int i = 0; i < columns; i++)             
		  {
          //Set all vertices		         
		    //Using slices-1 as the divisor makes the last column of points join up with the first, instead of being half a slice off.
		    double a =Math.PI*2*(float)i*(1.0f/(columns-1));
		    double currentXCosVal1 =  Math.cos(a);
		    double currentZSinVal1 =  Math.sin(a);
		    // Height is radius times j/rows, and the ring radius is radius*scaleY*sqrt(j/rows);
		    // row 0 collapses to the apex.
		    vertices[v+0] = (float)(radius*scaleY*Math.sqrt(currentLowerFractionalIndex)*currentXCosVal1);
			vertices[v+1] = (float)(radius*currentLowerFractionalIndex);
			vertices[v+2] = (float)(radius*scaleY*(Math.sqrt(currentLowerFractionalIndex)*currentZSinVal1)); 
			vertices[v+3] = (float)(radius*scaleY*Math.sqrt(currentUpperFractionalIndex)*currentXCosVal1);
			vertices[v+4] = (float)(radius*currentUpperFractionalIndex);
			vertices[v+5] = (float)(radius*scaleY*(Math.sqrt(currentUpperFractionalIndex)*currentZSinVal1)); 			
            if(texCoords!=null)
         	{   
		       //Using slices-1 instead of slices makes the last column of points join up with the first, instead of being half a slice off.
               float b=1.0f-((float)i*(1.0f/(columns-1)));
               texCoords[t + 0] = b;
               texCoords[t + 1] = 1.0f-(inverseSliceCount*(j + 0));
               texCoords[t + 2] = b;
               texCoords[t + 3] = 1.0f-inverseSliceCount*(j + 1);                    							
			}    
			v=v+6;
			if(texCoords!=null) t=t+4;
			//Duplicate the last vertex pair after the row
			if(i+1==horizontalSlices)
			{
			   vertices[v+0] = vertices[v-3]; 
			   vertices[v+3] = vertices[v-3];       			   
			   vertices[v+1] = vertices[v-2];
			   vertices[v+4] = vertices[v-2];
			   vertices[v+2] = vertices[v-1]; 
			   vertices[v+5] = vertices[v-1];    
               if(texCoords!=null)
           	   {   
                  texCoords[t + 0] = texCoords[t-2];
                  texCoords[t + 2] = texCoords[t-2];
                  texCoords[t + 1] = texCoords[t-1];
                  texCoords[t + 3] = texCoords[t-1];           			  
			   }                
			}
		  }                                    
        }		
		   
		   vertexBuffer=toFloatBuffer(vertices);
		   if(texCoords!=null) texCoordBuffer=toFloatBuffer(texCoords);
	}
}
