/*
 * Starts the eclipse thumbnail screen under Robolectric with Tokyo extras and a list of contact
 * times. It checks what the screen draws by redrawing the expected label text into a small
 * reference bitmap and comparing it pixel by pixel with the thumbnail sheet. The cell helper
 * repeats the sheet's grid geometry from the display metrics fixed by the qualifiers, so cell,
 * labelled and moon must change together with the screen's layout. Button presses, the back key
 * and the header click are driven through views, and an interval chosen before a back press is
 * expected again at the next start.
 */
package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EclipseMoonViewTest {
	/**
	 * With w360dp at xxhdpi (three pixels per dp) the width is 1080 pixels, which every cell and
	 * label computation below divides.
	 */
	static final DisplayMetrics DM = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();

	/** Started as StarBookGL starts it for Tokyo: contact times 0-4 and the moonrise/moonset slot 5, in JST, null as "non". */
	static EclipseMoonView start(String day, String... t) {
		// MoonImgSize is the real moon drawable's decoded width, so the screen sizes its moons as
		// it would from the app.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EclipseMoonView.class)
				.putExtra("Latitude", 35.7f).putExtra("Longitude", 139.7f).putExtra("TimeZone", 9.0f)
				.putExtra("DispWidth", DM.widthPixels).putExtra("DispHeight", DM.heightPixels)
				.putExtra("MoonImgSize", BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
						R.drawable.img_moon_sip).getWidth())
				.putExtra("NightVision", false).putExtra("Tablet", false);
		// Exactly six slots are written, so t needs at least six entries; a null slot becomes
		// "non" and any other gets the day and ":00" seconds, e.g. "2022/11/08 18:08:00".
		for (int k = 0; k < 6; k++) {
			i.putExtra("EclipseTime" + k, t[k] == null ? "non" : day + " " + t[k] + ":00");
		}
		// setup() runs the lifecycle through resume, so the sheet is already drawn when the
		// activity is returned.
		return Robolectric.buildActivity(EclipseMoonView.class, i).setup().get();
	}

	static EclipseMoonView nov2022() {
		return start("2022/11/08", "18:08", "19:16", "19:59", "20:42", "21:49", null);
	}

	static Bitmap thumbs(EclipseMoonView a) {
		// The casts assume the sheet view holds a BitmapDrawable; getting the same Bitmap object
		// back later shows the sheet was not redrawn.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
	}

	static void assertInterval(int minutes, EclipseMoonView a) {
		assertEquals(a.getString(R.string.interval_of_thumbnail) + minutes + "min.",
				((TextView) a.findViewById(R.id.textView2)).getText().toString());
	}

	static void press(EclipseMoonView a, int id, int times) {
		for (int k = 0; k < times; k++) {
			a.findViewById(id).performClick();
		}
	}

	/** Left, top and size of thumbnail cell k (5 columns in portrait, rows wrapping at x = 5). */
	static int[] cell(int k) {
		// At 1080 pixels in portrait, w = (1080 - 20) / 5 = 212; cell 11 is in row 2, so left = 5
		// + 1 * 212 = 217 and top = 10 + 2 * (212 + 30) = 494, while row 0 starts at x = 10.
		int cols = DM.widthPixels > DM.heightPixels ? 8 : 5, w = (DM.widthPixels - 20) / cols, r = k / cols;
		return new int[] {(r == 0 ? 10 : 5) + k % cols * w, 10 + r * (w + 30), w};
	}

	/** Whether cell k is labelled t: its label band equals t drawn as the app draws it there, dimmed or not. */
	static boolean labelled(Bitmap b, int k, String t, boolean dim) {
		int[] c = cell(k);
		Paint p = new Paint();
		p.setTextSize(DM.widthPixels / 70);
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		// Text size is 1080 / 70 = 15 in integer division; the band starts 1080 / 60 = 18 pixels
		// above the cell's bottom and is 1080 / 40 = 27 high, with three pixels of margin on each
		// side of the centred text.
		int w = (int) p.measureText(t), x = c[0] + (c[2] - w) / 2 - 3, top = c[1] + c[2] - DM.widthPixels / 60;
		Bitmap ref = Bitmap.createBitmap(w + 6, DM.widthPixels / 40, Bitmap.Config.ARGB_8888);
		// rgb(10, 10, 10) is the sheet's background, which the empty 25th cell check also relies
		// on.
		ref.eraseColor(Color.rgb(10, 10, 10));
		Canvas cv = new Canvas(ref);
		cv.drawText(t, 3, c[1] + c[2] - top, p);
		if (dim) {
			// A dimmed label is the white text under a black layer of alpha 160 painted after it.
			cv.drawColor(Color.argb(160, 0, 0, 0));
		}
		for (int y = 0; y < ref.getHeight(); y++) {
			for (int xx = 0; xx < ref.getWidth(); xx++) {
				int u = b.getPixel(x + xx, top + y), v = ref.getPixel(xx, y);
				// Only red and green are compared, with a summed tolerance of 6 for anti-aliasing
				// differences.
				if (Math.abs(Color.red(u) - Color.red(v)) + Math.abs(Color.green(u) - Color.green(v)) > 6) {
					return false;
				}
			}
		}
		return true;
	}

	/** The pixel at the centre of cell k's moon. */
	static int moon(Bitmap b, int k) {
		int[] c = cell(k);
		return b.getPixel(c[0] + c[2] / 2, c[1] + c[2] * 2 / 5);
	}

	@Test
	public void thumbnailsRunFromFirstToLastContactWithTheShadow() {
		EclipseMoonView a = nov2022();
		// Ten minutes is the interval when nothing has been saved.
		assertInterval(10, a);
		assertEquals("Nov.08.2022", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		Bitmap b = thumbs(a);
		assertTrue(labelled(b, 0, "18:08", false));
		// Cells step 10 minutes from 18:08, so cell 11 is 18:08 + 110 = 19:58 and cell 22 is
		// 21:48; the last contact, 21:49, still gets cell 23 though only one minute later.
		assertTrue(labelled(b, 11, "19:58", false));
		assertTrue(labelled(b, 22, "21:48", false));
		assertTrue("the last one is the end", labelled(b, 23, "21:49", false));
		assertEquals("no 25th thumbnail", Color.rgb(10, 10, 10), moon(b, 24));
		int clear = moon(b, 0), total = moon(b, 11);
		// The uneclipsed moon samples green above 150; the moon at 19:58 must be reddish and dark
		// in green.
		assertTrue("moon at 18:08 " + Integer.toHexString(clear), Color.green(clear) > 150);
		assertTrue("shadow at 19:58 " + Integer.toHexString(total),
				Color.red(total) > Color.green(total) + 30 && Color.green(total) < 100);
	}

	@Test
	public void timesBeforeMoonriseAreBracketedAndDimmed() {
		// Slots 1 and 3 are empty and slot 5, moonrise at 16:28, falls ten minutes after first
		// contact; cells at or before it are bracketed and dimmed, and 16:38 after it is plain.
		Bitmap b = thumbs(start("2021/11/19", "16:18", null, "18:02", null, "19:47", "16:28"));
		assertTrue(labelled(b, 0, "(16:18)", true));
		assertTrue(labelled(b, 1, "(16:28)", true));
		assertTrue(labelled(b, 2, "16:38", false));
		assertTrue(Color.green(moon(b, 0)) < 100 && Color.green(moon(b, 2)) > 150);
	}

	@Test
	public void intervalStopsAt3And60WithItsToasts() {
		EclipseMoonView a = start("2023/10/29", "04:34", null, "05:13", null, "05:53", null);
		// From the default 10, seven presses of imageButton1 take one minute each down to 3; an
		// eighth is refused, and 57 presses of imageButton3 reach 60.
		press(a, R.id.imageButton1, 7);
		assertInterval(3, a);
		press(a, R.id.imageButton1, 1);
		assertEquals(a.getString(R.string.err_interval_of_thumbnail), ShadowToast.getTextOfLatestToast());
		assertInterval(3, a);
		press(a, R.id.imageButton3, 57);
		assertInterval(60, a);
		// At 60 minutes cell 1 is 04:34 + 60 = 05:34.
		assertTrue(labelled(thumbs(a), 1, "05:34", false));
		press(a, R.id.imageButton3, 1);
		assertEquals(a.getString(R.string.err_interval2_of_thumbnail), ShadowToast.getTextOfLatestToast());
		assertInterval(60, a);
	}

	@Test
	public void intervalWhoseRowsOverflowIsRefused() {
		EclipseMoonView a = nov2022();
		// Four decrements from 10 give 6 minutes, the smallest step whose rows still fit this
		// eclipse's 221 minutes.
		press(a, R.id.imageButton1, 4);
		assertInterval(6, a);
		Bitmap six = thumbs(a);
		press(a, R.id.imageButton1, 1); // 46 thumbnails: 10 rows of 5
		assertEquals(a.getString(R.string.err_interval_of_thumbnail), ShadowToast.getTextOfLatestToast());
		assertInterval(6, a);
		// The same Bitmap instance shows the refused step left the sheet undrawn.
		assertTrue(labelled(thumbs(a), 1, "18:14", false) && thumbs(a) == six);
	}

	@Test
	public void backKeySavesTheIntervalForTheNextStart() {
		EclipseMoonView a = nov2022();
		press(a, R.id.imageButton3, 5);
		// Both the down and the up back events are sent; this exit is the one that keeps the
		// interval.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// A fresh start in the same test reads the saved 15 minutes, so cell 1 is 18:08 + 15 =
		// 18:23.
		EclipseMoonView next = nov2022();
		assertInterval(15, next);
		assertTrue(labelled(thumbs(next), 1, "18:23", false));
	}

	@Test
	public void headerClosesWithoutSaving() {
		EclipseMoonView a = nov2022();
		press(a, R.id.imageButton3, 5);
		// Closing from the header finishes too, but the next start is back at the default 10
		// minutes.
		a.findViewById(R.id.imageViewT).performClick();
		assertTrue(a.isFinishing());
		assertInterval(10, nov2022());
	}
}
