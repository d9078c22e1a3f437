package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sun and Moon rise/set and lunar eclipse contacts for Tokyo, through MoonModel as the
 * phase calendar (computeRiseSetTimes) and the star chart (prepareRendering) use it.
 */
@RunWith(RobolectricTestRunner.class)
public class AstronomyTest {
	static final double LAT = 35.7, LON = 139.7, TZ = 9.0;

	static Calendar jst(int y, int mo, int d, int h, int mi) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		c.clear();
		c.set(y, mo - 1, d, h, mi, 0);
		return c;
	}

	/** a MoonModel joined to its own Ephemeris for the date, as the callers set it up. */
	static MoonModel renderer(Calendar date) {
		return renderer(date, LAT, LON);
	}

	static MoonModel renderer(Calendar date, double lat, double lon) {
		MoonModel r = new MoonModel();
		long jm = StarChartGLSurfaceView.toJulianMillis(date, TZ);
		r.setObserver(new Ephemeris(), jm, StarChartGLSurfaceView.toSiderealAngle(jm, lon), lat, lon, TZ);
		r.updatePosition(date);
		Bitmap img = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		r.setImages(img, img);
		return r;
	}

	/** c within tol minutes of h:mi (h may pass 24) on the day of `day`. */
	static void assertTime(String what, Calendar day, int h, int mi, Calendar c, int tol) {
		assertNotNull(what, c);
		Calendar expected = jst(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH), h, mi);
		assertEquals(what + " at " + c.getTime(), expected.getTimeInMillis() / 60000.0,
				c.getTimeInMillis() / 60000.0, tol);
	}

	/** date, body, rise h:m, rise azimuth, set h:m, set azimuth */
	static void checkRiseSet(int y, int mo, int d, Ephemeris.Planet body,
			int rh, int rm, double raz, int sh, int sm, double saz) {
		Calendar date = jst(y, mo, d, 0, 0);
		MoonModel.RiseSetTimes t = renderer(date).computeRiseSetTimes(date, body.getIndex());
		String what = body + " " + y + "-" + mo + "-" + d;
		assertTime(what + " rise", date, rh, rm, t.riseTime, 3);
		assertEquals(what + " rise azimuth", raz, t.riseAzimuth, 1.0);
		assertTime(what + " set", date, sh, sm, t.setTime, 3);
		assertEquals(what + " set azimuth", saz, t.setAzimuth, 1.0);
	}

	@Test
	public void riseAndSetTimesAndAzimuthsForTokyo() {
		checkRiseSet(2024, 6, 21, Ephemeris.Planet.SUN, 4, 25, 60.0, 19, 0, 300.0);
		checkRiseSet(2024, 12, 21, Ephemeris.Planet.SUN, 6, 47, 118.6, 16, 31, 241.4);
		checkRiseSet(2024, 6, 21, Ephemeris.Planet.MOON, 18, 36, 125.3, 3, 4, 236.1);
		checkRiseSet(2022, 11, 8, Ephemeris.Planet.MOON, 16, 30, 70.1, 5, 37, 287.0);
	}

	/**
	 * the Moon's crossings where they fall: Sapporo sets at 2:02 and rises after 18:00, Tokyo is
	 * up only from 2:18 to 11:54.
	 */
	@Test
	public void moonRiseAndSetFoundAnywhereInTheDay() {
		Calendar date = jst(2024, 7, 20, 0, 0);
		MoonModel.RiseSetTimes t = renderer(date, 43.06, 141.35).computeRiseSetTimes(date, 1);
		assertTime("Sapporo set", date, 2, 2, t.setTime, 3);
		assertTime("Sapporo rise", date, 18, 46, t.riseTime, 3);
		date = jst(2024, 2, 5, 0, 0);
		t = renderer(date).computeRiseSetTimes(date, 1);
		assertTime("Tokyo rise", date, 2, 18, t.riseTime, 3);
		assertTime("Tokyo set", date, 11, 54, t.setTime, 3);
	}

	/**
	 * contacts found by prepareRendering from ten minutes before first contact, as the chart asks.
	 * The app's shadow radius is a fixed 0.76 of the Earth's parallax, a little large when the
	 * Moon is farther (2022):
	 * totality then ends up to 5 minutes late.
	 */
	static void checkEclipse(Calendar first, int[][] contacts) {
		Calendar start = (Calendar) first.clone();
		start.add(Calendar.MINUTE, -10);
		MoonModel r = renderer(start);
		Bitmap shadow = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Calendar[] times = r.prepareRendering(shadow, start, true);
		for (int i = 0; i < 5; i++)
			assertTime("contact " + i, first, contacts[i][0], contacts[i][1], times[i], 5);
	}

	@Test
	public void totalLunarEclipseContactsForTokyo() {
		checkEclipse(jst(2018, 1, 31, 20, 48),
				new int[][] {{20, 48}, {21, 51}, {22, 29}, {23, 8}, {24, 11}});
		checkEclipse(jst(2022, 11, 8, 18, 8),
				new int[][] {{18, 8}, {19, 16}, {19, 59}, {20, 42}, {21, 49}});
	}

	/** the phase calendar's age: the side of the Moon the Sun lies on tells waxing from waning. */
	@Test
	public void moonAgeCountsFromNewMoon() {
		// new moon 2024-10-03 03:49 JST, full moon 2024-10-17 20:26 JST
		Calendar noon = jst(2024, 10, 3, 12, 0);
		assertEquals(0.34, renderer(noon).moonAge(noon), 0.1);
		Calendar full = jst(2024, 10, 17, 20, 26);
		assertEquals(14.69, renderer(full).moonAge(full), 0.1);
	}
}
