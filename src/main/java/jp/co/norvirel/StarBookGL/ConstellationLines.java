/*
 * Turns the constellation catalog's list of star-index pairs into polylines and draws them as GL
 * line strips. The constructor merges consecutive pairs that share an endpoint into one chain. It
 * hands each finished chain to LineSegment, which transforms the star positions by the frame into
 * a native-order float buffer.
 */
package jp.co.norvirel.StarBookGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConstellationCatalog;
import unnamed.StarCatalog;

public class ConstellationLines { 
	public Projector converter = new Projector();
	public ArrayList lines = new ArrayList();
	public class LineSegment {
		public FloatBuffer vertices;
		public final float scale = 8.0f;
		public final int vertexCount;
		public Projector.Vector3[] points;
		/**
		 * Reads only the first c indices of v, since the shared array is reused and may hold
		 * leftovers beyond c.
		 */
		public LineSegment(int[] v, int c, 
		final StarCatalog starCatalog, Projector.Frame frame) {
			float[] points3f = new float[c * 3];
			points = new Projector.Vector3[c]; 

			int n = 0; 
			for(int k = 0; k < c; k++) {
				points[k] = getConverter(ConstellationLines.this).toVector
				    (starCatalog.stars[v[k]].position[0],
				     starCatalog.stars[v[k]].position[1],
				     starCatalog.stars[v[k]].position[2]);
				Projector.Vector3 temp = getConverter(ConstellationLines.this).transform(frame, points[k]);
				// Negates x and swaps y and z before scaling by 8, the same axis mapping the label
				// and star layers use.
				points3f[n++] =  (float)-temp.x * scale;
				points3f[n++] = (float)temp.z * scale; 
			    points3f[n++] = (float)temp.y * scale;
	    	}
			// Each point is three 4-byte floats, so 12 bytes per point, in native byte order so GL
			// reads the floats as written.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(c*12);
			byteBuf.order(ByteOrder.nativeOrder());
			vertices = byteBuf.asFloatBuffer();
			vertices.put(points3f);
			vertices.position(0);
			vertexCount = n / 3;
		}
		
		public void draw(ShaderManager.ProgramHandles handles){ 
			GLES20.glVertexAttribPointer(handles.position, 
					3, GLES20.GL_FLOAT, false, 
					0, vertices);
			GLES20.glLineWidth(1);
			GLES20.glDrawArrays(GLES20.GL_LINE_STRIP,0, vertexCount);
		}
	}
	public void draw(ShaderManager.ProgramHandles handles) {
		for(Iterator it = lines.iterator();it.hasNext();){
			   final LineSegment line = (LineSegment)it.next();
	           line.draw(handles);
		}
	}

	public static Projector getConverter(ConstellationLines constellationLines) {
		return constellationLines.converter;
	}
	
	public ConstellationLines(Projector.Frame frame, final StarCatalog catalog) { 
  ConstellationCatalog ccata = new ConstellationCatalog();
         
        // Holds the indices of one chain, up to 50 per chain.
        int[] loop = new int[50];
        int loopCounter = 0;
        
        long b = 0;
        long a = 0; 
        final long[] bs = ccata.lineSegments;
		for(int i = 0; i < bs.length;) {
    		a = bs[i++];
    		b = bs[i];
    		// A zero in either slot ends the pair list.
    		if(a == 0 || b == 0) break;
    	    loop[loopCounter++] = (int)a;
    	    // 次の線分の始点が今の終点と異なれば折れ線を確定する
     	 	if(bs[++i] != b) { 
    		    loop[loopCounter++] = (int)b;
    
    		    lines.add(new LineSegment(loop, loopCounter, catalog, frame));
        
    		    loopCounter = 0; 
    		}
      }
	}
}
