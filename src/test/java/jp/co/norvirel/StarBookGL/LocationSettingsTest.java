/*
 * Drives the observing-place screen under Robolectric. Each test starts it with the launcher's
 * extras and lets the main looper run so the map is ready, then moves the camera straight through
 * the activity's map field. Places are added, selected or deleted through the alert dialogs the
 * buttons open. Every helper that clicks idles the main looper afterwards, so dialogs, toasts and
 * their callbacks have run before they are read. The tests then check the result intent, the time
 * zone field, the place list, the markers and the location label, and start the screen again to
 * see what was kept.
 */
package jp.co.norvirel.StarBookGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {

    /** Starts the screen with the extras the launcher gives and waits for the map. */
    private static LocationSettings start(float lat, float lon, float tz) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSettings.class)
                .putExtra("Latitude", lat).putExtra("Longitude", lon).putExtra("TimeZone", tz)
                .putExtra("LatLngZoom", 7.0f).putExtra("DispWidth", 800).putExtra("DispHeight", 480)
                .putExtra("EnglishMode", true).putExtra("Tablet", false);
        LocationSettings a = Robolectric.buildActivity(LocationSettings.class, intent).setup().get();
        // The idle lets the map-ready callback run, which every test needs before it touches a.map
        // or the markers.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Moves the camera as a user's pan and pinch would. */
    private static void pan(LocationSettings a, double lat, double lon, float zoom) {
        // Reading and moving the camera both go through a.map, so a test that clears the field
        // must restore it first.
        a.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
    }

    private static AlertDialog click(LocationSettings a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // getLatestAlertDialog gives the newest dialog shown so far, which may be an older one
        // when the click opened none; callers only use it after a click that opens a dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void typeZone(LocationSettings a, String text) {
        EditText e = a.findViewById(R.id.editText1);
        e.setText(text);
        // Only the Enter key commits a typed zone at once; text set without it is still read when
        // Set is pressed, as the first test shows.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static void addPlace(LocationSettings a, String name) {
        // The add dialog's view is a single EditText, which takes the name before OK.
        AlertDialog d = click(a, R.id.button5);
        ((EditText) shadowOf(d).getView()).setText(name);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static String label(LocationSettings a) {
        // The label reads "Location: " followed by the selected place's name, or "---" when none
        // is selected.
        return ((TextView) a.findViewById(R.id.textView2)).getText().toString();
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> t = new ArrayList<String>();
        // Titles keep the list's order, so the comparisons below check marker order as well as
        // names.
        for (Marker m : markers) t.add(m.getTitle());
        return t;
    }

    @Test
    public void setLocationReturnsCameraPlaceTypedZoneAndName() {
        // The start zone is 0, but 9 is typed before Set, which suits Tokyo's 139.77 degrees east,
        // so Set finishes without a question.
        LocationSettings a = start(51.09f, 0f, 0f);
        pan(a, 35.68, 139.77, 9f);
        addPlace(a, "Tokyo");
        ((EditText) a.findViewById(R.id.editText1)).setText("9");  // typed, no Enter
        // Set returns the camera's centre and zoom, the zone typed into the field even without
        // Enter, and the name of the place just added.
        click(a, R.id.button1);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(35.68f, r.getFloatExtra("Latitude", 0f), 1e-4f);
        assertEquals(139.77f, r.getFloatExtra("Longitude", 0f), 1e-4f);
        assertEquals(9f, r.getFloatExtra("TimeZone", 0f), 0f);
        assertEquals(9f, r.getFloatExtra("LatLngZoom", 0f), 0f);
        assertEquals("Tokyo", r.getStringExtra("LocName"));

        // a saved place, then the map moved off it: the camera's place comes back unnamed
        a = start(51.09f, 0f, 9f);
        pan(a, 43.0621, 141.3544, 9f);
        addPlace(a, "Sapporo");
        pan(a, 35.0116, 135.7681, 9f);
        click(a, R.id.button1);
        r = shadowOf(a).getResultIntent();
        assertEquals(135.7681f, r.getFloatExtra("Longitude", 0f), 1e-4f);
        assertEquals("---", r.getStringExtra("LocName"));
    }

    @Test
    public void longitudeFarFromZoneAsksFirstAndOkReturns() {
        LocationSettings a = start(51.09f, 0f, 0f);
        pan(a, 35.68, 139.77, 9f);
        // With zone 0 and the camera at 139.77 degrees east, about 9.3 hours away, Set opens a
        // question instead of finishing.
        AlertDialog d = click(a, R.id.button1);

        assertFalse(a.isFinishing());
        assertEquals("The entered time zone is not in accord with the longitude.",
                shadowOf(d).getTitle().toString());
        // OK returns anyway, with the zone left at 0 and no name, since no place was added.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(139.77f, r.getFloatExtra("Longitude", 0f), 1e-4f);
        assertEquals(0f, r.getFloatExtra("TimeZone", 1f), 0f);
        assertEquals("---", r.getStringExtra("LocName"));
    }

    @Test
    public void zoneButtonsStepOneHourWithinTwelve() {
        LocationSettings a = start(35.68f, 139.77f, 11f);
        EditText e = a.findViewById(R.id.editText1);
        // button3 adds an hour and button2 subtracts one; from 11 the second increase stops at 12.
        click(a, R.id.button3);
        click(a, R.id.button3);
        assertEquals(12f, a.timeZone, 0f);
        assertEquals("12.0", e.getText().toString());
        click(a, R.id.button2);
        assertEquals(11f, a.timeZone, 0f);

        // Typed -11.5 is committed with Enter; the first decrease lands on -12 rather than -12.5,
        // and the second stays there, the field showing "-12.0".
        typeZone(a, "-11.5");
        click(a, R.id.button2);
        click(a, R.id.button2);
        assertEquals(-12f, a.timeZone, 0f);
        assertEquals("-12.0", e.getText().toString());
    }

    @Test
    public void badTypedZoneShowsErrorAndKeepsOldZone() {
        LocationSettings a = start(35.68f, 139.77f, 9f);
        String err = a.getString(R.string.err_value_of_timezone);
        // Both a non-number and 13, beyond the twelve-hour range, give the zone error and leave 9
        // in place.
        for (String bad : new String[] {"abc", "13"}) {
            // Resetting first ensures the toast read is from this attempt.
            ShadowToast.reset();
            typeZone(a, bad);
            assertEquals(err, ShadowToast.getTextOfLatestToast());
            assertEquals(9f, a.timeZone, 0f);
        }
        ShadowToast.reset();
        // The field still holds the rejected "13", and Set shows the same error instead of
        // finishing.
        click(a, R.id.button1);
        assertEquals(err, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void addRefusesEmptyOrTakenNameAndTheTwentyFirstPlace() {
        LocationSettings a = start(35.68f, 139.77f, 9f);
        // Ordinary spaces and the ideographic U+3000 together count as an empty name.
        addPlace(a, " \u3000 ");
        assertEquals(a.getString(R.string.err_add_location_name), ShadowToast.getTextOfLatestToast());
        addPlace(a, "Home");
        // Both kinds of space are trimmed before the duplicate check, so this name collides with
        // Home.
        addPlace(a, " Home\u3000");
        assertEquals(a.getString(R.string.err_add_location), ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.locations.size());
        assertEquals("Location: Home", label(a));

        // Nineteen more fill the list to twenty, the most it accepts.
        for (int i = 2; i <= 20; i++) addPlace(a, "Place " + i);
        assertEquals(20, a.locations.size());
        ((EditText) a.findViewById(R.id.editText1)).setText("abc");  // typed, no Enter
        AlertDialog d = click(a, R.id.button5);
        assertEquals("Too many observing places are registered", shadowOf(d).getTitle().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);  // only closes the notice
        assertFalse(a.isFinishing());
        // The refused twenty-first place adds neither a list entry nor a marker.
        assertEquals(20, a.locations.size());
        assertEquals(20, a.map.getMarkers().size());

        // a place added before the map is ready takes the start place; its marker comes with the map
        a = start(35.68f, 139.77f, 9f);
        GoogleMap map = a.map;
        a.map = null;
        addPlace(a, "Early");
        assertEquals(139.77f, a.locations.get(0).longitude, 1e-4f);
        // Handing the kept map object back draws the single marker for the place added meanwhile.
        a.onMapReady(map);
        assertEquals(1, a.map.getMarkers().size());
    }

    @Test
    public void selectingPlaceMovesCamera() {
        LocationSettings a = start(35.68f, 139.77f, 9f);
        pan(a, 43.06, 141.35, 10f);
        addPlace(a, "Sapporo");
        pan(a, 26.21, 127.68, 8f);
        addPlace(a, "Naha");
        // The camera is moved away so that the selection has to move it back.
        pan(a, 0, 0, 3f);

        AlertDialog d = click(a, R.id.button4);
        // Item 0 is Sapporo, the first added; choosing it restores its latitude, longitude and
        // zoom 10 and puts its name in the label.
        shadowOf(d).clickOnItem(0);
        CameraPosition cam = a.map.getCameraPosition();
        assertEquals(43.06, cam.target.latitude, 1e-4);
        assertEquals(141.35, cam.target.longitude, 1e-4);
        assertEquals(10f, cam.zoom, 0f);
        assertEquals("Location: Sapporo", label(a));
    }

    @Test
    public void deletingCheckedPlacesAsksAndRemovesThemAndMarkers() {
        LocationSettings a = start(35.68f, 139.77f, 9f);
        String[] names = {"A", "B", "C"};
        for (int i = 0; i < 3; i++) {
            pan(a, 30 + i, 130 + i, 9f);
            addPlace(a, names[i]);
        }
        AlertDialog d = click(a, R.id.button6);
        // Items 0 and 2 are A and C; the neutral button leads to a confirmation, and nothing is
        // removed before its OK.
        shadowOf(d).clickOnItem(0);
        shadowOf(d).clickOnItem(2);
        press(d, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_delete), shadowOf(confirm).getTitle().toString());
        assertEquals(3, a.locations.size());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        // Only B remains, in the list, on the map and in the activity's own marker list, and the
        // selection is cleared to -1.
        assertEquals(1, a.locations.size());
        assertEquals("B", a.locations.get(0).name);
        assertEquals(List.of("B"), titles(a.map.getMarkers()));
        assertEquals(List.of("B"), titles(a.markers));
        assertEquals(-1, a.selectedIndex);
        assertEquals("Location: ---", label(a));
    }

    @Test
    public void placesAndSelectionSurviveRestartButBackDropsSelection() {
        LocationSettings a = start(35.68f, 139.77f, 9f);
        pan(a, 43.06, 141.35, 10f);
        addPlace(a, "Sapporo");
        pan(a, 34.69, 135.50, 10f);
        addPlace(a, "Osaka");
        click(a, R.id.button1);
        Intent r = shadowOf(a).getResultIntent();

        // Starting again with the returned coordinates finds both places, with Osaka, index 1 and
        // the last one added, selected.
        LocationSettings b = start(r.getFloatExtra("Latitude", 0f), r.getFloatExtra("Longitude", 0f),
                r.getFloatExtra("TimeZone", 0f));
        assertEquals(2, b.locations.size());
        assertEquals(1, b.selectedIndex);
        assertEquals("Location: Osaka", label(b));
        assertEquals(List.of("Sapporo", "Osaka"), titles(b.map.getMarkers()));

        pan(b, 35.01, 135.77, 11f);
        addPlace(b, "Kyoto");
        // Back finishes with RESULT_CANCELED, yet Kyoto, added before it, is still there at the
        // next start.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());

        LocationSettings c = start(35.01f, 135.77f, 9f);
        assertEquals(3, c.locations.size());
        assertEquals("Kyoto", c.locations.get(2).name);
        // Although this start uses Kyoto's own coordinates, no place is selected after the back
        // exit.
        assertEquals(-1, c.selectedIndex);
        assertEquals("Location: ---", label(c));
    }
}
