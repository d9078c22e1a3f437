package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertTrue;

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

	/** A vertex through a matrix, as a unit view-space ray (it must be in front of the camera). */
	private static double[] ray(StarChartGLSurfaceView v, float[] m, double x, double y, double z) {
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, m, 0, new float[] {(float) x, (float) y, (float) z, 1f}, 0);
		assertTrue("behind the camera", clip[3] > 0);
		// undo updateFrustum's frustum (near 0.1, half height 1/scale, half width ratio/scale)
		float scale = v.zoomLevel * 10 * (v.aspectRatio < 1 ? v.aspectRatio : 1);
		// Normalized x and y, rescaled by aspect, scale and the 0.1 near plane, give the ray's
		// tangents.
		double dx = clip[0] / clip[3] * v.aspectRatio / scale / 0.1, dy = clip[1] / clip[3] / scale / 0.1;
		double n = Math.sqrt(dx * dx + dy * dy + 1);
		// The camera looks along -Z.
		return new double[] {dx / n, dy / n, -1 / n};
	}

	/**
	 * Degrees between the star at (ra, dec) J2000, drawn from its magnitude band through mvpMatrix,
	 * and the horizon point (alt, az from north through east) in CompassRenderer's layout (S at +X,
	 * W at +Z, up +Y) through tiltMatrix, with the view turned to that point.
	 */
	private static double miss(StarChartGLSurfaceView view, double raDeg, double decDeg, double altDeg, double azDeg) {
		// For example, azimuth 0 (north) gives yaw 90, and azimuth 90 (east) gives yaw 0.
		view.setViewAngles((float) (90 - azDeg), (float) altDeg); // yaw 0 faces east (-Z), 90 north
		view.renderer.onDrawFrame(null);

		// the star by its place, not by its index
		double ra = Math.toRadians(raDeg), dec = Math.toRadians(decDeg);
		double[] u = {Math.cos(dec) * Math.cos(ra), Math.cos(dec) * Math.sin(ra), Math.sin(dec)};
		StarCatalog.Star star = null;
		double best = 0;
		for (StarCatalog.Star s : view.starCatalog.stars) {
			double d = s.position[0] * u[0] + s.position[1] * u[1] + s.position[2] * u[2];
			if (d > best) { best = d; star = s; }
		}
		// The nearest catalog star must be within 0.1 degree.
		assertTrue("star not in the catalog", best > Math.cos(Math.toRadians(0.1)));

		// its vertex as drawn: the band vertex nearest the star's own (-x, z, y)
		float[] vx = null;
		best = -1;
		for (int b = 0; b < view.magnitudeBands.bandCount; b++) {
			FloatBuffer buf = view.magnitudeBands.bandBuffers[b];
			for (int i = 0; i < view.magnitudeBands.bandSizes[b]; i++) {
				float x = buf.get(3 * i), y = buf.get(3 * i + 1), z = buf.get(3 * i + 2);
				double d = (-x * star.position[0] + z * star.position[1] + y * star.position[2])
						/ Math.sqrt(x * x + y * y + z * z);
				if (d > best) { best = d; vx = new float[] {x, y, z}; }
			}
		}
		assertTrue("star's vertex not in its band", best > Math.cos(Math.toRadians(1)));

		// Azimuth 180 (south) gives t = 0, which is +X. Azimuth 270 (west) gives t = 90, which is
		// +Z.
		double alt = Math.toRadians(altDeg), t = Math.toRadians(azDeg - 180);
		double[] sky = ray(view, view.mvpMatrix, vx[0], vx[1], vx[2]);
		double[] hor = ray(view, view.tiltMatrix, Math.cos(alt) * Math.cos(t), Math.sin(alt), Math.cos(alt) * Math.sin(t));
		// Capping at 1 keeps acos from returning NaN when rounding pushes the dot product past 1.
		return Math.toDegrees(Math.acos(Math.min(1, sky[0] * hor[0] + sky[1] * hor[1] + sky[2] * hor[2])));
	}

	@Test
	public void skyAndHorizonLayersMeetAtTheStars() {
		StarBookGL app = Robolectric.buildActivity(StarBookGL.class).setup().get();
		StarChartGLSurfaceView view = app.findViewById(R.id.glView);
		view.renderer.onSurfaceCreated(null, null);
		view.renderer.onSurfaceChanged(null, 800, 480);
		// The arguments are zone, then latitude, then longitude.
		view.setLocation(9.0, 35.7, 139.7); // Tokyo
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.JANUARY, 15, 21, 0, 0); // read as JST (zone +9)
		view.setTime(cal, false);

		// Polaris (RA 37.95, Dec +89.26) lies due north at an altitude equal to the latitude
		double polaris = miss(view, 37.95, 89.26, 35.7, 0);
		assertTrue("Polaris is " + polaris + " deg off", polaris < 1.0);
		// Sirius (RA 101.29, Dec -16.72) then stands in the south-east: altitude 31.6, azimuth 149.1
		// (standard sidereal time and horizon formulas), so sidereal time and east/west are right
		double sirius = miss(view, 101.29, -16.72, 31.6, 149.1);
		assertTrue("Sirius is " + sirius + " deg off", sirius < 1.0);
	}
}
