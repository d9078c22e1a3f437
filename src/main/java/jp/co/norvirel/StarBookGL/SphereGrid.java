/*
 * Builds a coordinate grid of 24 meridians and 17 parallels on a sphere of radius 10 and draws it
 * as lines. Each Ring computes its vertices once into a native-order buffer. draw tells the two
 * kinds apart only by vertex count.
 */
package jp.co.norvirel.StarBookGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class SphereGrid {
	public ArrayList rings = new ArrayList();
	public class Ring { // 経線（縦の線） または 緯線（横の線）
		public FloatBuffer vertices;
		public final float radius = 10.0f;
		public final int vertexCount;
		public Ring(boolean meridian, int longitude) {
			if(meridian){ // 経線（縦の線）
				// 33 latitudes from 80 down to -80 in 5 degree steps fill the 33 slots.
				vertexCount = 11*3;
				float[] ring = new float[vertexCount * 3];
				int index = 0; 
				for(int i = 80; i >= -80; i -=5){
				    // h is the ring radius at latitude i and y is its height; at 60 degrees, h is
				    // 5 and y is about 8.66.
				    float h = radius * (float)Math.cos(Math.toRadians(i));
				    float y = radius * (float)Math.sin(Math.toRadians(i)); 
					// longitude is a step number of 15 degrees each, so steps 0 to 23 go round
					// once.
					ring[index] = h * (float)Math.cos(Math.toRadians(longitude*15)); 
					ring[index + 1] = y;
					ring[index + 2] = h * (float)Math.sin(Math.toRadians(longitude*15)); 
					index += 3;
				}
				ByteBuffer byteBuf = ByteBuffer.allocateDirect(ring.length*4);
				byteBuf.order(ByteOrder.nativeOrder());
				vertices = byteBuf.asFloatBuffer();
				vertices.put(ring);
				vertices.position(0);
			} else { // 緯線（横の線）
				// 48 points spaced 7.5 degrees apart cover the full circle, and the line loop
				// closes it.
				vertexCount = 48;
				float[] ring = new float[vertexCount * 3];
				int index = 0; 
					    // For a parallel, longitude carries the latitude in degrees, so h and y
					    // are the same for every point.
					    float h = radius * (float)Math.cos(Math.toRadians(longitude));
				for(int i = 0; i < 48 ; i += 1){
						float y = radius * (float)Math.sin(Math.toRadians(longitude));
					ring[index] = h* (float)Math.cos(Math.toRadians(i/2.0f*15)); 
					ring[index + 1] = y; 
							  ring[index + 2] = h * (float)Math.sin(Math.toRadians(i/2.0f*15));
					index += 3;
				}
				ByteBuffer byteBuf = ByteBuffer.allocateDirect(ring.length*4);
				byteBuf.order(ByteOrder.nativeOrder());
				vertices = byteBuf.asFloatBuffer();
				vertices.put(ring);
				vertices.position(0);
				
			}
 
	}
		public void draw(ShaderManager.ProgramHandles handles){ 
			GLES20.glVertexAttribPointer(handles.position, 
					3, GLES20.GL_FLOAT, false, 
					0, vertices);
			   GLES20.glLineWidth(1);
           // Only meridians have 33 vertices, so they are drawn as open arcs from 80 to -80, while
           // the 48-point parallels are closed into loops. A parallel given 33 points would be
           // drawn open.
           if(vertexCount == 33) {
     		   GLES20.glDrawArrays(GLES20.GL_LINE_STRIP,0, vertexCount);
           } else {
           	   GLES20.glDrawArrays(GLES20.GL_LINE_LOOP,0, vertexCount);
           }
		}
	}
	
	public SphereGrid(){ 
		for(int i = 0; i < 24; i++){ // 15度ごと
			rings.add(new Ring(true, i)); //  経線
	    }	
		// Adds parallels every 10 degrees from 80 to -80, 17 in all.
		for(int i = 80; i >= -80; i -=10){
			rings.add(new Ring(false, i)); // 緯線 
		}
	}
 
	public void draw(ShaderManager.ProgramHandles handles) {
		for(Iterator it = rings.iterator();it.hasNext();){
		   final Ring r = (Ring)it.next();
		   r.draw(handles); 
	    }
	}
}
