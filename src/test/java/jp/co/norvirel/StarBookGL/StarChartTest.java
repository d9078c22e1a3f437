package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StarCatalog;

@RunWith(RobolectricTestRunner.class)
public class StarChartTest {

	/** Screen direction of a vertex through a matrix, as a unit view-space ray (w > 0 required). */
	private static double[] ray(float[] m, float x, float y, float z, StarChartGLSurfaceView v) {
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, m, 0, new float[] {x, y, z, 1f}, 0);
		assertTrue("behind the camera", clip[3] > 0);
		// undo the frustum of updateFrustum (near 0.1, half height 1/scale, half width ratio/scale)
		float scale = v.zoomLevel * 10 * (v.aspectRatio < 1 ? v.aspectRatio : 1);
		double dx = clip[0] / clip[3] * v.aspectRatio / scale / 0.1, dy = clip[1] / clip[3] / scale / 0.1;
		double n = Math.sqrt(dx * dx + dy * dy + 1);
		return new double[] {dx / n, dy / n, -1 / n};
	}

	@Test
	public void polarisSitsDueNorthAtTheLatitude() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StarChartGLSurfaceView view = new StarChartGLSurfaceView(activity, null);
		StarChartGLSurfaceView.StarChartRenderer r = view.renderer;
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 800, 480);
		view.setLocation(9.0, 35.7, 139.7);
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.JUNE, 21, 21, 30, 0);
		view.setTime(cal, false);
		view.setViewAngles(0f, 35.7f); // look north, up at the pole
		r.onDrawFrame(null);

		// Polaris by its J2000 place (RA 37.95, Dec +89.26), not by its index
		double ra = Math.toRadians(37.95), dec = Math.toRadians(89.26);
		double[] pol = {Math.cos(dec) * Math.cos(ra), Math.cos(dec) * Math.sin(ra), Math.sin(dec)};
		StarCatalog.Star polaris = null;
		double best = 0;
		for (StarCatalog.Star s : view.sunDisc.stars) {
			double d = s.position[0] * pol[0] + s.position[1] * pol[1] + s.position[2] * pol[2];
			if (d > best) { best = d; polaris = s; }
		}
		assertTrue("Polaris not in the catalog", best > Math.cos(Math.toRadians(0.1)));
		assertTrue("Polaris is no band star", polaris.magnitude <= 30);

		// its vertex as drawn: the band vertex nearest the star's own (-x, z, y)
		float[] vx = null;
		best = -1;
		for (int b = 0; b < view.getSunTable.bandCount; b++) {
			FloatBuffer buf = view.getSunTable.bandBuffers[b];
			for (int i = 0; i < view.getSunTable.bandSizes[b]; i++) {
				float x = buf.get(3 * i), y = buf.get(3 * i + 1), z = buf.get(3 * i + 2);
				double d = (-x * polaris.position[0] + z * polaris.position[1] + y * polaris.position[2])
						/ Math.sqrt(x * x + y * y + z * z);
				if (d > best) { best = d; vx = new float[] {x, y, z}; }
			}
		}
		assertTrue("Polaris's vertex not in its band", best > Math.cos(Math.toRadians(1)));

		// the horizon point due north at altitude = latitude, in CompassRenderer's layout
		double lat = Math.toRadians(35.7);
		double[] sky = ray(view.mvpMatrix, vx[0], vx[1], vx[2], view);
		double[] hor = ray(view.tiltMatrix, -(float) Math.cos(lat), (float) Math.sin(lat), 0f, view);
		double sep = Math.toDegrees(Math.acos(Math.min(1, sky[0] * hor[0] + sky[1] * hor[1] + sky[2] * hor[2])));
		assertTrue("Polaris is " + sep + " deg from the north celestial pole", sep < 1.0);
	}
}
