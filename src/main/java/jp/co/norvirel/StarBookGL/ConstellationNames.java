/*
 * Draws each constellation's name as a textured point sprite at the constellation's catalog
 * position. The constructor builds one single-vertex NameLabel per constellation.
 * loadLabelTextures, which needs a current GL context, renders one label per constellation into
 * its own texture in the same catalog order. drawLabels walks the labels in that order, so the
 * n-th label always uses the n-th texture, and text only appears once the textures are loaded.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConstellationCatalog;

public class ConstellationNames {
	public Projector converter = new Projector();
	public ArrayList labels = new ArrayList();
	/**
	 * Holds one GL texture name per constellation in catalog order; entries stay 0 until
	 * loadLabelTextures fills them.
	 */
	public int[] textures;
	public class NameLabel {
		public FloatBuffer vertices;
		public final float scale = 1.2f;

		public NameLabel(final ConstellationCatalog.Constellation c, int index) {
		     ByteBuffer byteBuf = ByteBuffer.allocateDirect(12); 
		     byteBuf.order(ByteOrder.nativeOrder());
		     vertices = byteBuf.asFloatBuffer(); 
		     // Uses negated x with y and z swapped, matching the star and line layers, scaled by
		     // 1.2.
		     vertices.put(-c.position[0] * scale);
             vertices.put(c.position[2] * scale);
             vertices.put(c.position[1] * scale);
             vertices.position(0);
		}
		
		public void draw(ShaderManager.ProgramHandles handles, int textureIndex, float size) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	 
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
			   getTextures(ConstellationNames.this)[textureIndex]); 
			GLES20.glUniform1i(handles.texSampler, 0);
			// The point size passed to the shader is 200 times size, so 0.5 gives 100.
			GLES20.glUniform1f(handles.pointSize,
							 size * 200);
			GLES20.glVertexAttribPointer(handles.position, 
					3, GLES20.GL_FLOAT, false, 
					0, vertices);
			GLES20.glDrawArrays(GLES20.GL_POINTS,0, 1);
	    }
	}
	
	public void drawLabels(ShaderManager.ProgramHandles handles, float size) {
		 // Counts in step with the list order, which is the order the textures were created in.
		 int texIndex = 0;
		for(Iterator it = labels.iterator();it.hasNext();){
			   final NameLabel name = (NameLabel)it.next();
			   name.draw(handles, texIndex++, size);
	    }
	}

	public ConstellationNames() {
		ConstellationCatalog consCatalog = new ConstellationCatalog();
		textures = new int[consCatalog.constellations.length];
		for(int i = 0; i < consCatalog.constellations.length; i++) {
				labels.add(new NameLabel(consCatalog.constellations[i], i));
		}
	 
	}

	public static int[] getTextures(ConstellationNames constellationNames) {
		return constellationNames.textures;
	}

	public void loadLabelTextures(int index, float scale) {
		 ConstellationCatalog consCatalog = new 
		 ConstellationCatalog();
		    int[] textureObjects =  new int[consCatalog.constellations.length];
		  	
	        GLES20.glGenTextures(consCatalog.constellations.length,
	        		textureObjects, 0);
	        for(int i = 0; i < consCatalog.constellations.length; i++) {
	        	textures[i] = textureObjects[i];
	        	Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);		 	
				Canvas tempCanvas = new Canvas(bitmap);
				Paint textPaint = new Paint(); //　絵をかく その線のスタイル 
		     	// index picks which entry of each constellation's labels array is drawn. Text size
		     	// is 24 times scale, so scale 1.5 gives 36.
		     	textPaint.setTextSize(24 * scale);
		     	textPaint.setAntiAlias(true);
		     	textPaint.setColor(Color.rgb(100, 100, 200));
		     	// Draws the text from x 50 at baseline 115 on the 256-pixel square bitmap.
		     	tempCanvas.drawText(consCatalog.constellations[i].labels[index], 50, 115, textPaint);
		         GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
	            		   textures[i]); 
	              
		         GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
	                               GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
	              // Copies the bitmap into the bound texture, so it can be recycled right after.
	              // Only linear minification is set, so the texture is usable without mipmaps.
	              GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	              bitmap.recycle();  
	        }
	}
 
}
