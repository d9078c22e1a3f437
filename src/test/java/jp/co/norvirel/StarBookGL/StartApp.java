package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, the host here, as the README says: StarBookGL with the window's
 * focus and its renderer's surface callbacks (no GL thread runs here), and, for each comma-separated step given, that item
 * of its options menu or that row of the list on show, and the screen an item's intent names. Saves a PNG of the window under target/ and
 * prints the texts the window shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		// Arguments are joined with spaces and split on commas, so one step may contain spaces, as
		// in "Eclipse list, 2022/11/08".
		System.setProperty("start.menu", String.join(" ", args));
		// The test runs through JUnit so Robolectric can set up the Android environment.
		JUnitCore.main(StartApp.class.getName());
	}

	@Test
	public void start() throws Exception {
		StarBookGL main = Robolectric.buildActivity(StarBookGL.class).setup().windowFocusChanged(true).get();
		StarChartGLSurfaceView chart = find(main.getWindow().getDecorView(), StarChartGLSurfaceView.class);
		View root = main.getWindow().getDecorView();
		chart.renderer.onSurfaceCreated(null, null);
		// The surface takes the decor view's size after setup.
		chart.renderer.onSurfaceChanged(null, root.getWidth(), root.getHeight());
		chart.renderer.onDrawFrame(null);
		Activity shown = main;
		// Each step is an options-menu title, or the start of a row's text in the list on show.
		for (String step : System.getProperty("start.menu", "").split(",")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			ShadowLooper.idleMainLooper();
			// Rows on show are tried before menu titles, so a row whose text starts like a title
			// wins.
			View row = findText(main.getWindow().getDecorView(), step);
			if (row != null) {
				row.performClick();
				continue;
			}
			Menu menu = Shadows.shadowOf(main).getOptionsMenu();
			main.onPrepareOptionsMenu(menu);
			MenuItem picked = null;
			for (int i = 0; i < menu.size(); i++) {
				// Titles match without case, and the last match wins.
				if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(step)) picked = menu.getItem(i);
			}
			if (picked == null) throw new IllegalArgumentException("no menu item or row " + step);
			if (!picked.isEnabled()) throw new IllegalArgumentException("menu item " + step + " is disabled");
			main.onOptionsItemSelected(picked);
			ShadowLooper.idleMainLooper();
			// One started activity is taken a step. Later steps still look in the main activity's
			// window and menu.
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
			}
		}
		ShadowLooper.idleMainLooper();
		View window = shown.getWindow().getDecorView();
		// A window of zero width or height makes createBitmap throw.
		Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(image));
		// The target folder must already exist, or FileOutputStream throws.
		String file = "target/start-" + shown.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
		printTexts(window);
	}

	/**
	 * The search is depth first and returns the first match, or null when none is found.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A list row on show whose text starts with the given words, as the adapter made it. */
	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows are made fresh from the adapter, not taken from the list's children.
				// Clicking one runs only what the adapter attached.
				View row = list.getAdapter().getView(i, null, list);
				// Only the row's first TextView is compared.
				TextView label = find(row, TextView.class);
				if (label != null && label.getText().toString().startsWith(text)) return row;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// Hidden views and everything under them are left out.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
