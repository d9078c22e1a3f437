/*
 * Draws the Moon as a textured quad on the sky, sized by comparing a zoom-based size with its
 * apparent radius. setup stores the observer, ephemeris, time, place and zoom. update then builds
 * quad slots in MoonBatch: one slot per cached ephemeris step, or only slot 0. prepare or
 * uploadTexture puts the images into glTextures. A second path, allocate, then setBitmap, then
 * uploadTextures, stores dated images in textureIds so drawForDate can pick the one in effect for
 * a calendar date. Neither draw method does anything until update or prepare has set ready.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;

public class MoonRenderer {
    public Bitmap[] bitmaps;
	public boolean ready;

	/**
	 * These static accessors let the inner MoonBatch read the outer renderer's fields.
	 */
	public static float getOffsetY(MoonRenderer renderer) {
		return renderer.offsetY;
	}

	public static float getOffsetX(MoonRenderer renderer) {
		return renderer.offsetX;
	}

	public static float getZoom(MoonRenderer renderer) {
		return renderer.zoom;
	}

	public static float getScaleFactor(MoonRenderer renderer) {
		return renderer.scaleFactor;
	}

	public static boolean isHighlighted(MoonRenderer renderer) {
		return renderer.highlighted;
	}

	public static Projector getTransform(MoonRenderer renderer) {
		return renderer.projector;
	}

	public void setup(Projector.Frame observer,
			 Ephemeris ephemeris,
			 long timeMillis,
			 double latitude,
			 double longitude,
			 float scaleFactor) {
		this.observer = observer;
		this.ephemeris = ephemeris;
		this.timeMillis = timeMillis;
		this.latitude = latitude;
		this.longitude = longitude;
		// zoom keeps the raw factor and scaleFactor is 1.5 times it, so a factor of 2 gives zoom 2
		// and scaleFactor 3.
		this.zoom = scaleFactor;
		this.scaleFactor = baseScale * scaleFactor;	
	}

	/**
	 * Must run before setBitmap and uploadTextures, which index dates and pendingBitmaps from 0 to
	 * count - 1.
	 */
	public void allocate(int count, float offsetX, boolean highlighted) {
		this.dates = new Calendar[count];
		this.textureIds = new int[count + 1];
		this.pendingBitmaps = new Bitmap[count];

		this.count = count;
		this.offsetX = offsetX;
		this.highlighted = highlighted;
	}

	/**
	 * Needs setup first, and offsetX and zoom must be non-zero because MoonBatch.build divides by
	 * them. Returns the usedBaseSize flag of the last slot built.
	 */
	public boolean update(boolean highlighted, float offsetX, float offsetY) {
		float alignment;
		boolean usedBaseSize;
		this.highlighted = highlighted;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		if (this.ephemeris.count > 0) {
			usedBaseSize = true;
			int j = 0;
			// Builds one quad per cached ephemeris step, with j below 30, the size of MoonBatch's
			// buffer arrays.
			for (j = 0; j < this.ephemeris.count; j++) {
				// computeAngle reads ephemeris.bodies, not the cached state, so every slot gets
				// the same minimum radius.
				alignment = this.computeAngle();
				usedBaseSize = this.batch.build(this.ephemeris.bodyCache[this.moonIndex][j], j, alignment);
			}
		} else {
			// With no cached steps, the ephemeris is recomputed for the stored time and place, and
			// only slot 0 is built.
			this.ephemeris.setTimeAndLocation(this.timeMillis, this.latitude, this.longitude);
			alignment = this.computeAngle();
			usedBaseSize = this.batch.build(this.ephemeris.bodies[this.moonIndex], 0, alignment);
		}
		this.ready = true;
		return usedBaseSize;
	}

	/**
	 * The date is cloned, so later changes to the caller's Calendar do not move the stored key.
	 */
	public void setBitmap(int time, Calendar date, Bitmap bitmap) {
		this.pendingBitmaps[time] = bitmap;
		this.dates[time] = (Calendar) date.clone();
	}

	/**
	 * Replaces the first count dated textures, deleting any earlier GL name first. Every
	 * pendingBitmaps entry must be set, and each is recycled here, so setBitmap must supply fresh
	 * bitmaps before another call.
	 */
	public void uploadTextures() {
		for (int l = 0; l < this.count; l++) {
			int[] names = new int[1];
			if (this.textureIds[l] > 0) {
				names[0] = this.textureIds[l];
				GLES20.glDeleteTextures(1, names, 0);
			}

			int[] glName = new int[1];
			GLES20.glGenTextures(1, glName, 0);
			this.textureIds[l] = glName[0];

			// copy into a 128x128 bitmap with a 2 pixel margin
			Bitmap temp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(temp);
			Paint paint = new Paint();
			// The 2-pixel offset leaves a transparent border, and a source wider or taller than
			// 126 pixels is cropped on the right or bottom.
			canvas.drawBitmap(pendingBitmaps[l], 2.0f, 2.0f, paint);

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[l]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, temp, 0);

			pendingBitmaps[l].recycle();
			temp.recycle();
		}
	}

	/**
	 * Replaces the texture at glTextures[time], where time is below 30. It also rebuilds batch
	 * slot 0 from the current ephemeris bodies, replacing slot-0 geometry that update built from
	 * the cache. The caller's bitmap is not recycled here.
	 */
	public final void uploadTexture(int time, Bitmap bitmap) {
		int[] names = new int[1];
		if (this.glTextures[time] > 0) {
			names[0] = this.glTextures[time];
			GLES20.glDeleteTextures(1, names, 0);
		};

		int[] glName = new int[1];
		GLES20.glGenTextures(1, glName, 0);
		this.glTextures[time] = glName[0];

		float alignment = this.computeAngle();
		this.batch.build(this.ephemeris.bodies[this.moonIndex], 0, alignment);
		Bitmap temp = Bitmap.createBitmap(this.textureSize, this.textureSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 2.0f, 2.0f, paint);

		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.glTextures[time]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, temp, 0);

		temp.recycle();
	}

	/**
	 * When monthly, uploads one texture per ephemeris step from bitmaps and recycles each source,
	 * so bitmaps[0] to bitmaps[count - 1] must be filled first. Otherwise only bitmaps[0] is
	 * uploaded, and it is kept.
	 */
	public void prepare(boolean monthly) {
		if (monthly) {
			for (int l = 0; l < this.ephemeris.count; l++) {
				uploadTexture(l, bitmaps[l]);
				bitmaps[l].recycle();
			}
		} else {
			uploadTexture(0, bitmaps[0]);
		}
		this.ready = true;
	}

	public void drawBase(ShaderManager.ProgramHandles handles) {
		if (this.ready) {
			this.batch.draw(handles, this.glTextures[0], 0);
		}
	}

	/**
	 * With cached steps, draws every slot, each with its own texture when monthly or all with
	 * glTextures[0] otherwise. Without cached steps, monthly picks a dated texture, and the other
	 * case draws slot 0 with glTextures[0].
	 */
	public void drawForDate(ShaderManager.ProgramHandles handles, boolean monthly, Calendar cal) {
		int i;
		if (this.ready) {
			if (this.ephemeris.count > 0) {
				if (monthly) {
					for (i = 0; i < this.ephemeris.count; i++) {
						this.batch.draw(handles, this.glTextures[i], i);
					}
				} else {
					for (i = 0; i < this.ephemeris.count; i++) {
						this.batch.draw(handles, this.glTextures[0], i);
					}
				}
			} else if (monthly) {
				if (this.textureIds == null) {
					return;
				}
				// use the texture of the last date not after the given one
				int texName = this.textureIds[0];
				int ix = 0;
				// Walks dates in order and keeps the last texture whose date is not after cal.
				// With ascending dates d0, d1 and d2 and cal between d1 and d2, the loop stops at
				// index 2 and uses textureIds[1]. A cal before d0 keeps textureIds[0]. dates must
				// be ascending and fully set.
				while (ix < this.dates.length && cal.compareTo(this.dates[ix]) >= 0) {
					texName = this.textureIds[ix];
					ix++;
				}
				this.batch.draw(handles, texName, 0);
			} else {
				this.batch.draw(handles, this.glTextures[0], 0);
			}
		}
	}

    /**
     * Holds up to 30 quad slots. Slot n has a 4-vertex position buffer and a matching
     * texture-coordinate buffer, filled by build and drawn by draw.
     */
    public class MoonBatch {   
    	public FloatBuffer[] vertices;
    	public FloatBuffer[] edgeFlags;
    	public int vertexCount;

    	public MoonBatch() {
	        this.vertices = new FloatBuffer[30];
	        this.edgeFlags = new FloatBuffer[30];
	    }

    	/**
    	 * Builds slot n as a quad centred on bodyState with half-size r. baseSize is the apparent
    	 * radius from computeAngle, and the result is true only when baseSize exceeded the
    	 * computed size.
    	 */
    	public boolean build(Projector.BodyState bodyState, int n, float baseSize) {
    		float[] buffer = new float[12];
    		float[] flags = new float[8];
    		// For example, offsetY 1000, offsetX 500 and zoom 1 give 1000 * 0.8 / 500 / 1 = 1.6.
    		float magnitude = (getOffsetY(MoonRenderer.this) * 0.8f) / getOffsetX(MoonRenderer.this) / getZoom(MoonRenderer.this);
    		// Converts (scaleFactor + distance / 30) from degrees to radians and scales it.
    		// scaleFactor 1.5, distance 0.00257 and magnitude 1.6 give about 0.0419.
    		float r = (float) ((getScaleFactor(MoonRenderer.this) + (float) bodyState.distance / 30.0f) * (2.0 * Math.PI) / 360.0 * magnitude);
    		boolean usedBaseSize = false;
    		// The computed r is kept only when highlighted and at least baseSize; otherwise the
    		// quad uses baseSize. In the example, baseSize is about 0.0045, so an unhighlighted
    		// Moon shrinks to that.
    		if (baseSize > r) {
	    		r = baseSize;
    			usedBaseSize = true;
    		} else if (!isHighlighted(MoonRenderer.this)) {
	    		r = baseSize;
    		}

    		// Corners are in triangle-strip order, two on one side and then two on the other, so
    		// the four vertices form two triangles.
    		float[][] offset = { { -r, r }, { r, r }, { -r, -r }, { r, -r } };
    		int index = 0;
    		int flagIndex = 0;
    		for (int i = 0; i < 4; i++) {
    			Projector.MutablePoint p = getTransform(MoonRenderer.this).toMutablePoint(bodyState);
	    		p.latitude = p.latitude + offset[i][0];
	    		// Dividing by |cos latitude| widens the longitude offset away from the equator so
	    		// the quad keeps a similar angular width. Near a pole the divisor nears zero and
	    		// the offset grows very large.
	    		p.longitude = (float) (p.longitude + offset[i][1] / Math.abs(Math.cos((double) p.latitude)));
	    		Projector.Vec3 v = getTransform(MoonRenderer.this).toVec3(p);
	    		// Axes are reordered for GL as (-x, z, y) and halved.
	    		buffer[index] = -0.5f * v.x;
	    		index++;
	    		buffer[index] = 0.5f * v.z;
	    		index++;
	    		buffer[index] = 0.5f * v.y;
	    		index++;

	    		// Texture coordinates come from the corner signs, so the four corners map to
	    		// (1,1), (0,1), (1,0) and (0,0).
	    		flags[flagIndex] = offset[i][0] < 0.0f ? 1.0f : 0.0f;
	    		flagIndex++;
	    		flags[flagIndex] = offset[i][1] > 0.0f ? 1.0f : 0.0f;
	    		flagIndex++;
	        }

	        // The 48 bytes hold the 12 floats of four vertices, and the 32 bytes below hold their
	        // 8 texture coordinates.
	        ByteBuffer buf = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder());
	        this.vertices[n] = buf.asFloatBuffer();
	        this.vertices[n].put(buffer);
	        this.vertices[n].position(0);
	        // This is always 4 and is shared by every slot.
	        this.vertexCount = index / 3;

	        ByteBuffer flagBuf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
	        this.edgeFlags[n] = flagBuf.asFloatBuffer();
	        this.edgeFlags[n].put(flags);
	        this.edgeFlags[n].position(0);

	        return usedBaseSize;
    	}

    	public void draw(ShaderManager.ProgramHandles handles, int textureId, int n) {
    		// Slots that were never built stay null and are skipped.
    		if (this.vertices[n] != null) {
    			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		        GLES20.glUniform1i(handles.texSampler, 0);

		        GLES20.glVertexAttribPointer(handles.texCoord, 2, GLES20.GL_FLOAT, false, 0, edgeFlags[n]);
		        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, vertices[n]);
		        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
    		}
    	}
    }

    // apparent radius: lunar radius in km against the distance converted from AU to km
    public final float computeAngle() {
    	Projector.BodyState moon = ephemeris.bodies[this.moonIndex];
    	// For example, a distance of 0.00257 gives atan2(1737.4, about 384466), which is about
    	// 0.0045 radians.
    	return (float) Math.atan2(1737.4, moon.distance * 149597870.0);
    }

/**
 * setup multiplies the factor it is given by this to form scaleFactor.
 */
public final float baseScale = 1.5f;
public float scaleFactor = 1.5f;
public float zoom = 1.0f;
public Projector.Frame observer;
public Ephemeris ephemeris;
public long timeMillis;
public double latitude;
public double longitude;
public Projector projector = new Projector();
public MoonBatch batch = new MoonBatch();
public final int moonIndex = Ephemeris.Planet.MOON.getIndex();
public double angle = 0.0;
public boolean highlighted;
public float offsetX;
public float offsetY;
public int count = 0;
public final int textureSize = 128;
/**
 * Per-step textures used by prepare and uploadTexture. A value of 0 marks an empty slot, which is
 * never deleted.
 */
public int[] glTextures = new int[30];
public Bitmap[] pendingBitmaps;
/**
 * dates and textureIds stay null until allocate, and drawForDate returns early while textureIds is
 * null.
 */
public Calendar[] dates = null;
public int[] textureIds = null;

public MoonRenderer(MoonModel owner) {
	this.ready = false;
	this.bitmaps = new Bitmap[30];
    this.glTextures[0] = 0;
}
}
