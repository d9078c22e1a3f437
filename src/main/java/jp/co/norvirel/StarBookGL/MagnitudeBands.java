/*
 * Sorts catalog stars into six brightness bands and draws each band as one batch of glow point
 * sprites, brighter bands larger. computeBands makes two passes over the catalog: first it counts
 * stars per band to size exact direct buffers, then it fills them with frame-transformed
 * positions. It must therefore run before any draw. loadGlowTexture builds the shared glow texture
 * on the GL thread, and drawBands binds it once before drawing the first count bands.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.StarCatalog;

public class MagnitudeBands {
	public final int bandCount = 6;
	public Projector converter = new Projector();
	/**
	 * Holds one vertex buffer per band; each stays null until computeBands runs.
	 */
	public FloatBuffer[] bandBuffers = new FloatBuffer[bandCount];
	public final int[] bandSizes = new int[bandCount];
	public final int[] bandLimits = new int[bandCount];
    public final float pointScale = 2.0f;
    public int glowTexture;

	public MagnitudeBands() {
	}
	
	public void computeBands(Projector.Frame frame, StarCatalog catalog) {
		for(int b = 0; b < bandCount; b++){
			// The limits become 10, 20, ... 60, so a star whose magnitude value is 35 lands in
			// band 3, and one above 60 lands in no band.
			bandLimits[b] = (b+1)*10;//  1-6 等級
			bandSizes[b] = 0;
		}
		for(int i = 0; i < catalog.stars.length; i++) {
			StarCatalog.Star s = catalog.stars[i]; 
	        if (s.magnitude <= bandLimits[0]) {
	            bandSizes[0]++;
	        } else if (s.magnitude <= bandLimits[1]) {
	            bandSizes[1]++;
	        } else if (s.magnitude <= bandLimits[2]) {
	            bandSizes[2]++;
	        } else if (s.magnitude <= bandLimits[3]) {
	            bandSizes[3]++;	        	
	        } else if (s.magnitude <= bandLimits[4]) {
	            bandSizes[4]++;
	        } else if (s.magnitude <= bandLimits[5]) {
	            bandSizes[5]++;
	        }
		}
        // The buffers are sized from the first pass's counts, so the second pass must classify
        // stars exactly the same way or a put would pass a buffer's end.
        ByteBuffer byteBuffers[] = new ByteBuffer[bandCount];
		for(int b = 0; b < bandCount; b++) {
			 byteBuffers[b] = ByteBuffer.allocateDirect(bandSizes[b] * 12);
			 byteBuffers[b].order(ByteOrder.nativeOrder());
			 bandBuffers[b] = byteBuffers[b].asFloatBuffer();
		}
		
		for(int i = 0; i < catalog.stars.length; i++) {
			StarCatalog.Star s = catalog.stars[i];   
			int b = -1;
	        if (s.magnitude <= bandLimits[0]) {
	        	b = 0;
	        } else if (s.magnitude <= bandLimits[1]) {
	        	b = 1;
	        } else if (s.magnitude <= bandLimits[2]) {
	        	b = 2;
	        } else if (s.magnitude <= bandLimits[3]) {
	        	b = 3;	        	
	        } else if (s.magnitude <= bandLimits[4]) {
	        	b = 4;
	        } else if (s.magnitude <= bandLimits[5]) {
	        	b = 5;
	        }
	        // Stars fainter than the last limit are skipped.
	        if (b >= 0) {
	        	Projector.Vector3 p = converter.toVector(s.position[0],s.position[1],s.position[2]);
	            p = converter.transform(frame, p);
	         
	            bandBuffers[b].put((float) -p.x * pointScale);
	            bandBuffers[b].put((float) p.z * pointScale);
	            bandBuffers[b].put((float) p.y * pointScale);
	         }
		}
        // Rewinds each filled buffer so glVertexAttribPointer reads from the first vertex.
        for(int b = 0; b < bandCount; b++)
			bandBuffers[b].position(0);
	}

	public void drawBands(ShaderManager.ProgramHandles handles, int count, float zoom){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	
  		   GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
  				   glowTexture); 
              
  		GLES20.glUniform1i(handles.texSampler, 0);
  	// count caps how many bands are drawn, brightest first; count 3 draws bands 0 to 2.
  	for(int b = 0; b < bandCount && b < count; b++) {
 		drawBand(handles, b, zoom);	 
  	}
	}

	public final void drawBand(ShaderManager.ProgramHandles handles, int b, float zoom) {
		final float[] pointsize = {20, 12, 11, 8, 5, 3};
		// The point size shrinks with each band; band 0 at zoom 1.5 gives 30.
		GLES20.glUniform1f(handles.pointSize, pointsize[b] * zoom);
		GLES20.glVertexAttribPointer(handles.position, 
				3, GLES20.GL_FLOAT, false, 
				0, bandBuffers[b]);

		GLES20.glDrawArrays(GLES20.GL_POINTS,0, bandSizes[b]);
		
	}
	public void loadGlowTexture() {
		int textureObjects[] = new int[1];

		GLES20.glGenTextures(1, textureObjects, 0);
		glowTexture = textureObjects[0];
		int size = 128; 
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);		 	
		Canvas tempCanvas = new Canvas(bitmap);
		Paint textPaint = new Paint();
		textPaint.setStyle(Style.FILL);
		textPaint.setStrokeWidth(1);
		int maxLuminosity = 50;
	// radius is (int)(128*0.33)=42 and thres is (int)(42*0.95)=39, so g is 50/3, about 16.7.
	int radius = (int)(size * 0.33f);
		int thres = (int)(radius * 0.95f);
		float g = (float) maxLuminosity / (radius - thres);
		
   		float p = maxLuminosity; 
   		// Filled circles are drawn from small to large, each blended over the last. A pixel near
   		// the centre is covered by nearly all 42 circles and one near the rim by few, so the glow
   		// brightens inward. Alpha stays 50 up to l=39, then drops to about 33 and 17 on the last
   		// two rings.
   		for(int l=0; l < radius; l++) {
        	if (l > thres) {
        		p -= g;
            } 
        	textPaint.setColor(Color.argb((int)p, 255, 255, 255));
        	   tempCanvas.drawCircle(size>>1, size>>1, l, textPaint);
        } 
		       GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		       GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
		    		   glowTexture);
		 
		       GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
		                       GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		       GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		       bitmap.recycle();
	}
}
