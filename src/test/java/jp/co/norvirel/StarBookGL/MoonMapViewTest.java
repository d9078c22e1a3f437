/*
 * Starts the moon map screen for Tokyo on a fixed October 2024 evening and checks the drawn map
 * bitmap, the time shown and the selection state through the activity's fields. Touch helpers send
 * single and two-finger motion events to the activity. The main looper is idled after start and
 * after each action item press, so posted work has run before anything is read. Pixel helpers sort
 * map colours into lit or shaded moon, and nearEdge finds the shadow's edge by requiring both near
 * a point. The controller field keeps the last started activity so a test can recreate it.
 */
package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoonMapViewTest {
	/**
	 * Content descriptions of two action bar items, which press looks up through the window's view
	 * tree.
	 */
	static final String WATCH = "Action Button Return Time Icon", ZOOM = "Action Button Zoom Icon";
	ActivityController<MoonMapView> controller;

	/** Started as StarBookGL starts it: Tokyo, JST, 2024-10-{day} 21:00 (intent month 1-based). */
	MoonMapView start(boolean english, boolean tablet, int day) {
		// Month 10 is October in the intent; the activity's Calendar reports it as 9, as the
		// recreate test checks.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MoonMapView.class)
				.putExtra("Latitude", 35.7f).putExtra("Longitude", 139.7f).putExtra("TimeZone", 9.0f)
				.putExtra("EnglishMode", english).putExtra("Tablet", tablet)
				.putExtra("Year", 2024).putExtra("Month", 10).putExtra("Day", day)
				.putExtra("Hour", 21).putExtra("Minute", 0);
		controller = Robolectric.buildActivity(MoonMapView.class, i).setup().windowFocusChanged(true);
		idle();
		return controller.get();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(MoonMapView a, String item) {
		ArrayList<View> found = new ArrayList<>();
		// This matches by content description anywhere under the decor view; get(0) throws if the
		// item is absent.
		a.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		idle();
	}

	static void touch(MoonMapView a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are both now; the event carries one pointer and is not recycled.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Two fingers: the first held at x0, the second at x1 (pointer actions carry index 1). */
	static void pinch(MoonMapView a, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// The pointers get ids 0 and 1, and both fingers share y = 150.
		p[1].id = 1;
		c[0].x = x0;
		c[1].x = x1;
		c[0].y = c[1].y = 150;
		long t = SystemClock.uptimeMillis();
		// After the coordinates come meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0 and flags 0.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static Bitmap shown(MoonMapView a) {
		return ((BitmapDrawable) a.mapImage.getDrawable()).getBitmap();
	}

	static long hoursFromBase(MoonMapView a) {
		// Long division truncates toward zero, so a difference of -12.5 hours would read -12.
		return (a.currentTime.getTimeInMillis() - a.baseTime.getTimeInMillis()) / 3600000;
	}

	static boolean lit(int c) {
		// Lit means red above 190 with red and green within 20 of each other, a bright grey.
		return Color.red(c) > 190 && Math.abs(Color.red(c) - Color.green(c)) < 20;
	}

	static boolean shaded(int c) {
		// Shaded means red between 60 and 120 with red and green within 20, a dim grey that lit
		// never matches.
		return Color.red(c) > 60 && Color.red(c) < 120 && Math.abs(Color.red(c) - Color.green(c)) < 20;
	}

	/** Whether the shadow's soft edge passes within r pixels of p: both lit and shaded moon there. */
	static boolean nearEdge(Bitmap b, PointF p, int r) {
		boolean lit = false, shaded = false;
		// Rows run from 8 above p to 8 below it, clamped into the bitmap when read; columns run r
		// either side, clamped to its width.
		for (int y = (int) p.y - 8; y <= p.y + 8; y++) {
			for (int x = Math.max(0, (int) p.x - r); x < Math.min(b.getWidth(), p.x + r); x++) {
				int c = b.getPixel(x, Math.max(0, Math.min(b.getHeight() - 1, y)));
				lit |= lit(c);
				shaded |= shaded(c);
			}
		}
		return lit && shaded;
	}

	@Test
	@Config(qualifiers = "land")
	public void startsInEitherLanguageWithShadedMapAndLabelsOnTheLitEdge() {
		// waxing (Japanese) and waning (English): one of the two is drawn turned, shadow on the right
		Boolean turned = null;
		for (int day : new int[] {10, 24}) {
			MoonMapView a = start(day == 24, false, day);
			// English titles use "Oct.24.2024" and Japanese ones "2024/10/10"; in landscape the
			// screen name comes before the date and time.
			assertEquals(day == 24 ? "Moon Map  Oct.24.2024  21:00" : "月面地図  2024/10/10 21:00", a.getTitle().toString());
			assertTrue(turned == null || turned != a.mirrored);
			turned = a.mirrored;
			// The English start has no info text view; the Japanese one has one.
			assertEquals(day == 24, a.infoText == null);
			assertSame(a.mapBitmap, shown(a));
			Bitmap b = a.mapBitmap;
			// The sample 20 pixels in from one side must be shaded and its mirror on the other
			// side lit; mirrored decides which side is dark.
			int mid = b.getHeight() / 2, dark = a.mirrored ? b.getWidth() - 20 : 20;
			assertTrue(shaded(b.getPixel(dark, mid)) && lit(b.getPixel(b.getWidth() - 1 - dark, mid)));
			assertTrue(a.labelPoints.size() > 5);
			for (int k = 0; k < a.labelPoints.size(); k++) {
				PointF p = (PointF) a.labelPoints.get(k);
				// Each label must sit within an eighth of the map size of the shadow's edge.
				assertTrue("label at " + p + " off the edge", nearEdge(b, p, a.mapStep / 8));
				double lat = a.features[a.featureIndexes[k]].elevation;
				// Features whose elevation field lies more than 20 from zero must be drawn in the
				// half matching its sign, positive above the middle.
				assertTrue("north up", Math.abs(lat) < 20 || lat > 0 == p.y < a.mapStep / 2);
			}
		}
	}

	@Test
	public void dragMovesTimeInThreeHourStepsAndWatchReturns() {
		MoonMapView a = start(true, false, 10);
		Bitmap before = a.mapBitmap;
		float u = Math.min(a.screenWidth, a.screenHeight) / 336f; // a drag of u is one hour
		touch(a, MotionEvent.ACTION_DOWN, 200, 150);
		// A drag of 31.5 hours to the left moves time forward 30 hours: the hours are cut toward
		// zero to a multiple of three.
		touch(a, MotionEvent.ACTION_MOVE, 200 - 31.5f * u, 150);
		assertEquals(30, hoursFromBase(a));
		assertNotSame(before, before = a.mapBitmap);
		// 31.9 also cuts to 30, so the bitmap object stays the same.
		touch(a, MotionEvent.ACTION_MOVE, 200 - 31.9f * u, 150);
		assertSame("same step, no redraw", before, a.mapBitmap);
		// A drag 13.5 hours to the right of the touch point moves back 12, the same cut on the
		// negative side.
		touch(a, MotionEvent.ACTION_MOVE, 200 + 13.5f * u, 150);
		assertEquals(-12, hoursFromBase(a));
		touch(a, MotionEvent.ACTION_UP, 200 + 13.5f * u, 150);
		press(a, WATCH);
		// The watch item resets to the given time, exact to the minute.
		assertEquals(0, a.currentTime.getTimeInMillis() / 60000 - a.baseTime.getTimeInMillis() / 60000);
		assertEquals("Oct.10.2024  21:00", a.getTitle().toString()); // portrait phone: date only
	}

	@Test
	public void recreatedKeepsShownTimeButWatchReturnsToTheGivenTime() {
		MoonMapView a = start(false, false, 10);
		touch(a, MotionEvent.ACTION_DOWN, 200, 150);
		// A quarter of the shorter screen side is 336 / 4 = 84 hours of drag.
		touch(a, MotionEvent.ACTION_MOVE, 200 - Math.min(a.screenWidth, a.screenHeight) / 4f, 150);
		touch(a, MotionEvent.ACTION_UP, 200, 150);
		Calendar shownTime = a.currentTime;
		// recreate() builds a new activity, which shows the dragged time rather than the intent's
		// time.
		a = controller.recreate().windowFocusChanged(true).get();
		idle();
		assertEquals(shownTime.getTimeInMillis() / 60000, a.currentTime.getTimeInMillis() / 60000);
		press(a, WATCH);
		assertEquals(0, hoursFromBase(a));
		assertEquals(9, a.currentTime.get(Calendar.MONTH));
	}

	@Test
	public void zoomItemAndPinchToggleTheCroppedViewOnAPhoneOnly() {
		MoonMapView a = start(false, false, 10);
		int small = a.mapStep;
		// On a phone the zoom item turns on the cropped view, hides the up button and enlarges
		// mapStep.
		press(a, ZOOM);
		assertTrue(a.active);
		assertEquals(View.INVISIBLE, a.upButton.getVisibility());
		Bitmap crop = shown(a);
		assertTrue(a.mapStep > small);
		// The crop is exactly the screen width, narrower than the enlarged map, and its centre
		// holds the shadow's edge.
		assertEquals(a.screenWidth, crop.getWidth());
		assertTrue(crop.getWidth() < a.mapStep);
		assertTrue("crop holds the terminator", nearEdge(crop, new PointF(crop.getWidth() / 2, crop.getHeight() / 2), crop.getWidth() / 2));
		// pinch in: the first finger stays, the second closes in
		pinch(a, MotionEvent.ACTION_DOWN, 20, 300);
		// Pointer index 1 in the action bits marks the second finger as the one going down.
		pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 300);
		// The second finger closes from 280 to 160 in 40-pixel moves; this pinch returns the whole
		// map at its old size without moving time.
		for (int x1 = 280; x1 >= 160; x1 -= 40) pinch(a, MotionEvent.ACTION_MOVE, 20, x1);
		assertFalse(a.active);
		assertSame(a.mapBitmap, shown(a));
		assertEquals(small, a.mapStep);
		assertEquals(0, hoursFromBase(a));

		a = start(false, true, 10);
		// On a tablet there is no reset menu item, and pinching out leaves the cropped view off.
		assertNull(a.resetMenuItem);
		pinch(a, MotionEvent.ACTION_DOWN, 20, 600);
		pinch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 600);
		for (int x1 = 640; x1 <= 800; x1 += 40) pinch(a, MotionEvent.ACTION_MOVE, 20, x1);
		assertFalse(a.active);
	}

	@Test
	public void tapSelectsNearestLabelAndUpDownMoveToNeighbours() {
		MoonMapView a = start(false, false, 10);
		ArrayList<PointF> byY = new ArrayList<>(a.labelPoints);
		byY.sort((m, n) -> Float.compare(m.y, n.y));
		// The median label by height has neighbours both above and below for the up and down
		// checks.
		PointF p = byY.get(byY.size() / 2);
		int[] at = new int[2];
		a.mapImage.getLocationInWindow(at);
		// This scale converts bitmap pixels to view pixels; adding 0.5 hits the pixel's centre in
		// window coordinates.
		float s = a.mapImage.getWidth() / (float) a.mapStep;
		touch(a, MotionEvent.ACTION_DOWN, at[0] + p.x * s + .5f, at[1] + p.y * s + .5f);
		touch(a, MotionEvent.ACTION_UP, at[0] + p.x * s + .5f, at[1] + p.y * s + .5f);
		assertSame(p, a.selectedPoint);
		// One up, then two downs; each must reach the nearest label in that direction, with none
		// strictly between.
		for (boolean up : new boolean[] {true, false, false}) {
			PointF from = a.selectedPoint;
			a.findViewById(up ? R.id.imageButtonUp : R.id.imageButtonDown).performClick();
			PointF to = a.selectedPoint;
			assertTrue(up ? to.y < from.y : to.y > from.y);
			for (Object o : a.labelPoints) {
				float y = ((PointF) o).y;
				assertFalse("skipped a nearer label", up ? y < from.y && y > to.y : y > from.y && y < to.y);
			}
		}
		int k = a.labelPoints.indexOf(a.selectedPoint);
		MoonMapView.LunarFeature f = a.features[a.featureIndexes[k]];
		// The info text is the first name, a newline and the description, which matches column 1
		// of the moonFeatures row.
		assertEquals(f.names[0] + "\n" + f.description, a.infoText.getText().toString());
		assertEquals(a.moonFeatures[a.featureIndexes[k]][1], f.description);
		assertFalse(f.description.isEmpty());

		// full moon: no label beside the terminator, and up does nothing
		a = start(false, false, 17);
		// On day 17 no label is drawn, and up must not fail with nothing selected.
		assertTrue(a.labelPoints.isEmpty());
		a.findViewById(R.id.imageButtonUp).performClick();
		// three hours earlier a label near the limb is drawn, on the disc
		float u = Math.min(a.screenWidth, a.screenHeight) / 336f;
		touch(a, MotionEvent.ACTION_DOWN, 200, 150);
		// A 3.5-hour drag to the right cuts to three hours earlier.
		touch(a, MotionEvent.ACTION_MOVE, 200 + 3.5f * u, 150);
		assertEquals(-3, hoursFromBase(a));
		for (Object o : a.labelPoints) {
			PointF q = (PointF) o;
			// Every label then lies within mapStep / 2 of the centre, on the disc.
			assertTrue(Math.hypot(q.x - a.mapStep / 2, q.y - a.mapStep / 2) <= a.mapStep / 2);
		}
	}

	@Test
	public void probeButtonTogglesLandingSiteMarkers() {
		MoonMapView a = start(true, false, 10);
		// The probe button replaces the labels with six whose third names are "1000" to "1005".
		a.probeButton.performClick();
		assertEquals(6, a.labelPoints.size());
		for (int k = 0; k < 6; k++) {
			assertEquals("100" + k, a.features[a.featureIndexes[k]].names[2]);
		}
		// A second press brings the feature labels back.
		a.probeButton.performClick();
		assertTrue(a.labelPoints.size() > 5);
		assertEquals(0, a.features[a.featureIndexes[0]].year);
	}
}
