/*
 * Lets the user choose an observing location and time zone on a Google map, keeps a named list of
 * places in shared preferences, and hands the chosen values back to the calling activity as its
 * result. onCreate reads the starting position, zoom and time zone from the launching intent,
 * loads the saved list, wires the buttons and requests the map asynchronously; onMapReady later
 * centres the camera and draws one blue marker per entry. The fields latitude, longitude,
 * timeZone, zoom, locationName and selectedIndex are shared state that the select, add, delete and
 * marker handlers rewrite and that saveAndFinish copies into the result. confirmDelete relies on
 * markers holding the marker for locations.get(i) at index i.
 */
package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class LocationSettings extends FragmentActivity
        implements CompoundButton.OnCheckedChangeListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback{

    /**
     * One saved place; its fields match the numbered keys written by saveLocations and read by
     * loadLocations, which keeps an entry only when its zoom is above zero.
     */
    public class LocationEntry
    {
        public float latitude;
        public float longitude;
        /**
         * Offset in hours; the input checks keep it between -12 and 12, and confirmLocation treats
         * each hour as 15 degrees of longitude.
         */
        public float timeZone;
        public float zoom;
        public String name;

        public LocationEntry(float lat, float lng, float tz, float zoomLevel, String placeName)
        {
            latitude = lat;
            longitude = lng;
            timeZone = tz;
            zoom = zoomLevel;
            name = placeName;
        }

    }


    public Button closeButton;
    public Button setLocationButton;
    public Button timeZoneDownButton;
    public Button timeZoneUpButton;
    public Button selectButton;
    public Button addButton;
    public Button deleteButton;
    public TextView timeZoneLabel;
    public EditText timeZoneInput;
    public TextView settingsLabel;



    /**
     * Current position in degrees; the initial values are replaced in onCreate from the intent
     * extras and later by the camera target or a chosen entry.
     */
    public float latitude = 0.0f, longitude = 0.0f, timeZone = 0.0f;
    /**
     * Camera zoom level passed to CameraUpdateFactory.newLatLngZoom and returned to the caller as
     * "LatLngZoom".
     */
    public float zoom = 7.0f;
    /**
     * Returned as "LocName"; "---" means the position does not belong to a named entry.
     */
    public String locationName = "";
    public int dispWidth = 480, dispHeight = 320;
    public GoogleMap map;
    public ArrayList<LocationEntry> locations = new ArrayList<LocationEntry> ();
    /**
     * Index into locations of the place now shown, or -1 for none; handlers reset it to -1
     * whenever the position stops matching that entry.
     */
    public int selectedIndex = -1;
    /**
     * Filled only while map is non-null, in the same order as locations.
     */
    public ArrayList<Marker> markers = new ArrayList<Marker> ();
    public GoogleApiClient apiClient;
    /**
     * Tolerance in degrees for treating two float coordinates as the same place, e.g. 35.000000
     * and 35.000004 match but 35.0 and 35.0001 do not.
     */
    public final float tolerance = 0.00001f;
    /**
     * Chooses English or Japanese text for the two dialogs built here with literal strings;
     * onCreate defaults it to true when the extra is absent.
     */
    public Boolean englishMode = false;
    public boolean portrait = false;
    public boolean tablet;
    /**
     * Tick state of the delete dialog, sized to locations when that dialog is built and read by
     * confirmDelete.
     */
    public boolean[] checkedItems;


    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    /**
     * Builds the screen from the intent extras and saved places; only the map setup depends on
     * Google Play Services being available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Window flags and requestWindowFeature must be set before setContentView; Android throws
        // if a feature is requested after content has been added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();

        // With no extras the screen opens at latitude 51.09, longitude 0 and time zone 0.
        latitude =intent.getFloatExtra("Latitude", 51.09f);
        longitude = intent.getFloatExtra("Longitude", 0.0f);
        timeZone = intent.getFloatExtra("TimeZone", 0.0f);
        dispWidth = intent.getIntExtra("DispWidth", dispWidth);
        dispHeight = intent.getIntExtra("DispHeight", dispHeight);
        zoom = intent.getFloatExtra("LatLngZoom", zoom);
        englishMode = intent.getBooleanExtra("EnglishMode", true);
        tablet = intent.getBooleanExtra("Tablet", false);

        // Picks one of three layouts; all of them must provide the view ids looked up below.
        portrait = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);

        if(portrait) {
            if (tablet)
                setContentView(R.layout.location_settings_port_tablet);
            else
                setContentView(R.layout.location_settings_port);
        } else
            setContentView(R.layout.location_settings);

        // Must run before the label logic further down, which reads locations and the stored
        // selectedIndex.
        loadLocations();

        // The map is requested only on SUCCESS, so in every other case map stays null and each
        // later map use is guarded by a null check; the rest of onCreate still runs.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS){
            if(GooglePlayServicesUtil.isUserRecoverableError(status)){
                // This first dialog serves only as a non-null test; the one shown is built again
                // with a cancel listener that finishes the activity.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);
                if(dialog != null){
                    dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1, new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog_){
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else{
                Toast.makeText(this, "Google Play Services is not available.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } else{
            FragmentManager fm = getSupportFragmentManager();
            SupportMapFragment mapFragment
                    = (SupportMapFragment)fm.findFragmentById(R.id.map);
            // onMapReady is called later with the map; until then map is null.
            mapFragment.getMapAsync(this);
        }

        // Finishes without saving the list and without setting a result, unlike the back key,
        // which saves the list first.
        closeButton = (Button)findViewById(R.id.button7);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeButton.setText(getResources().getString(R.string.action_close));

        setLocationButton = (Button)findViewById(R.id.button1);
        setLocationButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmLocation();
            }
        });
        setLocationButton.setText(getResources().getString(R.string.set_location));

        timeZoneLabel = (TextView)findViewById(R.id.textView1);
        timeZoneLabel.setText(getResources().getString(R.string.timezone));

        timeZoneInput = (EditText)findViewById(R.id.editText1);
        // Only Enter key events are handled: ACTION_DOWN is consumed with no change and ACTION_UP
        // parses the text, while other actions return false so default handling applies.
        timeZoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)
                    return false;

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager inputMethodMgr =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    try {
                        // Examples: "9.5" sets timeZone to 9.5, "13" is out of range and "abc"
                        // throws NumberFormatException; both failures show the same toast and
                        // leave timeZone unchanged, though the box keeps the typed text.
                        SpannableStringBuilder textSSB
                                = (SpannableStringBuilder)v.getText();
                        String textStr = textSSB.toString();
                        float value = Float.parseFloat(textStr);
                        if(value < -12.0f || value > 12.0f)
                            Toast.makeText(
                                    LocationSettings.this, R.string.err_value_of_timezone,
                                    Toast.LENGTH_SHORT).show();
                        else
                            timeZone = value;
                    } catch (Exception ex) {
                        Toast.makeText(
                                LocationSettings.this, R.string.err_value_of_timezone,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            }
        });

        // Shows the float's string form, e.g. 9.0f becomes "9.0", which confirmLocation and
        // saveAndFinish parse back.
        timeZoneInput.setText(String.valueOf(timeZone));
        timeZoneInput.clearFocus();

        timeZoneDownButton = (Button)findViewById(R.id.button2);
        timeZoneDownButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                adjustTimeZone(-1);
            }
        });

        timeZoneUpButton = (Button)findViewById(R.id.button3);
        timeZoneUpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                adjustTimeZone(1);
            }
        });
        // A stored selection is kept only when that entry lies within tolerance of the incoming
        // coordinates; e.g. entry 2 at 35.68,139.76 with the intent at 0,0 leaves the label "---"
        // and the selection -1.
        settingsLabel = (TextView)findViewById(R.id.textView2);
        String lbText = getResources().getString(R.string.location_settings)
                + " ---";
        locationName = "---";
        if(selectedIndex >= 0 && selectedIndex < locations.size()) {
            LocationEntry location = locations.get(selectedIndex);
            if (Math.abs(location.latitude - latitude) < tolerance &&
                    Math.abs(location.longitude - longitude) < tolerance){
                lbText = getResources().getString(R.string.location_settings)
                        + " " + location.name;
                locationName = location.name;
            } else selectedIndex = -1;
        }
        settingsLabel.setText(lbText);

        selectButton = (Button)findViewById(R.id.button4);
        selectButton.setText(getResources().getString(R.string.location_select_btn));
        selectButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                openSelectDialog();
            }
        });

        addButton = (Button)findViewById(R.id.button5);
        addButton.setText(getResources().getString(R.string.location_add_btn));
        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The add dialog opens only while fewer than twenty places are stored.
                if(locations.size() < 20) showAddDialog();
                else showTooManyDialog();
            }
        });

        deleteButton = (Button)findViewById(R.id.button6);
        deleteButton.setText(getResources().getString(R.string.location_delete_btn));
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDeleteDialog();
            }
        });
        // Created here so that onStart can connect it and onStop can disconnect it.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Back saves the list but not the selection index, then finishes without setResult, so the
     * caller gets RESULT_CANCELED; other keys return false for default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveLocations(false);
                finish();
                handled = true;
                break;
        }
        return handled;
    }

	/**
	 * Connects first, then starts the view action; onStop ends the same action before
	 * disconnecting.
	 */
	@Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getAppIndexAction());
    }
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, getAppIndexAction());
        apiClient.disconnect();
    }

    /**
     * Builds a completed view action; onStart and onStop each build one through this method.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("LocationSettings Page") // Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

	/**
	 * Entries are stored under keys numbered from 1 up to nLocation; a missing zoom reads as -1,
	 * so that entry is skipped and later entries move down one index.
	 */
	public final void loadLocations()
    {
    	try {
	    	SharedPreferences sp =
	    			getSharedPreferences("StarBookLocation", Context.MODE_PRIVATE);
	    	locations.clear();
	    	int locationCount = sp.getInt("nLocation", 0);
	    	for(int i = 1; i <= locationCount; i++){
	    		float lat = sp.getFloat("Latitude" + i, 0.0f);
	    		float lon = sp.getFloat("Longitude" + i, 0.0f);
	    		float tz = sp.getFloat("TimeZone" + i, 0.0f);
	    		float zoom = sp.getFloat("LatLngZoom" + i, -1.0f);
	    		String name = sp.getString("LocationName" + i, "---");
	    		if(zoom > 0.0f)
	    			locations.add(new LocationEntry(lat, lon, tz, zoom, name));
	    	}
	    	// A stored index past the end of the loaded list becomes -1.
	    	selectedIndex = sp.getInt("SelLocation", -1);
	    	if(selectedIndex >= locations.size())
	    		selectedIndex = -1;

    	}
    	catch (Exception ex){
    		// Any read failure, such as a key stored with another type, drops the selection;
    		// locations keeps whatever was loaded before the failure.
    		selectedIndex = -1;
    	}
    }

    /**
     * Writes entries 1..n in list order; keys numbered above n from a longer earlier list stay in
     * the file but are not read, because nLocation bounds the load loop.
     */
    public final void saveLocations(boolean bSaveSelLoc)
    {
    	SharedPreferences sp =
    			getSharedPreferences("StarBookLocation", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("nLocation", locations.size());
    	int i = 1;
    	for(LocationEntry pl : locations){
    		editor.putFloat("Latitude" + i, pl.latitude);
    		editor.putFloat("Longitude" + i, pl.longitude);
    		editor.putFloat("TimeZone" + i, pl.timeZone);
    		editor.putFloat("LatLngZoom" + i, pl.zoom);
    		editor.putString("LocationName" + i, pl.name);

    		i += 1;
    	}
    	// Only a confirmed location stores the selection; the back key passes false, so the
    	// earlier stored index remains.
    	if(bSaveSelLoc)
    		editor.putInt("SelLocation", selectedIndex);
    	// commit writes synchronously, so the data is stored before finish runs.
    	editor.commit();
    }

    /**
     * Asks for a name and adds the current position as a new entry that becomes the selection.
     */
    public final void showAddDialog() {
        final EditText input = new EditText(this);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setIcon(R.drawable.orange_ball20);
        builder.setTitle(res.getString(R.string.location_add));
        builder.setView(input);
        builder.setPositiveButton(
                res.getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Trims ASCII and full-width spaces, so a name made only of spaces counts
                        // as empty.
                        String str = input.getText().toString().trim();
                        str = trimFullWidth(str);
                        if (!str.equals("")) {
                            // すでに同じ名前の観測地があるかどうかチェック
                            for(LocationEntry loc : locations){
                                if(loc.name.equals(str)){
                                    Toast.makeText(
                                            LocationSettings.this,
                                            R.string.err_add_location,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                            }
                            // The new entry takes the current camera centre and zoom, plus the
                            // current timeZone field rather than the text in the input box. map is
                            // set only after onMapReady; before that the fields are taken, and
                            // onMapReady adds the marker.
                            if (map != null) {
                                CameraPosition cp = map.getCameraPosition();
                                latitude = (float)cp.target.latitude;
                                longitude = (float)cp.target.longitude;
                                zoom = cp.zoom;
                            }
                            locations.add(
                                    new LocationEntry(
                                            latitude, longitude,
                                            timeZone, zoom, str));
                            // The new entry becomes the current named place, at the last index.
                            locationName = str;
                            settingsLabel.setText(getResources()
                                    .getString(R.string.location_settings)
                                    + " " + locationName);
                            selectedIndex = locations.size() - 1;
                            if (map != null)
                                addMarker(locations.get(locations.size() - 1));
                        } else
                            Toast.makeText(
                                    LocationSettings.this,
                                    R.string.err_add_location_name,
                                    Toast.LENGTH_SHORT)
                                    .show();

                    }
                })
                .setNegativeButton(
                        res.getString(R.string.action_cancel), null)
                .show();
    }

    public String trimFullWidth(String str) {
        char ch[] = str.toCharArray();
        int st = 0;
        int len = ch.length;

        while ((st < len) && (ch[st] <= ' ' || ch[st] == '　')) {
            st++;
        }
        while ((st < len) && (ch[len - 1] <= ' ' || ch[len - 1] == '　')) {
            len--;
        }
        return ((st > 0) || (len < ch.length)) ? str.substring(st, len) : str;
    }

    /**
     * Requires map to be non-null; appending keeps markers in step with locations.
     */
    public final void addMarker(LocationEntry loc)
    {
        LatLng location = new LatLng(loc.latitude, loc.longitude);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(location);
        markerOption.title(loc.name);
        markerOption.icon(
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        markers.add(map.addMarker(markerOption));
    }

	@Override
	public void onMapLoaded() {
    }

    /**
     * Stores the map, moves the camera to the current fields and attaches the click handlers;
     * markers for entries added before this call are drawn here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapLoadedCallback(this);
        LatLng currentPosition = new LatLng(latitude, longitude);
        map.setMyLocationEnabled(true);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                currentPosition, zoom));
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMyLocationEnabled(true);
        // デフォルトの現在値ボタンを有効にする
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // The my-location button drops the named selection; returning false lets the map do its
        // default move to the device position.
        map.setOnMyLocationButtonClickListener(
                new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        locationName = "---";
                        settingsLabel.setText(
                                getResources().getString(
                                        R.string.location_settings)
                                        + " " + locationName);
                        selectedIndex = -1;
                        return false;
                    }
                });
        // Rebuilds markers from locations so that markers.get(i) again belongs to
        // locations.get(i).
        refreshMarkers();
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The index found equals the entry's position because names are unique and markers
                // carry their entry's name as title.
                int i = 0;
                for(LocationEntry loc : locations){
                    if(marker.getTitle().equals(loc.name))
                        break;
                    i += 1;
                }
                selectedIndex = i;
                LocationEntry loc = locations.get(selectedIndex);
                latitude = loc.latitude;
                longitude = loc.longitude;
                timeZone = loc.timeZone;
                zoom = loc.zoom;
                timeZoneInput.setText(String.valueOf(timeZone));
                locationName = loc.name;
                settingsLabel.setText(
                        getResources().getString(R.string.location_settings)
                                + " " + locationName);
                // Returning false keeps the map's default marker behaviour, which centres the
                // camera on the marker and shows its title.
                return false;
            }
        });
    }

    /**
     * Validates the typed time zone, then checks it against the camera longitude before returning
     * the result.
     */
    public final void confirmLocation()
    {
        try {
            String tzStr =
                    ((SpannableStringBuilder) timeZoneInput.getText()).toString();
            float tz = Float.parseFloat(tzStr);
            if(tz < -12.0f || tz > 12.0f){
                Toast.makeText(LocationSettings.this, R.string.err_value_of_timezone,
                        Toast.LENGTH_SHORT).show();
            } else{
                // Before onMapReady the fields still hold the place the camera will start at.
                if (map != null) {
                    LatLng location = map.getCameraPosition().target;
                    latitude = (float)location.latitude;
                    longitude = (float)location.longitude;
                }
                // offset of the longitude from the typed time zone's central meridian (15 degrees per hour)
                double deg = (longitude - tz * 180.0f / 12.0f);
                if(Math.abs(deg) < 25.0) {
                    saveAndFinish();
                } else {
                    showTimeZoneMismatchDialog();
                }
            }
        } catch (Exception ex){
            // Any parse failure or cast failure of the input text ends here with the same toast.
            Toast.makeText(this, R.string.err_value_of_timezone,
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Called after the input has passed confirmLocation's checks, either directly or from the
     * mismatch dialog's OK button, so the parse here takes text already validated.
     */
    public final void saveAndFinish(){
        timeZone =
                Float.parseFloat(
                        ((SpannableStringBuilder)
                                timeZoneInput.getText()).toString());
        if (map != null) {
            CameraPosition cp = map.getCameraPosition();
            latitude = (float)cp.target.latitude;
            longitude = (float)cp.target.longitude;
            zoom = cp.zoom;
        }

        // If the camera is still on the selected entry, that entry's stored values are returned,
        // and its time zone is updated to the typed one. Otherwise the raw camera position is
        // returned with no selection and the name "---", as onCreate does.
        if (selectedIndex >= 0) {
            LocationEntry loc = locations.get(selectedIndex);
            if (Math.abs(loc.latitude - latitude) < tolerance
                    && Math.abs(loc.longitude - longitude) < tolerance) {
                // This changes the entry in locations itself, and saveLocations below stores the
                // new time zone.
                if (timeZone != loc.timeZone)
                    loc.timeZone = timeZone;
                latitude = loc.latitude;
                longitude = loc.longitude;
                timeZone = loc.timeZone;
                zoom = loc.zoom;
            } else {
                selectedIndex = -1;
                locationName = "---";
            }
        }
        // The result is set before finish; saving with true also stores selectedIndex for the next
        // loadLocations.
        setResultIntent();
        saveLocations(true);
        finish();
    }

    /**
     * OK returns the result anyway through saveAndFinish; Cancel only closes the dialog so the
     * user can change the time zone.
     */
    public final void showTimeZoneMismatchDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(englishMode) {
            builder.setTitle("The entered time zone is not in accord with the longitude.");
            builder.setMessage("Do you leave the time zone as it is and move to the star chart?");
        } else{
            builder.setTitle("タイムゾーンが経度にあっていません");
            builder.setMessage("このまま星図画面に戻りますか?");
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAndFinish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        AlertDialog mismatchDialog = builder.create();
        mismatchDialog.show();
    }

    /**
     * Shown by the add button when twenty places are stored.
     */
    public final void showTooManyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(englishMode) {
            builder.setTitle("Too many observing places are registered");
            builder.setMessage("Not possible to add to the location.");
        } else{
            builder.setTitle("観測地登録数が多すぎます");
            builder.setMessage("これ以上観測地を登録できません。");
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK only closes the notice.
            }
        });
        builder.setCancelable(true);
        AlertDialog tooManyDialog = builder.create();
        tooManyDialog.show();
    }

    /**
     * Copies the shared fields into the result under the same keys onCreate reads, plus "LocName";
     * it always returns true.
     */
    public final boolean setResultIntent()
    {
        Intent intent = new Intent();
        intent.putExtra("Latitude", latitude);
        intent.putExtra("Longitude", longitude);
        intent.putExtra("LatLngZoom", zoom);
        intent.putExtra("TimeZone", timeZone);
        intent.putExtra("LocName", locationName);
        setResult(Activity.RESULT_OK, intent);
        return true;
    }

    /**
     * Steps from the timeZone field, not from text typed but not yet confirmed with Enter, and
     * clamps to -12..12; e.g. 11.5 + 1 gives 12.0 and -12 - 1 stays -12.
     */
    public final void adjustTimeZone(int n)
    {
        float adjusted = timeZone + n;
        if(adjusted < -12.0f) adjusted = -12.0f;
        if(adjusted > 12.0f) adjusted = 12.0f;
        timeZone = adjusted;
        timeZoneInput.setText(String.valueOf(adjusted));
    }

    /**
     * With an empty list it shows a toast instead of an empty dialog.
     */
    public final void openSelectDialog()
    {
        if(locations.size() > 0)
            showSelectDialog();
        else
            Toast.makeText(this, R.string.location_non,
                    Toast.LENGTH_SHORT).show();
    }
    public final void showSelectDialog()
    {
        // Items follow list order, so the dialog's which equals the index into locations.
        String[] items = new String[locations.size()];
        int i = 0;
        for(LocationEntry loc : locations)
            items[i++] = loc.name;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.location_select));
        builder.setIcon(R.drawable.orange_ball20);

        // Passing selectedIndex preselects the current entry; -1 leaves every row unchecked.
        builder.setSingleChoiceItems(items, selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a row applies the entry at once, moves the camera when the map
                        // exists and closes the dialog.
                        selectedIndex = which;
                        LocationEntry loc = locations.get(selectedIndex);
                        latitude = loc.latitude;
                        longitude = loc.longitude;
                        timeZone = loc.timeZone;
                        zoom = loc.zoom;
                        try {
                            timeZoneInput.setText(String.valueOf(timeZone));
                            locationName = loc.name;
                            settingsLabel.setText(
                                    getResources()
                                            .getString(R.string.location_settings)
                                            + " " + locationName);
                            if(map != null) {
                                LatLng currentPosition = new LatLng(latitude, longitude);
                                map.setMyLocationEnabled(true);
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                        currentPosition, zoom));
                            }
                            dialog.dismiss();
                        } catch (Exception e){
                            // Any failure while updating the views shows the time zone error toast
                            // and leaves the dialog open.
                            Toast.makeText(
                                    LocationSettings.this,
                                    R.string.err_value_of_timezone,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(res.getString(R.string.action_cancel), null)
                .show();
    }

    public final void showDeleteDialog()
    {
        // A fresh all-false array each time, so ticks from an earlier dialog do not carry over.
        checkedItems = new boolean[locations.size()];
        String[] items = new String[locations.size()];
        int i = 0;
        for(LocationEntry loc : locations) {
            items[i] = loc.name;
            checkedItems[i] = false;
            i += 1;
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.location_delete));
        builder.setIcon(R.drawable.orange_ball20);

        builder.setMultiChoiceItems(items, checkedItems,
            new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // 選択状態の更新
                    checkedItems[which] = isChecked;
                }
            })
            .setNeutralButton(res.getString(R.string.location_delete_btn),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    confirmDelete();
                }
            })
            .setNegativeButton(res.getString(R.string.action_cancel), null)
            .show();
    }

    /**
     * Asks once more before removing every ticked entry; removals reach preferences only when
     * saveLocations runs later.
     */
    public final void confirmDelete()
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.confirm_delete));

        builder.setPositiveButton(res.getString(R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks from the end so that removing index i does not shift the indices
                        // still to be checked.
                        for (int i = locations.size() - 1; i >= 0; i--) {
                            if (checkedItems[i]) {
                                locations.remove(i);
                                // markers is filled only once the map exists, so its entry is
                                // removed only when map is non-null.
                                if (map != null) {
                                    markers.get(i).remove();
                                    markers.remove(i);
                                }
                                // Keeps the selection on the same entry; e.g. selected 3 with
                                // entry 1 removed becomes 2, and removing the selected entry gives
                                // -1.
                                if (selectedIndex == i)
                                    selectedIndex = -1;
                                else if (selectedIndex > i)
                                    selectedIndex -= 1;
                            }
                        }
                        // With no selection left, the label goes back to "---".
                        if(selectedIndex < 0){
                            locationName = "---";
                            settingsLabel.setText(
                                    getResources().getString(R.string.location_settings)
                                            + " " + locationName);
                            selectedIndex = -1;
                        }
                    }
                })
                .setNegativeButton(res.getString(R.string.action_no), null)
                .show();
    }

    /**
     * Clears the list without removing markers already drawn; onMapReady is its only caller here.
     */
    public final void refreshMarkers()
    {
        if(map != null) {
            markers.clear();
            for (LocationEntry loc : locations) {
                addMarker(loc);
            }
        }
    }
}
