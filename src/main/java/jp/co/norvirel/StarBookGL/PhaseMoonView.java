/*
 * Shows a month calendar where each day cell holds a rendered moon-phase image and the moon's age,
 * and below it the moon and sun rise and set times and azimuths for one selected day. onCreate
 * reads the observer location, display size and start month from the Intent or the saved state,
 * builds the views, fills the month picker with 36 months from the current real month, then calls
 * buildCalendarBitmap and showDay. buildCalendarBitmap fills calendarBitmap, moonAges and the grid
 * fields (gridTop, gridLeft, cellHeight, firstWeekday, daysInMonth) that showDay and selectDayAt
 * read, so it must run first after every month change. Month changes come from the arrow buttons
 * or the slide-in list through changeMonth.
 */
package jp.co.norvirel.StarBookGL;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
  月齢カレンダーと月・太陽の出入り情報を表示するActivity。
*/

public class PhaseMoonView extends Activity implements ObjectListAdapter.DateSelectListener {

    /**
     * Texts for the selected day: date, moon age, and moon and sun rise and set times with
     * azimuths, all rewritten by showDay.
     */
    public TextView dateText, moonAgeLabel, moonRiseText, moonSetText, moonRiseAzimuthText, moonSetAzimuthText,
        sunRiseText, sunSetText, sunRiseAzimuthText, sunSetAzimuthText;
    
    /**
     * Shows showDay's copy of calendarBitmap with the selected-day outline; its width is what
     * selectDayAt divides touches by.
     */
    public ImageView calendarView;
    public ImageButton nextMonthButton, prevMonthButton, overlayButton, exitButton;

    /**
     * Title strip drawn by buildHeaderBitmap, which recycles the previous one before drawing a new
     * one.
     */
    public Bitmap headerBitmap;
    public Button monthButton;

    /**
     * touchStartX/Y come from the calendar touch listener; the other five are set by
     * buildCalendarBitmap. firstWeekday is 0 for Sunday through 6 for Saturday, taken from day 1,
     * so a month starting on Wednesday gives 3.
     */
    public int touchStartX, touchStartY, gridTop, gridLeft, cellHeight, firstWeekday, daysInMonth;

    /**
     * swipeStartX is set by the activity-level onTouchEvent, lastTouchX by the calendar touch
     * listener while a swipe is armed.
     */
    public int swipeStartX, lastTouchX;
    public ListView dateList;
    public ObjectListAdapter dateAdapter;
    /**
     * Number of months offered in the picker; monthKeys and the item array get one extra slot
     * because index 0 holds the heading.
     */
    public final int listMonthCount = 36;

    /**
     * Fallbacks when the Intent carries no extras; timeZone is in hours and goes to
     * toJulianMillis.
     */
    public double latitude = 35.7, longitude = 139.7, timeZone = 9;
    /**
     * Swapped in onCreate to match the orientation; dispWidth sets the calendar and header bitmap
     * widths.
     */
    public int dispWidth = 480, dispHeight = 320;
    /**
     * nightVision switches every text to dark red and every drawable to its "d" variant.
     */
    public boolean nightVision = false, tablet;
    /**
     * Holds day 1 of the shown month at 12:00:00; onCreate and onItemSelected set it that way and
     * changeMonth only adds whole months, which keeps day 1.
     */
    public Calendar currentDate;
    /**
     * 1-based day of the shown month; stored by onSaveInstanceState and restored in onCreate.
     */
    public int selectedDay;

    /**
     * Handed to moonModel.setObserver together with the Julian time and sidereal angle each time a
     * new date is computed.
     */
    public Ephemeris observer = new Ephemeris();

    public MoonModel moonModel = new MoonModel();
    public int moonImageSize = 0, margin = 10;
    public boolean portrait = false;

    public Boolean japanese = false;
    public int langIndex = 0;
    public float density = 1;
    public Bitmap calendarBitmap = null;
    public float defaultTextSize = 20;
    /**
     * One formatted age per day, index day - 1, filled by buildCalendarBitmap and read by showDay;
     * 31 slots cover the longest month.
     */
    public String[] moonAges = new String[31];
    /**
     * Index 0 holds the heading; 1 to 36 hold unpadded "year/month" keys that onItemSelected
     * splits on "/".
     */
    public String[] monthKeys = new String[listMonthCount + 1];
    /**
     * Armed by a touch that starts within 50 px of the left edge; a rightward move of more than 20
     * px then opens the month list.
     */
    public boolean swipeActive = false;

    /**
     * Header title and back text per language; buildHeaderBitmap picks row 1 when japanese is true
     * and row 0 otherwise.
     */
    public String[][] labels = {
         {"月齢", "戻る"},
         {"Lunar Phases", "Go back"}
     };

     /**
      * Set on the header image, so tapping the header closes the activity without calling
      * setResult.
      */
     public final View.OnClickListener finishListener = new View.OnClickListener() {
         @Override
        public void onClick(View v) {
            finish();
        }
     };

    @Override
    public void onItemSelected(int index) {
        int y, m;
        if (index > 0) {
            String s = monthKeys[index];
            String[] ds = s.split("/");
            if (ds.length == 2) {
                y = Integer.valueOf(ds[0]);
                m = Integer.valueOf(ds[1]) - 1;
                // Day 1 at noon keeps the invariant that currentDate is the first of the shown
                // month.
                currentDate.set(y, m, 1, 12, 0, 0);
                changeMonth(0);
                hideDateList();
                // Only the field is cleared; dateList still holds the adapter it was given in
                // onCreate.
                dateAdapter = null;
            }
        }
    }

    /**
     * Builds the whole screen once per creation, including after rotation, in the order: window
     * flags, settings, layout, moon model, views, picker list, then calendar drawing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int year, month;
        Intent i;

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // langIndex picks the row of showDay's label table: 1 unless the default locale equals
        // Locale.JAPAN, then 0, where japanese is also cleared; japanese selects the date patterns
        // and picker texts.
        langIndex = 1; // English
        japanese = true;
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            japanese = false;
            langIndex = 0;
        }
         i = getIntent();

        // Extras are read as floats and widened back to double; the current field values act as
        // defaults.
        latitude = i.getFloatExtra("Latitude", (float) latitude);
        longitude = i.getFloatExtra("Longitude",  (float) longitude);
        timeZone = i.getFloatExtra("TimeZone", (float) timeZone);
        dispWidth = i.getIntExtra("DispWidth", 480);
        dispHeight = i.getIntExtra("DispHeight", 320);

        moonImageSize=i.getIntExtra("MoonImgSize", 100);
        nightVision = i.getBooleanExtra("NightVision", false);

        tablet = i.getBooleanExtra("Tablet", false);

        // The swap makes dispWidth the shorter side in portrait and the longer side in landscape;
        // a 480 by 320 extra in portrait becomes 320 by 480.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (((portrait && dispWidth > dispHeight) || (!portrait && dispWidth < dispHeight))) {
            int t;
            t = dispWidth; dispWidth = dispHeight; dispHeight = t;
        }

        // A first start takes the month from the Intent; a recreation takes it from the bundle,
        // where onSaveInstanceState stored a 1-based month, hence the -1 in both branches.
        if (savedInstanceState == null) {
            year  = i.getIntExtra("Year", 2019);
            month = i.getIntExtra("Month", 00) - 1;
            selectedDay = i.getIntExtra("Day", 6);
            currentDate = Calendar.getInstance();
            currentDate.set(year, month, 1, 12, 0, 0);
        }
        else {
            year  = savedInstanceState.getInt("Year", 2019);
            month = savedInstanceState.getInt("Month", 00) - 1;
            selectedDay = savedInstanceState.getInt("Day", 6);
            currentDate = Calendar.getInstance();
            currentDate.set(year, month, 1, 12, 0, 0);
        }

        // Layout depends on tablet and orientation; every one of the four layouts must supply the
        // view ids looked up below.
        if (tablet) {
            if (portrait)
                setContentView(R.layout.phase_moon_tablet_port);
            else
                setContentView(R.layout.phase_moon_tablet);
        }
        else {
            if (portrait)
                setContentView(R.layout.phase_moon_port);
            else
                setContentView(R.layout.phase_moon);
        }
        // density scales only the header font; the calendar text size is derived from dispWidth
        // instead.
        density = getResources().getDisplayMetrics().density;
        defaultTextSize = 20;

        ImageView v = findViewById(R.id.imageViewT);
        headerBitmap = buildHeaderBitmap(dispWidth);
        v.setImageBitmap(headerBitmap);
        v.setOnClickListener(finishListener);


    // ---------- 天文計算のセットアップ
        long julianMillis  = StarChartGLSurfaceView.toJulianMillis(currentDate, timeZone);
        // Julian time and sidereal angle for noon on day 1 set the model's observer before
        // updatePosition; buildCalendarBitmap later resets the observer for each day it draws.
        double siderealTime = StarChartGLSurfaceView.toSiderealAngle(julianMillis, longitude);

        moonModel.setObserver(observer, julianMillis, siderealTime, latitude, longitude, timeZone);
        moonModel.updatePosition(currentDate);

        // Tablets use img_moon_s and phones img_moon_sip for the model; buildCalendarBitmap
        // decodes img_moon_sip for the grid either way.
        Bitmap moonImg = tablet   ? BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_s)
                                    : BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_sip);
        Bitmap earth = BitmapFactory.decodeResource(getResources(), R.drawable.earth50_85);
        moonModel.setImages(moonImg, earth);

        calendarView = findViewById(R.id.imageView2);
        // Returns false so the click listener below still fires. While no swipe is armed, every
        // event overwrites touchStartX/Y, so a click uses the last reported position; in portrait
        // a start within 50 px of the left arms the swipe.
        calendarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (swipeActive) {
                    lastTouchX = (int)me.getX();
                    // The list opens only once per swipe because it is already visible on later
                    // moves.
                    if ((dateList.getVisibility() == View.INVISIBLE) && ((lastTouchX - touchStartX) > 20)) {
                        showDateList();
                    }
                }
                else {
                    touchStartX = (int)me.getX();
                    touchStartY = (int)me.getY();
                    if (portrait && touchStartX < 50) {
                        swipeActive = true;
                    }
                }
                return false;
            }
        });
        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A touch that swiped on more than 20 px to the right is not read as a day
                // selection. It only clears the swipe state.
                if (! swipeActive || (lastTouchX - touchStartX) <= 20) {
                    selectDayAt(touchStartX, touchStartY);
                }
                swipeActive = false;
            }
        });

        TextView d = findViewById(R.id.textView50);
        d.setTextSize((tablet) ? 28 : 20);
        d.setVisibility(View.INVISIBLE);

        dateText = findViewById(R.id.textView1);
        // Each text view gets dark red in night vision and white otherwise, at size 28 on tablets
        // and 20 on phones or tztextsize for the detail rows.
        dateText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        dateText.setTextSize((tablet) ? 28 : 20);
        // "MMM.dd" gives an English month abbreviation, a dot and a two-digit day; "MM/dd" gives
        // two-digit month and day.
        final String datePattern = japanese ? "MMM.dd" : "MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        String s = sdf.format(currentDate.getTime());
        dateText.setText(s);

        // Detail rows use 20 on tablets and 14 on phones; the declination note gets 0.8 of that,
        // 16 or 11.2.
        float tztextsize = (tablet) ? 20 : 14;
        TextView declNote = findViewById(R.id.textView12);
        // The note text is replaced only when japanese is true; otherwise the layout's own text
        // stays.
        if (japanese) declNote.setText("(Magnetic declination corrected)");
        declNote.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        declNote.setTextSize(0.8f * tztextsize);

        moonAgeLabel = findViewById(R.id.textView3);
        moonAgeLabel.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        moonAgeLabel.setTextSize(tztextsize);
        // Placeholder until showDay writes the age for the selected day.
        moonAgeLabel.setText("月齢：");

        moonRiseText = findViewById(R.id.textView4);
        moonRiseText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        moonRiseText.setTextSize(tztextsize);

        moonRiseAzimuthText = findViewById(R.id.textView5);
        moonRiseAzimuthText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        moonRiseAzimuthText.setTextSize(tztextsize);

        moonSetText = findViewById(R.id.textView6);
        moonSetText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        moonSetText.setTextSize(tztextsize);

        moonSetAzimuthText = findViewById(R.id.textView7);
        moonSetAzimuthText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        moonSetAzimuthText.setTextSize(tztextsize);

        sunRiseText = findViewById(R.id.textView8);
        sunRiseText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        sunRiseText.setTextSize(tztextsize);

        sunRiseAzimuthText = findViewById(R.id.textView9);
        sunRiseAzimuthText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        sunRiseAzimuthText.setTextSize(tztextsize);

        sunSetText = findViewById(R.id.textView10);
        sunSetText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        sunSetText.setTextSize(tztextsize);

        sunSetAzimuthText = findViewById(R.id.textView11);
        sunSetAzimuthText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        sunSetAzimuthText.setTextSize(tztextsize);

        ImageView moonIcon = findViewById(R.id.imageView3);
        moonIcon.setImageResource(nightVision ? R.drawable.moon_ic256d : R.drawable.moon_ic256);
        ImageView sunIcon = findViewById(R.id.imageView4);
        sunIcon.setImageResource(nightVision ? R.drawable.sun_ic256d : R.drawable.sun_ic256);

        // Previous and next arrows move one month through changeMonth, which rebuilds the calendar
        // and highlights day 1.
        prevMonthButton = findViewById(R.id.imageButton1);
        prevMonthButton.setImageResource(nightVision ? R.drawable.btn_left_256d : R.drawable.btn_left_256);
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMonth(-1);
            }
        });
        monthButton = findViewById(R.id.button2);
        monthButton.setBackgroundResource(nightVision ? R.drawable.btn_selmonth_256d : R.drawable.btn_selmonth_256);
        monthButton.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
        monthButton.setTextSize((tablet) ? 28 : 20);

        // Initial month caption; showDay rewrites it with the same pattern after every change.
        String pattern = japanese ? "MMM.yyyy" : "yyyy/MM";
        sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        monthButton.setText(sdf.format(currentDate.getTime()));
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateList();
            }
        });

        nextMonthButton = findViewById(R.id.imageButton3);
        nextMonthButton.setImageResource(nightVision ? R.drawable.btn_right_256d : R.drawable.btn_right_256);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMonth(1);
            }
        });
        // Half transparency dims the background image in night vision.
        ImageView fade = findViewById(R.id.imageView1);
        fade.setAlpha(nightVision ? 0.5f : 1f);

        String mnth[] = {"Jan", "Feb", "Mar", "Apr","May", "Jun", "Jul", "Aug","Sep", "Oct", "Nov", "Dec"};
        String[] items = new String[listMonthCount + 1];
        monthKeys[0] = japanese ? "Month and Year selection" : "年月選択";
        items[0]   = monthKeys[0];
        // The picker starts at the current real month, not at the shown month.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        // Fills 36 months and rolls the year after December: starting at month 11 gives keys y/11,
        // y/12, then (y+1)/1.
        for (int k = 0; k < listMonthCount; k++) {
             monthKeys[k + 1] = y + "/" + m;
             if (japanese) {
                 items[k + 1] = mnth[m - 1] + "." + y;
             } else {
                 // The display text pads the month to two digits, but the key keeps the plain
                 // number that onItemSelected parses.
                 items[k + 1] = y + "/" + ((m < 10) ? "0" : "") + m;
             }
             m++;
             if (m > 12) {
                 y++;
                 m = 1;
             }
        }
        dateList = findViewById(R.id.listView1Date);
        // The adapter takes night vision and tablet flags and reports taps back to onItemSelected
        // through this activity.
        dateAdapter = new ObjectListAdapter(this, items, getResources());
        dateAdapter.nightVision = nightVision;
        dateAdapter.tablet = tablet;
        dateAdapter.setListener(this);
        dateList.setAdapter(dateAdapter);
        dateList.setAdapter(dateAdapter);

        dateList.setBackgroundColor(Color.argb(0xff, 0, 20, 40));
        // Hidden until showDateList slides it in.
        dateList.setVisibility(View.INVISIBLE);

        // A fully transparent button shown together with the list; tapping anywhere on it slides
        // the list back out.
        overlayButton = findViewById(R.id.imageButton1obj);
        overlayButton.setBackgroundColor(Color.argb(0, 20, 20, 20));
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDateList();
            }
        });
        overlayButton.setVisibility(View.INVISIBLE);

        // The exit button starts hidden; when tapped it returns RESULT_OK with no data.
        exitButton = findViewById(R.id.imageButton4);
        exitButton.setImageResource(nightVision ? R.drawable.exit_256d : R.drawable.exit_256);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, null);
                finish();
            }
        });
        exitButton.setVisibility(View.INVISIBLE);

        // Must precede showDay, which copies calendarBitmap and reads the grid fields and moonAges
        // that this call sets.
        buildCalendarBitmap(currentDate, nightVision);
        showDay(selectedDay);
    }

    /**
     * Back is handled on key release: it returns RESULT_OK and finishes; every other key returns
     * false without reaching super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_OK, null);
                finish();
                ret = true;
        }
        return ret;
    }

    /**
     * The home item finishes with an Intent carrying a "Dummy" extra of false; other items go to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent resultIntent;

        switch (item.getItemId()) {
        case android.R.id.home:
            resultIntent = new Intent();
            resultIntent.putExtra( "Dummy", false);
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //
    // 画面回転対応
    //

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 現在の状態を保存
        int y = currentDate.get(Calendar.YEAR);
        // Month is stored 1-based, matching the -1 applied when onCreate reads it back.
        int m = currentDate.get(Calendar.MONTH) + 1;
        outState.putInt("Year", y);
        outState.putInt("Month", m);
        outState.putInt("Day", selectedDay);
    }

    /**
     * Receives touches no view consumed. Any down within 50 px of the left edge arms a swipe in
     * either orientation, and the matching up more than 20 px to the right opens the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (swipeActive) {
                 if ((event.getX() - swipeStartX) > 20)
                     showDateList();
                 swipeActive = false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartX = (int) event.getX();
            if (swipeStartX < 50) swipeActive = true;
        }
        return false;
    }

    /**
     * Slides the list from its place to one width left over 500 ms, then hides both list and
     * overlay in onAnimationEnd so they stay visible while moving.
     */
    public final void hideDateList() {
        int w;
        w = dateList.getWidth();
        ObjectAnimator anim = ObjectAnimator.ofFloat(dateList, "translationX", 0, -w);
        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                super.onAnimationEnd(a);
                dateList.setVisibility(View.INVISIBLE);
                overlayButton.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }


/**
 * Draws the shown month into calendarBitmap: per day a moon-phase image centered in its cell and a
 * "date (age)" caption below it, row by row from firstWeekday.
 */
public Bitmap buildCalendarBitmap(Calendar monthStart, boolean nightVisionMode) {
    int ww, cellsz;
    long julian;
    double siderealTime;
    float moonAge, lunarHour, scale;
    boolean isNewMoon = false;
    Paint paint;
    String s;

    // calendarView only ever shows showDay's copy, so the old bitmap can be recycled here.
    if (calendarBitmap != null) {
        calendarBitmap.recycle();
    }

    Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_sip);
    daysInMonth = currentDate.getActualMaximum(Calendar.DATE);
    firstWeekday = currentDate.get(Calendar.DAY_OF_WEEK) - 1;

    // Age for day 1; each later day adds 1 and wraps past 29.531, apart from the restart handled
    // inside the loop.
    moonAge = moonModel.moonAge(currentDate);

    gridTop = 10;
    gridLeft = 10;

    ww = (int) (dispWidth * 1f);
    // With dispWidth 480, cellsz is 460 / 7 = 65, cellHeight 95, and the moon image is scaled to
    // 52 px wide.
    cellsz = (ww - gridLeft * 2) / 7;
    scale = (cellsz * 0.8f) / (float)img.getWidth();
    cellHeight = cellsz + 30;
    Bitmap cellMoonImg = moonModel.rotateAndScale(img, 0, scale);

    // Rows round up: firstWeekday 3 with 31 days gives 34 cells, 4 full rows plus a remainder, so
    // 5 rows and a height of 10 + 5 * 95 = 485.
    int rows = (firstWeekday + daysInMonth) / 7;
    if (((firstWeekday + daysInMonth) % 7) > 0) rows++;

    paint = new Paint();
    // Integer division, so a 480 px width gives text size 9.
    paint.setTextSize(dispWidth / 50);
    paint.setAntiAlias(true);
    int bitmapHeight = gridTop + rows * cellHeight;
    if (bitmapHeight < dispHeight) bitmapHeight = dispHeight;
    calendarBitmap = Bitmap.createBitmap(dispWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(calendarBitmap);

    if (nightVisionMode) {
      calendarBitmap.eraseColor(Color.argb(0xff, 10, 0, 0));
      paint.setColor(Color.rgb(100, 0, 0));
    } else {
      calendarBitmap.eraseColor(Color.argb(0xff, 10, 10, 10));
      paint.setColor(Color.WHITE);
    }
    int month = currentDate.get(Calendar.MONTH);
    String pattern = japanese ? "MMM.dd" : "MM/dd";
    final SimpleDateFormat dayFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
    int y = gridTop;
    int wkday = currentDate.get(Calendar.DAY_OF_WEEK) - 1;
    firstWeekday = wkday;
    // The first day starts in its weekday column, so leading cells stay empty.
    int x = gridLeft + cellsz * wkday;

    for (int i = 0; i < daysInMonth; i++) {
        Calendar date = (Calendar)currentDate.clone();
        date.add(Calendar.DATE, i);
        // Stops if adding days leaves the shown month, which keeps moonAges indices within
        // daysInMonth.
        if (date.get(Calendar.MONTH) != month) break;
        julian = StarChartGLSurfaceView.toJulianMillis(date, timeZone);
        siderealTime = StarChartGLSurfaceView.toSiderealAngle(julian, longitude);
        // The observer is reset for each day so renderMoonPhase and the eclipticLatitude check
        // below use that day's position.
        moonModel.setObserver(observer, julian, siderealTime, latitude, longitude, timeZone);
        Bitmap bm = moonModel.renderMoonPhase(cellMoonImg, date, nightVision);

        // Once eclipticLatitude reaches 90 degrees or more, the flag is set. On the next day where
        // it is back below 90, the age restarts from that day's lunar time on the previous date.
        // For example, lunarHour = 6 gives an age of 1 - 6/24 = 0.75.
        if (isNewMoon) {
            if (Math.abs(Math.toDegrees(moonModel.eclipticLatitude)) < 90) {
                // 日付が変わった後の最初の月出時刻から月齢時刻修正
                Calendar prevDay = (Calendar)date.clone();
                prevDay.add(Calendar.DATE, -1);
                lunarHour = moonModel.findLunarTime(prevDay);
                moonAge = 1 - lunarHour / 24f;
                isNewMoon = false;
            }
        }
        else if (Math.abs(Math.toDegrees(moonModel.eclipticLatitude)) >= 90) {
            isNewMoon = true;
        }

        // The image is centered horizontally in its cell; the caption baseline sits at y + cellsz,
        // inside the 30 px added to cellHeight.
        canvas.drawBitmap(bm, x + (cellsz - bm.getWidth()) / 2, y, paint);

        // Stored with one decimal, so an age of 0.75 becomes "0.8".
        moonAges[i] = String.format("%1$.1f", moonAge);
        s = dayFormat.format(date.getTime()) + " (" + moonAges[i] + ")";
        canvas.drawText(s, x + (cellsz - (int)paint.measureText(s)) / 2, y + cellsz, paint);

        x += cellsz;
        wkday++;
        // After a Saturday wkday hits a multiple of 7 and drawing continues at the left of the
        // next row.
        if ((wkday % 7) == 0) {
            y += cellHeight;
            x = gridLeft;
        }
        moonAge++;
        // Example: 29.2 plus 1 is 30.2, which exceeds 29.531 and becomes 0.669.
        if (moonAge > 29.531) moonAge = (float)(moonAge - 29.531);
    }

    return calendarBitmap;
}

/**
 * Draws a strip twice the text height with the title at a quarter of its own width from the left,
 * the back text 10 px from the right edge, and a 2 px line along the bottom.
 */
public final Bitmap buildHeaderBitmap(int dispWidth) {

    if (headerBitmap != null) {
        headerBitmap.recycle();
    }

    String header;
    int lang = japanese ? 1 : 0;
    int h, textHeight;
    float titleX, x, y, fontSize = tablet ? 20 : 16;
    // Font is 20 or 16 density-independent units; 16 at density 2 gives 32 px.
    fontSize *= density;
    Paint paint = new Paint();
    paint.setTextSize(fontSize);
    Paint.FontMetrics f = paint.getFontMetrics();
    textHeight = (int)(Math.abs(f.ascent) + f.descent);
    h = (int)(textHeight * 2f);

    header = labels[lang][0];
    titleX = paint.measureText(header) / 4f;
    // Centers the text box vertically: half the spare height above it, then the ascent down to the
    // baseline.
    y = (h - textHeight) / 2f + Math.abs(f.ascent);

    Bitmap bm = Bitmap.createBitmap(dispWidth, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bm);
    bm.eraseColor(Color.argb(0xff, 25, 77, 122));
    bm.eraseColor(Color.argb(0xff, 0, 0, 0));
    if (nightVision)
        paint.setColor(Color.argb(0xff, 100, 100, 100));
    else
        paint.setColor(Color.argb(0xff, 200, 200, 200));

    paint.setAntiAlias(true);
    canvas.drawText(header, titleX, y, paint);

    header = labels[lang][1]; // "戻る"
    // The back text is 90 percent of the title size, so its metrics are measured again for its own
    // centering.
    paint.setTextSize(fontSize * 0.9f);
    x = paint.measureText(header);
    f = paint.getFontMetrics();
    y = (h - (int)(Math.abs(f.ascent) + f.descent)) / 2f + Math.abs(f.ascent);
    canvas.drawText(header, dispWidth - 10 - x, y, paint);

    paint.setStrokeWidth(2);
    canvas.drawLine(0, h - 1, dispWidth, h - 1, paint);
    headerBitmap = bm;
    return bm;
}

/**
 * Copies calendarBitmap, outlines the chosen day's cell, then fills the date, moon age, and moon
 * and sun rise and set texts for that day.
 */
public void showDay(int day) {

    selectedDay = day;
    Bitmap bm = Bitmap.createBitmap(calendarBitmap.getWidth(), calendarBitmap.getHeight(), Bitmap.Config.ARGB_8888);

    Paint paint = new Paint();
    Canvas canvas = new Canvas(bm);
    int top;
    canvas.drawBitmap(calendarBitmap, 0, 0, null);

    int w = (calendarBitmap.getWidth() - gridLeft * 2) / 7;
    int h = cellHeight;
    // Cell index counts from the top-left: firstWeekday 3 and day 10 give cell 12, row 1, column
    // 5.
    int cell = selectedDay + firstWeekday - 1;
    top = gridTop + (cell / 7) * h;
    int left = gridLeft + (cell % 7) * w;

    paint.setColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(left, top, left + w, top + h - 2, paint);

    calendarView.setImageBitmap(bm);

    String pattern = japanese ? "MMM.yyyy" : "yyyy/MM";
    final SimpleDateFormat monthFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
    monthButton.setText(monthFormat.format(currentDate.getTime()));

    // ---------- 月の出入時刻（月齢文字列を含む）の表示。 ---------------------------------------------------
    Calendar date = (Calendar)currentDate.clone();
    // currentDate is day 1, so adding day - 1 reaches the chosen day.
    date.add(Calendar.DATE, day - 1);
    MoonModel.RiseSetTimes t = moonModel.computeRiseSetTimes(date, Ephemeris.Planet.MOON.getIndex());

    // The japanese flag picks the English-month pattern; otherwise month and day are written with
    // 月 and 日.
    if (japanese) {
        pattern = "MMM.dd";
        final SimpleDateFormat dayFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateText.setText(dayFormat.format(date.getTime()));
    }
    else {
        int month = date.get(Calendar.MONTH) + 1;
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        dateText.setText(month + "月" + dayOfMonth + "日");
    }
    // Declination uses the current time and sea level at the observer's location; each azimuth
    // shows the raw value and, in parentheses, the value minus declination, so 100 with a
    // declination of -7.5 prints "100° (108°)".
    Date dt = new Date();    // 現在時刻（磁気偏角計算用）
    GeomagneticField gmagf = new GeomagneticField((float) latitude, (float) longitude, (float) 0, dt.getTime());
    float decl = gmagf.getDeclination();
    String[][] labels = {
      {"正午月齢：", "月の出：", "月の出方位：", "月の入：", "月の入方位：", "日の出：", "日の出方位：", "日の入：", "日の入方位："},
      {"Phases: ", "Rise: ", "Azimuth.E: ", "Set: ", "Azimuth.W: ", "Rise: ", "Azimuth.E: ", "Set: ", "Azimuth.W: "}
    };
    // Relies on moonAges having been filled for this month by buildCalendarBitmap.
    moonAgeLabel.setText(labels[langIndex][0] + moonAges[day - 1]);

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    // A null rise or set time, a day on which the moon does not rise or set, prints "--:--" and
    // "---".
    if (t.riseTime != null) {
        moonRiseText.setText(labels[langIndex][1] + sdf.format(t.riseTime.getTime()));
        moonRiseAzimuthText.setText(String.format("%s%3.0f\u00B0 (%3.0f\u00B0)", labels[langIndex][2], t.riseAzimuth, t.riseAzimuth - decl));
    }
    else {
        moonRiseText.setText(labels[langIndex][1] + "--:--");
        moonRiseAzimuthText.setText(labels[langIndex][2] + "---");
    }
    if (t.setTime != null) {
        moonSetText.setText(labels[langIndex][3] + sdf.format(t.setTime.getTime()));
        moonSetAzimuthText.setText(String.format("%s%3.0f\u00B0 (%3.0f\u00B0)", labels[langIndex][4], t.setAzimuth, t.setAzimuth - decl));
    }
    else {
        moonSetText.setText(labels[langIndex][3] + "--:--");

        moonSetAzimuthText.setText(labels[langIndex][4] + "---");
    }


    // ---------- 日の出入時刻の表示。 ---------------------------------------------------
    t = moonModel.computeRiseSetTimes(date, Ephemeris.Planet.SUN.getIndex());
    sunRiseText.setText(labels[langIndex][5] + sdf.format(t.riseTime.getTime()));
    sunRiseAzimuthText.setText(String.format("%s%3.0f\u00B0 (%3.0f\u00B0)", labels[langIndex][6], t.riseAzimuth, t.riseAzimuth - decl));

    sunSetText.setText(labels[langIndex][7] + sdf.format(t.setTime.getTime()));
    sunSetAzimuthText.setText(String.format("%s%3.0f\u00B0 (%3.0f\u00B0)", labels[langIndex][8], t.setAzimuth, t.setAzimuth - decl));
}

/**
 * Sets the background for the current mode, shows list and overlay, and slides the list in from
 * one width left over 500 ms.
 */
public final void showDateList() {
    int w;

    dateList.setBackgroundColor(nightVision ? Color.argb(0xff, 5, 0, 0) : Color.argb(0xff, 0, 20, 40));
    dateList.setVisibility(View.VISIBLE);
    overlayButton.setVisibility(View.VISIBLE);
    w = dateList.getWidth();
    ObjectAnimator anim = ObjectAnimator.ofFloat(dateList, "translationX", -w, 0);
    anim.setDuration(500);
    anim.start();
    anim.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator a) {
            super.onAnimationEnd(a);
        }
    });
}

/**
 * Maps a touch on calendarView to a day: the column scales x by the view width, the row uses
 * bitmap units. With width 480, x 300 and y 200, cx is 4, cy is 2, and firstWeekday 3 gives day
 * 16; blank cells fall outside 1 to daysInMonth and are ignored.
 */
public final void selectDayAt(int x, int y) {
    int m;

    int cx = x * 7 / calendarView.getWidth();
    int cy = (y - gridTop) / cellHeight;

    m = cx + cy * 7 - firstWeekday + 1;
    if (m > 0 && m <= daysInMonth) showDay(m);
}

public final void changeMonth(int deltaM) {
    int year, month, day = 1;
    // A delta of 0 redraws the month set by onItemSelected. It highlights today if that month is
    // the current real month, and otherwise day 1.
    if (deltaM == 0) {
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);

        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month)
            day = c.get(Calendar.DAY_OF_MONTH);
    }
    else {
        // Adding months to day 1 stays on day 1 in every month, and the highlight goes to day 1.
        currentDate.add(Calendar.MONTH, deltaM);
    }
    buildCalendarBitmap(currentDate, nightVision);
    showDay(day);
}

}
