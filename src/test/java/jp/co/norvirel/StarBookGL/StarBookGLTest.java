/*
 * Robolectric tests that start the StarBookGL activity, call the chart view's renderer callbacks
 * by hand, then drive the app through options-menu picks, eclipse-list rows and synthesized
 * touches, and check fields of the view and its renderers. The helpers pick, chooseRow, touch,
 * drawnMoon and next share the app and chart set up in start, and touch also advances the event
 * clock t0. The tests expect the default place to be Tokyo (35.7, 139.7, zone +9), as next asserts
 * on every intent it reads.
 */
package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.nio.FloatBuffer;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarBookGLTest {

	StarBookGL app;
	StarChartGLSurfaceView chart;

	/** Started as the device would: the activity, then the renderer's surface callbacks. */
	@Before
	public void start() {
		app = Robolectric.buildActivity(StarBookGL.class).setup().get();
		chart = app.findViewById(R.id.glView);
		// No GL thread runs under Robolectric, so the callbacks get a null GL object; the 480x800
		// surface is portrait, so its aspect ratio is below one.
		chart.renderer.onSurfaceCreated(null, null);
		chart.renderer.onSurfaceChanged(null, 480, 800);
		// This first frame leaves the Moon image flagged for upload;
		// chartHasItsLayersForNowInTokyo needs a second frame to clear that flag.
		chart.renderer.onDrawFrame(null);
	}

	void pick(String title) {
		// Idling first lets work posted by earlier steps run before the menu is read.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Menu menu = shadowOf(app).getOptionsMenu();
		// The menu is prepared again by hand so that each item's enabled state reflects the app's
		// current state before it is asserted.
		app.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				assertTrue(title + " is disabled", menu.getItem(i).isEnabled());
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
				return;
			}
		}
		// An unknown title fails the test instead of being skipped.
		throw new AssertionError("no menu item " + title);
	}

	/** Opens the eclipse list and taps the row of the given date; returns whether it could be chosen. */
	boolean chooseRow(String date) {
		pick("Eclipse list");
		ObjectListAdapter rows = (ObjectListAdapter) app.eclipseList.getAdapter();
		assertEquals(View.VISIBLE, app.eclipseList.getVisibility());
		for (int i = 0; i < rows.getCount(); i++) {
			// Since && binds tighter than ||, row 0 (the date header) is chosen only for a null
			// date, and any date picks the first later row whose text starts with it, such as
			// "2022/11/08".
			if (i == 0 && date == null || i > 0 && rows.items[i].startsWith(date)) {
				// A fresh row view comes from the adapter and is clicked; the return value is the
				// adapter's enabled flag for that row, read after the click.
				rows.getView(i, null, app.eclipseList).performClick();
				return rows.enabled[i];
			}
		}
		throw new AssertionError("no row " + date);
	}

	/**
	 * Each touch adds 10 ms, so successive events carry distinct, increasing times.
	 */
	long t0 = SystemClock.uptimeMillis();

	/** A touch of one or two fingers at (x, y) pairs, delivered to the chart view. */
	void touch(int action, float... xy) {
		// The arguments are x, y pairs: (100, 300) gives one pointer and (200, 400, 400, 400)
		// gives two. An odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		t0 += 10;
		// Down time and event time are both t0. Meta and button state are 0, x and y precision are
		// 1, and device, edge flags, source and flags are 0.
		chart.dispatchTouchEvent(MotionEvent.obtain(t0, t0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void chartHasItsLayersForNowInTokyo() {
		assertNotNull(chart.constellationLines);
		assertNotNull(chart.starMarkers);
		assertNotNull(chart.nebulaRenderer);
		assertNotNull(chart.skyGrid);
		// the grid's meridians run on the sphere, none through its centre
		for (Object r : chart.sphereGrid.rings) {
			FloatBuffer v = ((SphereGrid.Ring) r).vertices;
			// Vertices are packed as x, y, z triples, and each one must lie at radius 10 within
			// 1e-4.
			for (int i = 0; i < v.capacity(); i += 3)
				assertEquals(10, Math.sqrt(v.get(i) * v.get(i) + v.get(i + 1) * v.get(i + 1) + v.get(i + 2) * v.get(i + 2)), 1e-4);
		}
		assertTrue(chart.sceneRenderer.ready);
		assertEquals(100, chart.loadProgress);
		assertTrue(Math.abs(chart.currentTime.getTimeInMillis() - System.currentTimeMillis()) < 60000);
		// The Julian time is taken with the zone of 9 hours, and the sidereal angle with Tokyo's
		// longitude of 139.7.
		assertEquals(StarChartGLSurfaceView.toJulianMillis(chart.currentTime, 9.0), chart.julianMillis);
		assertEquals(StarChartGLSurfaceView.toSiderealAngle(chart.julianMillis, 139.7), chart.siderealAngle, 1e-12);
		// the moon image handed to the view, and its size given to the moon screens
		assertNotNull(chart.phaseImage);
		// The width of 128 is the value the menu test expects as the MoonImgSize extra.
		assertEquals(128, chart.moonModel.sourceBitmap.getWidth());
		// the Moon's image, uploaded on the next frame
		assertNotNull(chart.sceneRenderer.bitmaps[0]);
		assertTrue(chart.needsImageLoad);
		chart.renderer.onDrawFrame(null);
		assertFalse(chart.needsImageLoad);
	}

	/** The Moon's quad as drawn, as altitude and azimuth (north 0, east 90) in degrees, through the view's basis. */
	double[] drawnMoon() {
		FloatBuffer q = chart.sceneRenderer.batch.vertices[0];
		double[] w = new double[3], l = new double[3];
		// The first 12 floats are the quad's four x, y, z vertices; their sum is four times the
		// centre and has the same direction.
		for (int i = 0; i < 12; i++) w[i % 3] += q.get(i);
		// This multiplies by the transpose of the basis (l[j] is the sum of m[i][j] * w[i]),
		// turning the world direction into the view's frame.
		for (int j = 0; j < 3; j++) for (int i = 0; i < 3; i++) l[j] += chart.basis.m[i][j] * w[i];
		double n = Math.sqrt(l[0] * l[0] + l[1] * l[1] + l[2] * l[2]);
		// The y component gives altitude. Azimuth is atan2(-x, z) wrapped into [0, 360): (0, 0, 1)
		// gives 0 (north) and (-1, 0, 0) gives 90 (east).
		return new double[] {Math.toDegrees(Math.asin(l[1] / n)), (Math.toDegrees(Math.atan2(-l[0], l[2])) + 360) % 360};
	}

	@Test
	public void dragTurnsTheViewAndItCoasts() {
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 100 + 30 * i, 300);
		}
		// Five moves of 30 px make 150 px. At 0.1 degree a pixel, 12 degrees is 120 px, so about
		// 30 px count as slop, within a tolerance of 3.1.
		assertEquals(12.0f, chart.yawAngle, 3.1f); // 0.1 degree a pixel past the touch slop
		touch(MotionEvent.ACTION_UP, 250, 300);
		float released = chart.yawAngle;
		assertTrue(chart.inertiaActive);
		// Ten seconds of idling runs the posted coasting steps until they stop; the view must have
		// turned more than 10 further degrees after release.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(chart.inertiaActive);
		assertTrue("did not coast", chart.yawAngle > released + 10);
	}

	@Test
	public void pinchZoomsBetweenOneAndFieldOfViewOverNearFov() {
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		// The second pointer's index, 1, goes into the action's pointer-index bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 400, 400, 400);
		// The spreads are 300, 400, 500 and 600 px from a start of 200, so the zoom must land
		// strictly between 1.5 and the cap of 9.
		for (int d = 150; d <= 300; d += 50) {
			touch(MotionEvent.ACTION_MOVE, 300 - d, 400, 300 + d, 400);
		}
		assertTrue("zoom " + chart.zoomLevel, chart.zoomLevel > 1.5f && chart.zoomLevel < 9f);
		// A 10000 px spread pins the zoom at 9, where angularScale must be 10.
		touch(MotionEvent.ACTION_MOVE, -5000, 400, 5000, 400);
		assertEquals(9f, chart.zoomLevel, 0f);
		assertEquals(10f, chart.angularScale, 1e-4f);
		// With integer division d runs 1000, 250, 62, 15 (spreads 2000 to 30 px), and the zoom is
		// pinned at 1.
		for (int d = 1000; d >= 10; d /= 4) {
			touch(MotionEvent.ACTION_MOVE, 300 - d, 400, 300 + d, 400);
		}
		assertEquals(1f, chart.zoomLevel, 0f);
		// the two fingers' centre drifts: the view does not turn
		touch(MotionEvent.ACTION_MOVE, 200, 300, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200);
		assertEquals(0f, chart.yawAngle, 0f);
		assertEquals(0f, chart.pitchAngle, 0f);
	}

	@Test
	public void tokyoSeesTheEclipseOf2022AndNotThatOf2024() {
		Bitmap image = chart.sceneRenderer.bitmaps[0];
		// The first and fifth contact times of every loaded entry must be in order.
		for (EclipseChart.EclipseEntry e : app.eclipseChart.entries) assertTrue(e.times[4].after(e.times[0]));
		// A single 2030 line whose first two time fields are dashes must make load return 0.
		assertEquals(0, new EclipseChart().load(new String[] {"2030/06/16,-----,-----,03:33,-----,04:45,a,b"}));
		// The 2024 row is not enabled from Tokyo, and clicking it leaves eclipse mode off.
		assertFalse(chooseRow("2024/09/18"));
		assertFalse(chart.eclipseMode);
		assertTrue(chooseRow("2022/11/08"));
		assertTrue(chart.eclipseMode);
		assertEquals(View.GONE, app.eclipseList.getVisibility());
		// The five contacts are given in minutes of the local day, from 18:08 (1088) to 21:49
		// (1309), and each is checked within 6 minutes.
		int[] expected = {18 * 60 + 8, 19 * 60 + 16, 19 * 60 + 59, 20 * 60 + 42, 21 * 60 + 49};
		for (int i = 0; i < 5; i++) {
			Calendar t = chart.eclipseTimes[i];
			assertEquals(8, t.get(Calendar.DAY_OF_MONTH));
			assertEquals("contact " + i, expected[i], t.get(Calendar.HOUR_OF_DAY) * 60 + t.get(Calendar.MINUTE), 6);
		}
		assertTrue(chart.hasEvent);
		assertNotNull(chart.eclipseTable);
		for (Object p : chart.moonModel.trackPoints) assertNotNull(p);
		// a track with a gap next to an end joins that end to the next point
		Projector.MutablePoint[] gap = chart.moonModel.trackPoints.clone();
		gap[1] = null;
		OrbitTrail trail = new OrbitTrail(gap);
		// The main segment's first x must equal the float at index 3 of the start segment, which
		// is its second vertex's x.
		assertEquals(trail.mainSegment.vertices.get(0), trail.startSegment.vertices.get(3), 0);
		// the Moon is drawn where its track starts (ten minutes later)
		double[] moon = drawnMoon();
		assertEquals(Math.toDegrees(chart.moonModel.trackPoints[0].latitude), moon[0], 4);
		assertEquals(Math.toDegrees(chart.moonModel.trackPoints[0].longitude), moon[1], 4);
		// at a step's own time the Moon is drawn with that step's image
		int[] drawn = new int[1];
		MoonRenderer scene = chart.sceneRenderer;
		// The batch is replaced so that the draw records which texture id it was handed instead of
		// drawing.
		scene.batch = scene.new MoonBatch() {
			@Override
			public void draw(ShaderManager.ProgramHandles handles, int textureId, int n) { drawn[0] = textureId; }
		};
		// Ids 100 + i make the recorded id name the step: dates[5] must give 105.
		for (int i = 0; i < scene.textureIds.length; i++) scene.textureIds[i] = 100 + i;
		// A clone is passed so that the renderer cannot alter dates[5] itself.
		scene.drawForDate(null, true, (Calendar) scene.dates[5].clone());
		assertEquals(105, drawn[0]);
		assertEquals(View.VISIBLE, app.eclipseImage.getVisibility());
		Bitmap times = ((BitmapDrawable) app.eclipseImage.getDrawable()).getBitmap();
		assertTrue(times.getHeight() > 100 && !times.isRecycled());

		assertTrue(chooseRow(null)); // the date header leaves eclipse mode
		assertFalse(chart.eclipseMode);
		assertEquals(View.GONE, app.eclipseImage.getVisibility());
		// the Moon drawn for now, with a new image
		moon = drawnMoon();
		Projector.MutablePoint now = chart.moonModel.moonPosition(chart.currentTime);
		assertEquals(Math.toDegrees(now.latitude), moon[0], 1);
		assertEquals(Math.toDegrees(now.longitude), moon[1], 1);
		// Leaving eclipse mode must replace the Moon bitmap object held before the test began.
		assertNotSame(image, chart.sceneRenderer.bitmaps[0]);
	}

	Intent next(String title, Class<? extends Activity> screen) {
		pick(title);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(35.7f, intent.getFloatExtra("Latitude", 0), 0);
		assertEquals(139.7f, intent.getFloatExtra("Longitude", 0), 0);
		assertEquals(9f, intent.getFloatExtra("TimeZone", 0), 0);
		// The target screen is built with the same intent, so a screen that fails on these extras
		// fails the test.
		Robolectric.buildActivity(screen, intent).setup();
		return intent;
	}

	@Test
	public void menuOpensEachScreenWithWhatItReads() {
		pick("Night mode");
		assertTrue(chart.nightMode && chart.darkMode);
		assertTrue(chooseRow("2022/11/08"));
		Intent i = next("Eclipse thumbnails", EclipseMoonView.class);
		assertTrue(i.getStringExtra("EclipseTime0").startsWith("2022/11/08 18:0"));
		assertTrue(i.getStringExtra("EclipseTime4").startsWith("2022/11/08 21:"));
		assertTrue(i.getBooleanExtra("NightVision", false));
		assertEquals(128, i.getIntExtra("MoonImgSize", 0));
		assertTrue(i.getIntExtra("DispWidth", 0) > 0);
		i = next("Lunar phases", PhaseMoonView.class);
		// Month 11 for the November 8 date shows that the extra counts months from 1.
		assertEquals(2022, i.getIntExtra("Year", 0));
		assertEquals(11, i.getIntExtra("Month", 0));
		assertEquals(8, i.getIntExtra("Day", 0));
		assertTrue(i.getBooleanExtra("NightVision", false));
		i = next("Moon map", MoonMapView.class);
		assertEquals(11, i.getIntExtra("Month", 0));
		assertEquals(17 * 60 + 58, i.getIntExtra("Hour", 0) * 60 + i.getIntExtra("Minute", 0), 3);
		assertTrue(i.getBooleanExtra("EnglishMode", false));
		i = next("Location", LocationSettings.class);
		// Before any location result arrives, the Location screen is asked for a zoom of 7.
		assertEquals(7f, i.getFloatExtra("LatLngZoom", 0), 0);
	}

	@Test
	public void aPlaceFromLocationSettingsMovesTheChart() {
		pick("Location");
		Intent request = shadowOf(app).getNextStartedActivity();
		Intent result = new Intent().putExtra("Latitude", 40.7f).putExtra("Longitude", -74.0f)
				.putExtra("TimeZone", -5f).putExtra("LatLngZoom", 9f).putExtra("LocName", "New York");
		// The result is delivered to the app as the Location screen's answer to its request.
		shadowOf(app).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(40.7, chart.latitude, 1e-5);
		assertEquals(-5.0, chart.timeZoneHours, 0);
		// The sidereal angle must now come from the zone of -5 and a longitude of -74.
		assertEquals(StarChartGLSurfaceView.toSiderealAngle(StarChartGLSurfaceView.toJulianMillis(chart.currentTime, -5), -74.0f),
				chart.siderealAngle, 1e-9);
		assertEquals("New York", app.locationName);
		// New York sees the eclipse of 2024-09-18 UT, on its evening of the 17th
		assertTrue(chooseRow("2024/09/17"));
		pick("Location");
		// The zoom of 9 from the result is sent back on the next request.
		assertEquals(9f, shadowOf(app).getNextStartedActivity().getFloatExtra("LatLngZoom", 0), 0);
	}
}
