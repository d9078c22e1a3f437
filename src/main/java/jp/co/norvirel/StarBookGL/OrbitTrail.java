/*
 * Turns a sequence of sky positions into three line strips on a sphere of radius 8. The main path
 * runs through the non-null interior points, and two short joins link each endpoint to the nearest
 * kept inner point. Null interior points are dropped, so the line closes over gaps. If either
 * endpoint is null, the constructor stops early, all segments stay null and both draw methods do
 * nothing.
 */
package jp.co.norvirel.StarBookGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OrbitTrail {
    public TrailRing startSegment = null;
    public TrailRing mainSegment = null;
    public TrailRing endSegment = null;

	/**
	 * Needs at least one non-null point between the two endpoints, because the last kept inner
	 * point is read at realCount - 1.
	 */
	public OrbitTrail(Projector.MutablePoint[] points) {
	    int numSteps = points.length;

	    if (points[0] == null || points[numSteps - 1] == null) {
	        return;
	    }

	    int realCount = 0;
	    int limit = numSteps - 1;
	    Projector.MutablePoint[] buffer = new Projector.MutablePoint[numSteps];
	    // Only indices 1 to length - 2 are scanned, since the endpoints belong to the short
	    // segments.
	    for (int i = 1; i < limit; i ++) {
	    	Projector.MutablePoint point = points[i];
	        if (point != null) {
	            buffer[realCount] = point;
	            realCount ++;
	        }
	    }
	    this.mainSegment = new TrailRing(buffer, realCount);

	    // The buffer is reused; TrailRing copies into its own float array, so overwriting it
	    // afterwards does not disturb mainSegment. Each end joins the nearest kept inner point.
	    Projector.MutablePoint firstInner = buffer[0];
	    Projector.MutablePoint lastInner = buffer[realCount - 1];
	    buffer[0] = points[0];
	    buffer[1] = firstInner;
	    this.startSegment = new TrailRing(buffer, 2);

	    buffer[0] = lastInner;
	    buffer[1] = points[numSteps - 1];
	    this.endSegment = new TrailRing(buffer, 2);
	}

    public void draw(ShaderManager.ProgramHandles handles) {
        // startSegment is set only when the constructor ran to the end, so it stands in for all
        // three segments.
        if (startSegment != null) {
            mainSegment.draw(handles);
        }
    }

    public void drawEnds(ShaderManager.ProgramHandles handles) {
        if (startSegment != null) {
            startSegment.draw(handles);
            endSegment.draw(handles);
        }
    }

    // TrailRing表示オブジェクト
    public class TrailRing {
	    public FloatBuffer vertices;
	    public final float radius = 8.0f;
	    public final int vertexCount;

		/**
		 * Needs at least count non-null entries in points; a null inside that range throws.
		 */
		public TrailRing(Projector.MutablePoint[] points, int count) {
	        // store vertices polar coordinates in a float buffer
	        // here, vertices are considered to belong to the celestial sphere
	        int index = 0;
	        float[] coordinates = new float[count * 3];
	        for (int i = 0; i < count; i ++) {
	            // Longitude in radians becomes degrees turned by 180 and is wrapped once each way
	            // into [0, 360). Latitude becomes declination in degrees.
	            float a = (float) Math.toDegrees(points[i].longitude);
	            a += 180.0f;
	            if (a >= 360.0f) a -= 360.0f;
	            if (a < 0.0f) a += 360.0f;
	            float dec = (float) Math.toDegrees(points[i].latitude);

	            float rCosDec = this.radius * (float) Math.cos(Math.toRadians(dec));
	            // Converts spherical to Cartesian with y up. Longitude 0 and latitude 0 give a =
	            // 180 and the point (-8, 0, 0).
	            coordinates[index] = rCosDec * (float) Math.cos(Math.toRadians(a));
	            index ++;
	            coordinates[index] = this.radius * (float) Math.sin(Math.toRadians(dec));
	            index ++;
	            coordinates[index] = rCosDec * (float) Math.sin(Math.toRadians(a));
	            index ++;
	        }

	        // Four bytes per float and three floats per point, in native order for GL.
	        ByteBuffer buf = ByteBuffer.allocateDirect(count * 3 * 4);
	        buf.order(ByteOrder.nativeOrder());
	        this.vertices = buf.asFloatBuffer();
	        this.vertices.put(coordinates);
	        this.vertices.position(0);

	        this.vertexCount = index / 3;
	    }

	    public void draw(ShaderManager.ProgramHandles handles) {
	        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, vertices);
	        // Strips of more than two points are drawn 5 wide; only the main path can be that
	        // long. Two-point joins and short main paths are drawn 2 wide.
	        if (this.vertexCount > 2) {
	            GLES20.glLineWidth(5.0f);
	        } else {
	            GLES20.glLineWidth(2.0f);
	        }
	        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, this.vertexCount);
	    }
	}
}
