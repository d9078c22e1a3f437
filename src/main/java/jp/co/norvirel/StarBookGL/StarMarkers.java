/*
 * Builds markers for named stars and draws them as textured point sprites. The constructor picks
 * from the star name catalog the stars bright enough for a name marker and, when isFrontImage is
 * set, a separate label marker, each positioned by the frame. loadMarkerTextures and
 * loadLabelTextures must then run on the GL thread to render the text into textures before
 * drawMarkers and drawLabels are used. Labels with the same text share one texture, found through
 * labelNames.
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
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.StarCatalog;
import unnamed.StarNameCatalog;

public class StarMarkers {
	public Projector converter = new Projector();
	public ArrayList markers = new ArrayList();
	public ArrayList labelMarkers = new ArrayList();
	/**
	 * Lists the distinct label strings in first-seen order; a string's position is its index in
	 * labelTextures.
	 */
	public ArrayList labelNames = new ArrayList();
	public int labelTextures[];
	public int markerTextures[];
	public final int width = 40;
	public final int height = 40;
	public class Marker {
	    public FloatBuffer vertices;
	    public final float scale = 1.2f;
	    public Projector.Vector3 point;
	    public int textureIndex;
	    /**
	     * Holds the spherical form of the transformed position, refreshed by each updatePosition.
	     */
	    public Projector.BodyState projected;
	    public String[] names = new String[3];

	    
	    public Marker(int index, StarNameCatalog.Entry e, float[] c, Projector.Frame frame) {
	    	this.textureIndex = index;
	    	names[0] = e.names[0];
	    	names[1] = e.names[1];
	    	names[2] = e.label;
	    	// point keeps the untransformed position so updatePosition can apply a new frame
	    	// later.
	    	point = getConverter(StarMarkers.this).toVector(c[0], c[1], c[2]);
	    	updatePosition(frame);
	    }
    
	    public void draw(ShaderManager.ProgramHandles handles, boolean asLabel, float zoom) {
	   	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
	   	if(asLabel){
	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
		    		   getLabelTextures(StarMarkers.this)[textureIndex]); 
	        GLES20.glUniform1i(handles.texSampler, 0);
	         
            // Labels draw at 60 times zoom and markers at 200 times, so zoom 1.5 gives 90 and 300.
            GLES20.glUniform1f(handles.pointSize, zoom * 60); // point_size
	   	} else {
	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
	    		   getMarkerTextures(StarMarkers.this)[textureIndex]); 
	        GLES20.glUniform1i(handles.texSampler, 0);
	        GLES20.glUniform1f(handles.pointSize, zoom * 200); // point_size 
	   	}  
	         
		GLES20.glVertexAttribPointer(handles.position, 
				3, GLES20.GL_FLOAT, false, 
				0, vertices);
	 
		GLES20.glDrawArrays(GLES20.GL_POINTS,0, 1);
	    }

	    public void updatePosition(Projector.Frame frame) {
	    	Projector.Vector3 temp = getConverter(StarMarkers.this).transform(frame, point);
	    	projected = getConverter(StarMarkers.this).toSpherical(
	    			getConverter(StarMarkers.this).toVector(temp.x, temp.y, temp.z));
	    	
	    	  // Each call allocates a fresh 12-byte buffer for the single vertex, with x negated
	    	  // and y and z swapped like the other star layers.
	    	  ByteBuffer byteBuf = ByteBuffer.allocateDirect(12); 
	    	   byteBuf.order(ByteOrder.nativeOrder());
	    	   vertices = byteBuf.asFloatBuffer();
   
	           vertices.put(((float) -temp.x * scale));
	           vertices.put(((float) temp.z * scale));
	           vertices.put(((float) temp.y * scale));
	           vertices.position(0); 
	    }
	}

	public StarMarkers(Projector.Frame frame, boolean isFrontImage, StarCatalog catalog){
		// Markers accept a magnitude equal to the limit, but labels only accept one below it.
		int labelLimitMag = 40;
		int markerLimitMag = 40;
		StarNameCatalog nameCatalog = new StarNameCatalog(); 
		int markerIndex = 0;
		for(int i=0; i < nameCatalog.entries.length;i++) {
			boolean isLabel = false;
			boolean isMarker = false;
			final int hipNumber = nameCatalog.entries[i].hipNumber;
			// The star catalog is indexed directly by the entry's hipNumber.
			if(!nameCatalog.entries[i].names[0].equals("") && (catalog.stars[hipNumber].magnitude <= markerLimitMag)) {
				isMarker = true;
			}
			if(isFrontImage && !nameCatalog.entries[i].label.equals("") && (catalog.stars[hipNumber].magnitude < 
					labelLimitMag)) {
				isLabel = true;
			}
			if(isMarker) {
				markers.add(new Marker(markerIndex, nameCatalog.entries[i], catalog.stars[hipNumber].position, frame));
				// Markers are numbered 0, 1, 2 ... in add order, which is also their index into
				// markerTextures.
				markerIndex++;
			}
			if(isLabel) { 
				   // ラベルのテクスチャ番号は loadLabelTextures で振り直す
				   labelMarkers.add(new Marker(isMarker ? markerIndex - 1 : -1, nameCatalog.entries[i], catalog.stars[hipNumber].position, frame));
			}
		}
		// Sized to exactly the number of markers added.
		markerTextures = new int[markerIndex ];
		
	}
	
	public static Projector getConverter(StarMarkers markers) {
		return markers.converter;
	} 

	/**
	 * Searches labelNames in order and returns the position of name, or -1 if it is absent.
	 */
	public final int indexOfName(String name) { 
		int index = 0;
		for(Iterator it = labelNames.iterator();it.hasNext();){
			String n = (String)it.next(); 
			if(name.equals(n)){
				return index;
			}
			index++;
		}
		return -1;
	}
	public void drawLabels(ShaderManager.ProgramHandles handles, float zoom) {
		for(Iterator it = labelMarkers.iterator();it.hasNext();){
			   final Marker m = (Marker)it.next();
		   m.draw(handles, true, zoom);
	    }
	}

	public void drawMarkers(ShaderManager.ProgramHandles handles, float zoom) {	
		for(Iterator it = markers.iterator();it.hasNext();){
			final Marker m = (Marker)it.next();
			m.draw(handles, false, zoom);
	    }

	}
	
	public static int[] getLabelTextures(StarMarkers starMarkers) {
		return starMarkers.labelTextures;
	}

	public static int[] getMarkerTextures(StarMarkers starMarkers) {
		return starMarkers.markerTextures;
	}

	public void loadLabelTextures() {
		for(Iterator it = labelMarkers.iterator();it.hasNext();){
			   final Marker m = (Marker)it.next();
			   // A repeated label reuses its existing slot, so two markers with the same label
			   // share one texture index. A new label is appended and gets the next slot.
			   int index = indexOfName(m.names[2]);
			   if(index >= 0) {
				   m.textureIndex = index; 
			   } else {
				   labelNames.add(new String(m.names[2]));
				   m.textureIndex = labelNames.size() - 1;
			   }
		   }
		
		labelTextures = new int[labelNames.size()];
		int[] textureObjects = new int[labelNames.size()];
		GLES20.glGenTextures(labelNames.size(), textureObjects, 0);
		int index  = 0;
		
		for(Iterator it = labelNames.iterator();it.hasNext();){
			   final String name = (String)it.next();
			   // index is post-incremented here, so the current texture below is
			   // labelTextures[index - 1].
			   labelTextures[index] = textureObjects[index++];
			   
				Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(bitmap);
				 
				Paint textPaint = new Paint(); //　絵をかく その線のスタイル
				textPaint.setTextSize(22 );
				textPaint.setColor(Color.rgb(90, 180, 90));
		
				 // Draws 22-pixel text from x 70 at baseline 77 on the 128-pixel bitmap.
				 tempCanvas.drawText(name, 70, 77, textPaint);

		               GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		               GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
		            		   labelTextures[index - 1]); 
		 
		               GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
		                               GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		               GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		               bitmap.recycle(); 
		}
	}
	/**
	 * index picks which name to render: 0 or 1 for a catalog name, 2 for the label.
	 */
	public void loadMarkerTextures(int index, float scale) {
		
		int[] textureObjects = new int[markers.size()];
		GLES20.glGenTextures(markers.size(), textureObjects, 0);
		   for(Iterator it = markers.iterator();it.hasNext();){
			   final Marker m = (Marker)it.next();
			   // textureIndex runs from 0 to markers.size()-1 in constructor order, so it indexes
			   // both arrays.
			   markerTextures[m.textureIndex] = textureObjects[m.textureIndex];

			   
				Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(bitmap);
				Paint textPaint = new Paint(); //　絵をかく その線のスタイル
				textPaint.setColor(Color.rgb(200, 200, 0));
				textPaint.setStyle(Style.FILL_AND_STROKE);
				textPaint.setTextSize(24 * scale);
				textPaint.setAntiAlias(true);
				float width = textPaint.measureText(m.names[index]);
				// Narrow text starts at the centre, x 128. Wider text is centred, so width 200
				// gives x 28, and width 300 gives -22, which the next check clamps to 0.
				int x = (width < 128 ? 128 : (int)((256 - width) / 2));
				if(x < 0) {
					x = 0;
				}
				tempCanvas.drawText(m.names[index], x, 122, textPaint);

		               GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		               GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
		            		   markerTextures[m.textureIndex]); 
		               
		               GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                               GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		               // The pixels are copied into the bound texture, so the bitmap can be
		               // recycled at once.
		               GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		               bitmap.recycle();
		   }
	}
}
