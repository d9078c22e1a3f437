package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhaseMoonViewTest {
	static final DisplayMetrics DM = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	/**
	 * At 1080 pixels, CELL = (1080 - 20) / 7 = 151 and ROW = 181: seven day columns, each with a
	 * 30-pixel label band below the picture.
	 */
	static final int W = DM.widthPixels, CELL = (W - 20) / 7, ROW = CELL + 30;

	/** Started as StarBookGL starts it: Tokyo, June 2024 (month 1-based), day 21. */
	static PhaseMoonView start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PhaseMoonView.class)
				.putExtra("Latitude", 35.7f).putExtra("Longitude", 139.7f).putExtra("TimeZone", 9.0f)
				.putExtra("DispWidth", W).putExtra("DispHeight", DM.heightPixels).putExtra("MoonImgSize", 128)
				.putExtra("NightVision", false).putExtra("Tablet", false)
				.putExtra("Year", 2024).putExtra("Month", 6).putExtra("Day", 21);
		return Robolectric.buildActivity(PhaseMoonView.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Minutes after midnight of the "HH:mm" that ends a label such as "Rise: 18:36". */
	static int minutes(Activity a, int id) {
		String s = text(a, id);
		// The time is taken from the last five characters, so a label not ending in "HH:mm"
		// throws.
		return Integer.parseInt(s.substring(s.length() - 5, s.length() - 3)) * 60 + Integer.parseInt(s.substring(s.length() - 2));
	}

	/** The first angle of a label such as "Azimuth.E: 125° (132°)". */
	static float degrees(Activity a, int id) {
		String s = text(a, id);
		// Reads the number between the first ':' and the degree sign.
		return Float.parseFloat(s.substring(s.indexOf(':') + 1, s.indexOf('\u00B0')).trim());
	}

	static float age(Activity a) {
		String s = text(a, R.id.textView3);
		return Float.parseFloat(s.substring(s.indexOf(':') + 1).trim());
	}

	static ImageView calendar(Activity a) {
		return a.findViewById(R.id.imageView2);
	}

	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) calendar(a).getDrawable()).getBitmap();
	}

	/** Left and top of the cell in column c, row r: ten pixels in. */
	static int[] cell(int c, int r) {
		return new int[] {10 + c * CELL, 10 + r * ROW};
	}

	/** Bright (lit moon) pixels in the left and right half of a cell's picture square. */
	static int[] lit(Bitmap b, int c, int r) {
		int[] p = cell(c, r), n = new int[2];
		// Scans only the top 80% of the cell, where the moon is. A red value above 128 counts as
		// lit, split at the cell's middle.
		for (int y = p[1]; y < p[1] + CELL * 8 / 10; y++) {
			for (int x = p[0]; x < p[0] + CELL; x++) {
				if (Color.red(b.getPixel(x, y)) > 128) n[x < p[0] + CELL / 2 ? 0 : 1]++;
			}
		}
		return n;
	}

	/** Whether the whole cell is the calendar's background (no day drawn there). */
	static boolean blank(Bitmap b, int c, int r) {
		int[] p = cell(c, r);
		// Two pixels are left off each side and off the bottom, so the edges of neighbouring cells
		// are not counted.
		for (int y = p[1]; y < p[1] + ROW - 2; y++) {
			for (int x = p[0] + 2; x < p[0] + CELL - 2; x++) {
				if (b.getPixel(x, y) != Color.rgb(10, 10, 10)) return false;
			}
		}
		return true;
	}

	/** Whether the cell's label band shows t, drawn as the calendar draws a label. */
	static boolean labelled(Bitmap b, int c, int r, String t) {
		Paint p = new Paint();
		// Text size is W / 50, which is 21 at 1080 pixels.
		p.setTextSize(W / 50);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		Paint.FontMetrics f = p.getFontMetrics();
		int[] q = cell(c, r);
		// The band runs from one pixel above the ascent to one below the descent. The baseline is
		// at the bottom of the picture square, and the text is centred in the cell.
		int x = q[0] + (CELL - (int) p.measureText(t)) / 2, y = q[1] + CELL, top = (int) Math.floor(f.ascent) - 1, h = (int) Math.ceil(f.descent) + 1 - top;
		Bitmap ref = Bitmap.createBitmap(CELL, h, Bitmap.Config.ARGB_8888);
		ref.eraseColor(Color.rgb(10, 10, 10));
		new Canvas(ref).drawText(t, x - q[0], -top, p);
		// Pixels must match exactly, so any change to the calendar's label font, size or colour
		// breaks this.
		return ref.sameAs(Bitmap.createBitmap(b, q[0], y + top, CELL, h));
	}

	static void touch(View v, int action, float x, float y) {
		// The event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger tap on the calendar at bitmap row pixel y and column c (view pixels). */
	static void tapDay(Activity a, int c, int y) {
		View v = calendar(a);
		float x = (c + 0.5f) * v.getWidth() / 7;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsJune2024WithPhasesAgesAndDay21RiseSetTimes() {
		PhaseMoonView a = start();
		assertEquals("Jun.2024", ((TextView) a.findViewById(R.id.button2)).getText().toString());
		assertEquals("Jun.21", text(a, R.id.textView1));
		// Tokyo 2024-06-21 (JST): Sun 04:25 at 60.0°, 19:00 at 300.0°; Moon sets 03:04 at 236.1°, rises 18:36 at 125.3°
		assertEquals(4 * 60 + 25, minutes(a, R.id.textView8), 4);
		// Times may be off by 4 to 5 minutes and angles by 1.5 to 2 degrees from the reference
		// values.
		assertEquals(60.0, degrees(a, R.id.textView9), 1.5);
		assertEquals(19 * 60, minutes(a, R.id.textView10), 4);
		assertEquals(300.0, degrees(a, R.id.textView11), 1.5);
		assertEquals(3 * 60 + 4, minutes(a, R.id.textView6), 5);
		assertEquals(236.1, degrees(a, R.id.textView7), 2);
		assertEquals(18 * 60 + 36, minutes(a, R.id.textView4), 5);
		assertEquals(125.3, degrees(a, R.id.textView5), 2);
		// new moon 2024-06-06 21:38 JST, so noon of the 21st is 14.6 days on
		assertEquals(14.6, age(a), 0.3);

		// June 2024 begins on a Saturday and has 30 days: six rows, day 1 in the last column
		Bitmap b = a.calendarBitmap;
		// Columns run from Sunday to Saturday.
		for (int c = 0; c < 6; c++) assertTrue("blank before the 1st, column " + c, blank(b, c, 0));
		for (int c = 1; c < 7; c++) assertTrue("blank after the 30th, column " + c, blank(b, c, 5));
		// Labels read "Mon.dd (age)", with the age taken from moonAges at index day minus one.
		assertTrue(labelled(b, 6, 0, "Jun.01 (" + a.moonAges[0] + ")"));
		assertTrue(labelled(b, 5, 3, "Jun.21 (" + a.moonAges[20] + ")"));
		assertTrue(labelled(b, 0, 5, "Jun.30 (" + a.moonAges[29] + ")"));
		// ages at noon: about 24.0 on the 1st (waning), 0.6 on the 7th, full moon on the 22nd
		assertEquals(24.0, Float.parseFloat(a.moonAges[0]), 0.6);
		assertEquals(0.6, Float.parseFloat(a.moonAges[6]), 0.6);
		assertEquals(15.6, Float.parseFloat(a.moonAges[21]), 0.6);
		// new moon Jun 6 (Thursday, row 1) dark, full moon Jun 22 (row 3) lit, first quarter
		// Jun 14 lit on the right, last quarter Jun 29 lit on the left (as seen from Japan)
		int[] nu = lit(b, 4, 1), full = lit(b, 6, 3), first = lit(b, 5, 2), last = lit(b, 6, 4);
		// The new moon's lit count across both halves is under a tenth of the full moon's in one
		// half.
		assertTrue(nu[0] + nu[1] < full[0] / 10);
		assertTrue(full[0] > 3000 && Math.abs(full[0] - full[1]) < full[0] / 10);
		assertTrue(first[1] > 3 * first[0]);
		assertTrue(last[0] > 3 * last[1]);
		// the shown bitmap frames day 21 (row 3, column 5)
		assertTrue(Color.red(shown(a).getPixel(10 + 5 * CELL, 10 + 3 * ROW + ROW / 2)) > 100);
		// The frame is drawn on the shown copy only; calendarBitmap keeps the background there.
		assertEquals(Color.rgb(10, 10, 10), b.getPixel(10 + 5 * CELL, 10 + 3 * ROW + ROW / 2));
	}

	@Test
	public void tapsSelectDaysOnlyOnDaysAndTheHeaderCloses() {
		PhaseMoonView a = start();
		// Jun 10 is row 2, Monday
		tapDay(a, 1, 10 + 2 * ROW + ROW / 2);
		assertEquals("Jun.10", text(a, R.id.textView1));
		assertEquals(3.6, age(a), 0.3);
		Bitmap before = shown(a);
		// Taps on blank cells or below the grid select nothing and keep the same bitmap.
		tapDay(a, 0, 10 + ROW / 2);            // Sunday before the 1st
		tapDay(a, 3, 10 + 5 * ROW + ROW / 2);  // Wednesday after the 30th
		tapDay(a, 3, 10 + 7 * ROW);            // below the last row
		assertEquals("Jun.10", text(a, R.id.textView1));
		assertSame(before, shown(a));
		// Jun 9, a Sunday, tapped near the left edge where a swipe may begin
		View v = calendar(a);
		// A down and up at x = 30 with no move counts as a tap, not an edge swipe.
		touch(v, MotionEvent.ACTION_DOWN, 30, 10 + 2 * ROW + ROW / 2);
		touch(v, MotionEvent.ACTION_UP, 30, 10 + 2 * ROW + ROW / 2);
		ShadowLooper.idleMainLooper();
		assertEquals("Jun.09", text(a, R.id.textView1));
		a.findViewById(R.id.imageViewT).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void arrowsStepMonthsAndTheBackKeyClosesWithOk() {
		PhaseMoonView a = start();
		// Moving to another month selects its 1st.
		a.findViewById(R.id.imageButton3).performClick();
		assertEquals("Jul.2024", ((TextView) a.findViewById(R.id.button2)).getText().toString());
		assertEquals("Jul.01", text(a, R.id.textView1));
		// July 2024 begins on a Monday
		assertTrue(blank(a.calendarBitmap, 0, 0) && !blank(a.calendarBitmap, 1, 0));
		a.findViewById(R.id.imageButton1).performClick();
		a.findViewById(R.id.imageButton1).performClick();
		assertEquals("May.2024", ((TextView) a.findViewById(R.id.button2)).getText().toString());
		// May 2024 begins on a Wednesday
		assertTrue(blank(a.calendarBitmap, 2, 0) && !blank(a.calendarBitmap, 3, 0));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// The back key ends the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
	}

	@Test
	public void monthButtonAndLeftEdgeSwipeOpenTheMonthListAndAPickDrawsThatMonth() {
		PhaseMoonView a = start();
		ListView list = a.findViewById(R.id.listView1Date);
		assertEquals(View.INVISIBLE, list.getVisibility());
		a.findViewById(R.id.button2).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		ShadowLooper.idleMainLooper(); // lays the rows out
		// row 0 is the heading, row 1 this month, row 3 two months on
		Calendar m = Calendar.getInstance();
		// The list counts from today's month, not the shown June 2024, so the expected month is
		// two months from now.
		m.add(Calendar.MONTH, 2);
		Bitmap before = shown(a);
		list.getChildAt(3).performClick();
		// A second of idle time lets the list hide and the new month draw.
		Shadows.shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals(new SimpleDateFormat("MMM.yyyy", Locale.ENGLISH).format(m.getTime()),
				((TextView) a.findViewById(R.id.button2)).getText().toString());
		assertEquals(new SimpleDateFormat("MMM.", Locale.ENGLISH).format(m.getTime()) + "01", text(a, R.id.textView1));
		assertNotSame(before, shown(a));
		m.set(Calendar.DATE, 1);
		// DAY_OF_WEEK is 1 for Sunday, which is column 0.
		int first = m.get(Calendar.DAY_OF_WEEK) - 1;
		assertTrue(!blank(a.calendarBitmap, first, 0) && (first == 0 || blank(a.calendarBitmap, first - 1, 0)));

		// a swipe from the left edge of the calendar opens the list again and selects no day
		View v = calendar(a);
		// A drag from x = 20 to 200 opens the list and leaves the selected day at the 1st.
		touch(v, MotionEvent.ACTION_DOWN, 20, 10 + 2 * ROW + ROW / 2);
		touch(v, MotionEvent.ACTION_MOVE, 200, 10 + 2 * ROW + ROW / 2);
		touch(v, MotionEvent.ACTION_UP, 200, 10 + 2 * ROW + ROW / 2);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(new SimpleDateFormat("MMM.", Locale.ENGLISH).format(m.getTime()) + "01", text(a, R.id.textView1));
	}
}
