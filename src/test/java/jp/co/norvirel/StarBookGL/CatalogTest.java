package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chart's layers as its surface callbacks build them from the catalog data of package unnamed. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/** Unit vector of RA, Dec in degrees (J2000 equatorial). */
	private static double[] radec(double ra, double dec) {
		double a = Math.toRadians(ra), d = Math.toRadians(dec);
		return new double[] {Math.cos(d) * Math.cos(a), Math.cos(d) * Math.sin(a), Math.sin(d)};
	}

	private static boolean near(double[] v, double x, double y, double z) {
		return Math.abs(v[0] - x) < 2e-4 && Math.abs(v[1] - y) < 2e-4 && Math.abs(v[2] - z) < 2e-4;
	}

	@Test
	public void layersHoldTheCatalog() {
		StarBookGL main = Robolectric.buildActivity(StarBookGL.class).setup().get();
		StarChartGLSurfaceView chart = find(main.getWindow().getDecorView());
		chart.renderer.onSurfaceCreated(null, null);
		chart.renderer.onSurfaceChanged(null, 480, 800);

		// Sirius (RA 101.29, Dec -16.72, magnitude -1.44): its marker sits there, and the
		// brightest band holds it, moved by the chart's precession frame as the band does.
		double[] sirius = radec(101.2872, -16.7161);
		StarMarkers.Marker marker = null;
		for (Object o : chart.starMarkers.markers) {
			if ("Sirius".equals(((StarMarkers.Marker) o).names[1])) marker = (StarMarkers.Marker) o;
		}
		assertTrue(near(sirius, marker.point.x, marker.point.y, marker.point.z));
		var p = chart.astroMath.transform(chart.epochFrame, chart.astroMath.toVector(sirius[0], sirius[1], sirius[2]));
		assertTrue(bandHolds(chart.magnitudeBands.bandBuffers[0], -p.x * 2, p.z * 2, p.y * 2));
		// every star of magnitude 6 or brighter (5044 of them) is in a band
		int total = 0;
		for (int n : chart.magnitudeBands.bandSizes) total += n;
		assertEquals(5044, total);

		// Orion's belt: Mintaka, Alnilam, Alnitak joined in one line
		double[][] belt = {radec(83.0017, -0.2991), radec(84.0534, -1.2019), radec(85.1897, -1.9426)};
		boolean joined = false;
		for (Object o : chart.constellationLines.lines) {
			ConstellationLines.LineSegment line = (ConstellationLines.LineSegment) o;
			for (int k = 0; k + 2 < line.points.length; k++) {
				boolean forward = true, backward = true;
				for (int j = 0; j < 3; j++) {
					var q = line.points[k + j];
					forward &= near(belt[j], q.x, q.y, q.z);
					backward &= near(belt[2 - j], q.x, q.y, q.z);
				}
				joined |= forward || backward;
			}
		}
		assertTrue(joined);
		// the 110 Messier objects
		assertEquals(110, chart.nebulaRenderer.markers.size());
		// the three comets' orbits are near parabolas, ISON's perihelion 0.0125 AU from the Sun
		for (Object o : chart.observerState.comets) assertEquals(1, ((CometCatalog.CometElements) o).eccentricity, 0.002);
		assertEquals(0.0125, ((CometCatalog.CometElements) chart.observerState.comets.get(0)).perihelionDist, 1e-4);
	}

	private static boolean bandHolds(FloatBuffer band, double x, double y, double z) {
		for (int i = 0; i + 2 < band.limit(); i += 3) {
			if (Math.abs(band.get(i) - x) < 1e-3 && Math.abs(band.get(i + 1) - y) < 1e-3
					&& Math.abs(band.get(i + 2) - z) < 1e-3) return true;
		}
		return false;
	}

	private static StarChartGLSurfaceView find(View view) {
		if (view instanceof StarChartGLSurfaceView) return (StarChartGLSurfaceView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				StarChartGLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
