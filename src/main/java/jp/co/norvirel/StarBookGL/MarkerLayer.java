/*
 * Builds a sprite marker for each catalog slot whose index is non-negative, places it on the sky
 * through the shared Projector, and draws it as two point sprites. The constructor creates the
 * markers and their vertex buffers. loadTextures must then run on the GL thread before
 * drawMarkers, because it fills each marker's textureId and labelTextureId. Each marker gets its
 * own texture holding an "M<index>" caption coloured by kind, while all markers of one kind share
 * one texture decoded from resources.
 */
package jp.co.norvirel.StarBookGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import unnamed.StarCatalog;

public class MarkerLayer {	
	/**
	 * One catalog object. kind selects the shared resource texture and the caption colour, index
	 * is the catalog slot shown in the caption, and vertices holds a single 3-float point rebuilt
	 * by updateGeometry.
	 */
	public class Marker {

		public final float scale = 2.0f;
	    public FloatBuffer vertices;
	    public Projector.Vector3 position;
	    public Projector.BodyState anchor;
	    public int textureId;
	    public int labelTextureId;
	    public int kind;
	    public int sizeParam;
		public int index;

	    /**
	     * コンストラクタ
	     */
	    public Marker(StarCatalog catalog, int index, Projector.Frame frame) {
	    	this.index = index;
	    	StarCatalog.StarEntry star = catalog.entries[catalog.indices[index]];
	        // Catalog types are shifted to start at zero and any kind above 4 becomes 1. Types of
	        // 1 and up therefore give kinds 0 to 4, so loadTextures needs at least five resource
	        // ids.
	        kind = star.type - 1;
	        if (kind > 4) 
	        	kind = 1;
	        sizeParam = star.size;

	        // camera is a field initializer of the outer layer, so it already exists when the
	        // layer constructor creates markers.
	        this.position = getCamera(MarkerLayer.this).toVector(star.coords[0], star.coords[1], star.coords[2]);
	        this.updateGeometry(frame);
	    }

	    public static int getIndex(Marker marker) {
	    	return marker.index;
	    }

	    public static int getKind(Marker marker) {
	    	return marker.kind;
	    }

	    /**
	     * Two point sprites at the same vertex: the per-marker label texture scaled by pointSizeRate,
	     * e.g. pointSizeRate 1.0 gives size 80, then the shared kind texture at 100.
	     */
	    public void draw(ShaderManager.ProgramHandles handles, float pointSizeRate) {
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);	        

	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
	        GLES20.glUniform1i(handles.texSampler, 0);
	        // Point size scales from 80 pixels, so a pointSizeRate of 0.5 gives 40.
	        GLES20.glUniform1f(handles.pointSize, 4.0f * 20.0f * pointSizeRate);
	        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, vertices);
	        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);

	        // second pass with the texture shared by this marker kind, at a fixed size
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, labelTextureId);
	        GLES20.glUniform1i(handles.texSampler, 0);
	        GLES20.glUniform1f(handles.pointSize, 100.0f);
	        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, vertices);
	        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
	    }

	    /**
	     * Recomputes anchor and the vertex from the stored catalog position. vertices is replaced
	     * by a new direct buffer on each call, so a buffer captured earlier keeps the old point.
	     */
	    public void updateGeometry(Projector.Frame frame) {
	        // transform marker position to the current frame
	    	Projector.Vector3 transformed = getCamera(MarkerLayer.this).transform(frame, position);

	        // compute marker's position, in spherical coordinates
	        this.anchor = getCamera(MarkerLayer.this).toSpherical(getCamera(MarkerLayer.this).toVector(transformed.x, transformed.y, transformed.z));

	        // build vertex buffer
	        ByteBuffer buf = ByteBuffer.allocateDirect(3 * 4);
	        // GL reads client-side vertex arrays in native byte order, so the direct buffer must
	        // use it.
	        buf.order(ByteOrder.nativeOrder());
	        vertices = buf.asFloatBuffer();
	        // Axes are reordered for GL as (-x, z, y) and scaled by 2, so a transformed point (1,
	        // 2, 3) becomes (-2, 6, 4).
	        vertices.put((float) -transformed.x * scale);
	        vertices.put((float) transformed.z * scale);
	        vertices.put((float) transformed.y * scale);
	        // Rewinds the buffer so glVertexAttribPointer reads from the first float.
	        vertices.position(0);
	    }
	}

	public ArrayList<Marker> markers = new ArrayList<>();
	/**
	 * Every marker reaches this through getCamera, so all markers project with the same Projector.
	 */
	public Projector camera = new Projector();
	/**
	 * Holds the decoded resource bitmaps in resIds order and keeps them after loadTextures. Their
	 * sizes set the size of each caption texture.
	 */
	public Bitmap[] bitmaps;

	/**
     * コンストラクタ
     */
	public MarkerLayer(Projector.Frame frame) {
	    StarCatalog catalog = new StarCatalog();

	    // マーカー情報を読み込む
	    for (int i = 0; i < catalog.indices.length; i ++) {
	        // Negative entries are skipped, but each kept marker still records its slot i, so
	        // captions can skip numbers. For example, indices {5, -1, 2} give markers M0 and M2.
	        if (catalog.indices[i] >= 0) 
		        markers.add(new Marker(catalog, i, frame));
	    }		
	}

	/**
     * マーカーを描画する
     */
	public void drawMarkers(ShaderManager.ProgramHandles handles, int zoom, float pointSizeRate){
        for (Marker marker : markers) {
            marker.draw(handles, pointSizeRate);
        }
	}

	/**
     * テクスチャを読み込みます。
     */
    public void loadTextures(Resources res, int[] resIds) {
        // テクスチャ情報を読み込みます
    	bitmaps = new Bitmap[resIds.length];
        for (int i = 0; i < resIds.length; i ++) {
            // A resource's position in resIds is its kind number, so resIds[1] becomes the shared
            // texture of kind 1.
            bitmaps[i] = BitmapFactory.decodeResource(res, resIds[i]);
        }

        int[] gltextures = new int[resIds.length];
        GLES20.glGenTextures(resIds.length, gltextures, 0);
        for (int j = 0; j < resIds.length; j ++) {
            // Each decoded bitmap is redrawn into an ARGB_8888 copy, so texImage2D always receives
            // a 32-bit RGBA image whatever the resource decoded to. The copy is recycled after
            // upload, and the original stays in bitmaps.
            Bitmap bmp = Bitmap.createBitmap(bitmaps[j].getWidth(), bitmaps[j].getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            Paint pa = new Paint();
            cv.drawBitmap(bitmaps[j], 0, 0, pa);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gltextures[j]);
            // A linear minification filter keeps the texture complete without mipmaps. The GL
            // default filter expects mipmap levels, and none are uploaded.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
        
	    // One more texture per marker holds its caption, assigned in list order.
	    int[] textureHandle = new int[markers.size()];
	    GLES20.glGenTextures(markers.size(), textureHandle, 0);
	    int i = 0;
        for (Marker marker : markers) {
		    marker.textureId = textureHandle[i];
		    // labelTextureId receives the kind's shared texture, which draw binds in its second
		    // pass, while textureId holds the caption.
		    marker.labelTextureId = gltextures[Marker.getKind(marker)];
		    
	        // The caption bitmap matches its kind bitmap's size and starts fully transparent, so
	        // only the text shows.
	        Bitmap bmp = Bitmap.createBitmap(bitmaps[Marker.getKind(marker)].getWidth(), bitmaps[Marker.getKind(marker)].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas cv = new Canvas(bmp);
	        Paint pa = new Paint();
	        pa.setTextSize(24);
	        pa.setAntiAlias(true);
		    // Caption colours by kind: kinds 0 and 4 are light blue, kind 1 is crimson, and every
		    // other kind is gray.
		    if (Marker.getKind(marker) == 0 || Marker.getKind(marker) == 4) {
		    	int red = 100;
		    	int green = 100;
		    	int blue = 255;
		    	pa.setColor(Color.rgb(red, green, blue));
		    } else
		    if (Marker.getKind(marker) == 1) {
		    	int red = 180;
		    	int green = 0;
		    	int blue = 80;
		    	pa.setColor(Color.rgb(red, green, blue));
		    } else {
		    	pa.setColor(Color.GRAY);
		    }
		    // The text starts at x 66 with its baseline at y 51, in pixels, so a smaller kind
		    // bitmap clips the caption.
		    cv.drawText("M" + Marker.getIndex(marker), 66, 51, pa); 
		    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, marker.textureId);

	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
	        bmp.recycle();
	        i++;
        }        
    }

    /**
     * Static accessor that Marker uses to reach the outer layer's camera.
     */
    public static Projector getCamera(MarkerLayer markerLayer) {
		return markerLayer.camera;
	}
}
