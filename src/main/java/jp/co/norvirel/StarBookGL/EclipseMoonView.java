/*
 * Shows a lunar eclipse as a grid of moon thumbnails taken at a fixed minute interval, with a
 * header bar and plus/minus buttons that change the interval. onCreate reads the observer
 * location, display size and six eclipse times from the Intent, swaps width and height to match
 * the screen orientation, then builds the header and the first thumbnail image. changeInterval
 * redraws through drawThumbnail and keeps a new interval only when the grid fits. The header and
 * thumbnail bitmaps are recycled before being replaced. The interval is stored in the
 * "StarBookEclipse" preferences when the back key or exit button is used.
 */
package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月食関連の表示を行う.
 * <br>
 * 上面にタイトルを表示し、その下に月食の経過を一定間隔のサムネイルで表示する.<br>
 * －＋ボタンの操作でサムネイルの時間間隔を変更する.<br>
 */
public class EclipseMoonView extends Activity {
	/**
	 * Defaults only; onCreate replaces them from the Intent and may swap them. drawThumbnail uses
	 * them for the column count, cell size and bitmap size.
	 */
	public int dispWidth = 480;
	public int dispHeight = 320;
	public boolean nightVision = false;
	/**
	 * Six slots filled from extras EclipseTime0..5; a "non" value or an unparsable string leaves
	 * the slot null. drawThumbnail reads [0] as start, [4] as end and [5] as the dimming
	 * reference.
	 */
	public Calendar [] eclipseTimes;
	public Ephemeris chartState = new Ephemeris();
	public MoonModel moonModel = new MoonModel();
	public TextView intervalText;
	/**
	 * Comes from the Intent (default 100) and is passed to drawThumbnail as drawMoons, so a value
	 * of zero or less draws no moons; it is also the divisor of the moon scale.
	 */
	public int moonImgSize = 0;
	/**
	 * Minutes between thumbnails; changeInterval only accepts 3 to 60, and the value persists
	 * under "IntvlTime".
	 */
	public int intervalMinutes = 10;
	public boolean portrait = false;
	public boolean tablet = false;
	public ImageButton minusButton;
	public ImageButton plusButton;
	public ImageButton exitButton;
	/**
	 * Selects the row of labels: false (Japanese) only when the default locale equals
	 * Locale.JAPAN.
	 */
	public Boolean english = false;
	public float density = 1;
	public float baseTextSize = 20;
	/**
	 * Holds the most recent image from drawThumbnail so the next call can recycle it.
	 */
	public Bitmap thumbnailBitmap = null;
	public Bitmap headerBitmap;
	public TextView titleText;
	public ImageView thumbnailView;
	
	//各国語での文字列設定
	public String[][] labels = new String [][] { 
			{ "月食サムネイル", "戻る"  },
			{ "Thumbnail", "Go back" },
	};


/*
 * 緯度
 */
/**
 * Latitude（緯度）.
 */
 public double latitude = 35.7;
/*
 * 経度
 */
/**
 * Longitude（経度）.
 */
 public double longitude = 139.7;
/*
 * 時間帯
 */
/**
 * TimeZone（時差）.
 */
 public double timeZone = 9;

	/**
	 * サムネイルを作成して返す.
	 * @param eclipseTimes 月食の各時刻
	 * @param drawMoons 0以下なら月を描画しない
	 * @param timeUnitOfMoon サムネイルの時間間隔(分)
	 * @param nightVision ナイトビジョンの配色にするか
	 * @return サムネイル画像. 行数が多すぎるときはnull
	 */
	public Bitmap drawThumbnail(Calendar [] eclipseTimes, int drawMoons, int timeUnitOfMoon, boolean nightVision) {
		// Holds moonImgSize only long enough to compute moonImageScale, then becomes the cell
		// width.
		int adjustedMoonImgSize = moonImgSize;
		int moonTimeCount = 0;
		int timeSpanOfMoon = 0;
		
		if (eclipseTimes != null) {
			//サムネイル画像の時刻タイトル数を計算する -------------
			long startTimeMillis = eclipseTimes[0].getTimeInMillis();
			long endTimeMillis  = eclipseTimes[4].getTimeInMillis();
			// Span in whole minutes from start [0] to end [4], e.g. 20:00 to 23:35 gives 215.
			timeSpanOfMoon = (int)((endTimeMillis - startTimeMillis)/1000/60); 
			
			//日付がまたぐ場合の補正
			if (timeSpanOfMoon < 0) {
				// When the end instant is earlier than the start, one day is added, e.g. -1340 +
				// 1440 = 100 minutes.
				timeSpanOfMoon += 60 * 24;
			}
			// One thumbnail per full interval plus the start, plus one more for a remainder: 215 /
			// 10 = 21, +1 = 22, remainder 5 gives 23 (0, 10 … 210, then 215).
			moonTimeCount = timeSpanOfMoon / timeUnitOfMoon;
			moonTimeCount ++;
			// 端数の分、プラス
			if ((timeSpanOfMoon % timeUnitOfMoon) > 0) {
				moonTimeCount++;
			}
		}
		// Landscape gets 8 columns; portrait or square gets 5.
		int columns = dispWidth > dispHeight ? 8 : 5;
		// A 20 px margin is removed before splitting, e.g. (480 - 20) / 8 = 57.
		int cellWidth = (int)(1.0f * dispWidth - 20) / columns;
 		// Scales the rendered moon to 80% of a cell, e.g. 0.8 × 57 / 100 = 0.456.
 		float moonImageScale = (0.80f * cellWidth) / (float)adjustedMoonImgSize;
 		adjustedMoonImgSize = cellWidth;
		// Rows are rounded up: 23 thumbnails over 8 columns give 2 rows plus 7 left over, so 3
		// rows.
		int rows = moonTimeCount / columns;
		if (moonTimeCount % columns > 0) {
			rows++;
		}
		// More than 9 rows returns null before the old bitmap is touched, so changeInterval can
		// reject the interval and keep showing the current image.
		if (rows > 6 + 3) {
			return null;
		}
		
		//前回のサムネイルを解放する.
		if (thumbnailBitmap != null) {
			// Frees the previous image before a new one of possibly different height is allocated.
			thumbnailBitmap.recycle();
		}
		int tx = 10;
		int ty = 10;
		Paint textPaint = new Paint();  
		{
			//時刻テキストの大きさを設定する.
		    textPaint.setTextSize( dispWidth/70 );
		    textPaint.setAntiAlias( true );
		}

		// 0 means no reference time; then dimming follows moonModel.hasEvent.
		int dimMode = 0;
		// eclipseTimes[5] is the reference time used to dim thumbnails; when it is absent, dimming
		// falls back to moonModel.hasEvent.
		Calendar refTime = eclipseTimes[5];
		if (refTime != null) {
			// dimMode 1 (after noon) dims every thumbnail at or before the reference time; dimMode 2 dims
			// those after it.
			if (refTime.get(Calendar.HOUR_OF_DAY) > 12) {
				dimMode = 1;
			} else {
				dimMode = 2;
			}
		}
		// Each row reserves 30 px for the time label under the moon cell.
		int titleHeight = 30;
		int moonImageHeight = adjustedMoonImgSize + titleHeight;
		// E.g. (57 + 30) × 3 + 10 = 271, raised to dispHeight 320 so the image is at least one
		// screen tall.
		int canvasHeight = moonImageHeight * rows + 10;
		if (canvasHeight < dispHeight) {
			canvasHeight = dispHeight;
		}
		
		thumbnailBitmap =  Bitmap.createBitmap(dispWidth, canvasHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(thumbnailBitmap);
		// Night vision uses a dark red background and dark red text; otherwise near-black with
		// white text.
		if (nightVision) {	
            thumbnailBitmap.eraseColor(Color.argb(255, 10, 0, 0));
			textPaint.setColor(Color.rgb(100, 0, 0));
		} else {
            thumbnailBitmap.eraseColor(Color.argb(255, 10, 10, 10));
			textPaint.setColor(Color.WHITE);
		}
		// When drawMoons is zero or less, only the blank background is returned.
		if (drawMoons > 0) {
		    DateFormat stdDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		    
			int tCount = 0;
			int moonChartCnt = 0;
			int ptlx = tx;
			int ptly = ty;
			boolean dispFlag = false;
			int sx, sy;
			while (moonChartCnt < moonTimeCount) {
				// Cloned so that add() never shifts the shared start time in eclipseTimes[0].
				Calendar tmCal = (Calendar)eclipseTimes[0].clone();
				// The remainder's thumbnail shows the end time itself.
				tmCal.add(Calendar.MINUTE, Math.min(moonChartCnt * timeUnitOfMoon, timeSpanOfMoon));
				// The observer state is set for each thumbnail's own time before renderMoon is
				// called with it.
				long juliUTMillis = StarChartGLSurfaceView.toJulianMillis(tmCal, timeZone);
				double gst = StarChartGLSurfaceView.toSiderealAngle(juliUTMillis, longitude);
				moonModel.setObserver(chartState, juliUTMillis, gst,  latitude, longitude, timeZone);
				// Rendering uses the field this.nightVision, not the method parameter of the same
				// name.
				Bitmap workBitmap = moonModel.renderMoon(tmCal, true, this.nightVision, moonImageScale, false);
				// Only the rotated copy is drawn, so the intermediate render is recycled right
				// away.
				Bitmap imageBitmap = moonModel.rotateAndScale(workBitmap, 0.0f, 1.0f);
                workBitmap.recycle();
				// Centers the moon horizontally in its cell, e.g. 10 + (57 − width) / 2.
				sx = ptlx + (cellWidth - imageBitmap.getWidth()) / 2;
				sy = ptly;
				canvas.drawBitmap(imageBitmap, sx, sy, textPaint);
				String title = stdDF.format(tmCal.getTime());
				dispFlag = false;
				// compareTo ≥ 0 means the thumbnail time is at or before the reference; mode 1
				// marks those, mode 2 marks times strictly after it.
				if (dimMode > 0){
					int cmp = refTime.compareTo(tmCal);
					if (dimMode == 1) {
						if (cmp >= 0) {
			            	title = "(" + title + ")";  
							dispFlag = true;
						}
					} else {
						if (cmp < 0) {
			            	title = "(" + title + ")";  
			            	dispFlag = true;
						}
					}
				} else if (!moonModel.hasEvent) {
	            	// Without a reference time, a thumbnail is marked when the model reports no
	            	// event at that time.
	            	title = "(" + title + ")";  
					dispFlag = true;
				}
				int titleWidth = (int)textPaint.measureText(title);
				//横幅の中央にする.
				int titleX = ptlx + (cellWidth - titleWidth) / 2;
				
				// The label's baseline is the bottom edge of the square cell (ptly + cellWidth).
				canvas.drawText(title, titleX, ptly + cellWidth, textPaint);
				//括弧付きの時刻の画像に半透明のブロック画像を重ねる.
				if (dispFlag) {
					// The overlay spans the cell width and the moon-plus-label height; alpha 160
					// of 255 darkens rather than hides.
					Bitmap blockBmp = 	Bitmap.createBitmap(cellWidth, moonImageHeight, Config.ARGB_8888);
		            blockBmp.eraseColor(Color.argb(160, 0, 0, 0));
					canvas.drawBitmap(blockBmp, sx, sy, textPaint);
					blockBmp.recycle();
				}
				// After every columns thumbnails the next row starts; the first row starts at x =
				// 10 and later rows at x = 5.
				ptlx += cellWidth;
				tCount++;
				if ((tCount % columns) == 0){ //横間隔で折り返し→縦に折り返し
					ptly += moonImageHeight;
					ptlx = 5;	//左マージンをもっときつくする
				}
				moonChartCnt++;
			}
	    }
		// Also returned unchanged when no moons were drawn, so callers get a null result only for
		// too many rows.
		return thumbnailBitmap;
	}

	/**
	 * Builds a bar twice the title's text height: the title near the left, the back label
	 * right-aligned 10 px from the right edge, and a 2 px underline; the result replaces and
	 * recycles the previous header.
	 */
	public final Bitmap drawHeaderBar(int appWidth) {	
		if (headerBitmap != null) {
			headerBitmap.recycle();
		}
        // Index into labels: 0 Japanese, 1 English.
        int langx = 0;
        if (english) {
        	langx = 1;
        }
		float headerFontSize = 16;
		if (tablet) {
			headerFontSize = 20;
		}
		// Converted to pixels by density, e.g. 16 × 2.0 = 32.
		headerFontSize = density * headerFontSize;
		
		Paint titlePaint = new Paint();  
        titlePaint.setTextSize( headerFontSize );
		FontMetrics fontMetrics = titlePaint.getFontMetrics();
		int textHeight = (int)(- fontMetrics.ascent + fontMetrics.descent);
		int barHeight = (int)(textHeight * 2.0f);
		float titleWidth = titlePaint.measureText(labels[langx][0]);

		//テキストの配置
		//テキストの縦中央の位置
		float titleY = (barHeight - textHeight)/2.0f +  Math.abs(fontMetrics.ascent);
		// Left inset is a quarter of the title's own width, so it scales with the language.
		float titleX = titleWidth / 4;
		
		Bitmap barBitmap = Bitmap.createBitmap(appWidth, barHeight, Config.ARGB_8888);
        Canvas canvas = new Canvas(barBitmap);
        barBitmap.eraseColor(Color.argb(255, 25, 77, 122));
		barBitmap.eraseColor(Color.argb(255, 0, 0, 0));
		if (nightVision) {
            titlePaint.setColor(Color.argb(255, 100, 100, 100));
        } else {
            titlePaint.setColor(Color.argb(255, 200, 200, 200));
        }
    	titlePaint.setAntiAlias( true );
    	// タイトル書き込み
        canvas.drawText(labels[langx][0], titleX, titleY, titlePaint);
     
        // The back label uses 90% of the title size, and its baseline is recomputed from the new
        // metrics.
        headerFontSize = headerFontSize * 0.9f;
        titlePaint.setTextSize( headerFontSize );
        float boxWidth = titlePaint.measureText(labels[langx][1]);
        fontMetrics = titlePaint.getFontMetrics();
		textHeight = (int)(- fontMetrics.ascent + fontMetrics.descent);
	
		titleY = (barHeight - textHeight)/2.0f +  Math.abs(fontMetrics.ascent);
		titleX = appWidth - 10 - boxWidth;
		canvas.drawText(labels[langx][1], titleX, titleY, titlePaint);

		//下線
        titlePaint.setStrokeWidth(2);
		// Drawn with the text paint, so the underline has the label color, on the bar's last pixel
		// row.
		canvas.drawLine(0, barHeight - 1, appWidth, barHeight - 1, titlePaint);
		
		headerBitmap = barBitmap;

		return headerBitmap;
	}
	

	/*
	 * 戻るボタン
	 */
	public final  OnClickListener backListener = new OnClickListener() {
		 // Closes without saving the interval, unlike the back key and exit button.
		 public void onClick(View v) {
			 finish();
        }
	};
	
	/**
	 * Takes ±1 from the buttons. Results outside 3..60 only show a toast. A valid value is
	 * committed and shown only if drawThumbnail returns an image, e.g. 2 with 8 columns would need
	 * far more than 9 rows and is refused.
	 */
	public final void changeInterval(int delta) {
		
		int intrv = intervalMinutes + delta;
		
		final int MAXIMUM_VALUE = 60;
		final int MINIMUM_VALUE = 3;
		if (intrv > MAXIMUM_VALUE) {
			Toast.makeText(this, R.string.err_interval2_of_thumbnail, Toast.LENGTH_SHORT).show();
		} else if (intrv < MINIMUM_VALUE) {
			Toast.makeText(this, R.string.err_interval_of_thumbnail, Toast.LENGTH_SHORT).show();
		} else {
			Bitmap thumbnailImage = drawThumbnail(eclipseTimes, moonImgSize, intrv, nightVision);
			//指定された間隔で画像を作成できないときはエラーにする.
			if (thumbnailImage == null) {
				Toast.makeText(this, R.string.err_interval_of_thumbnail, Toast.LENGTH_SHORT).show();
			} else {
				intervalMinutes = intrv;
		        thumbnailView.setImageBitmap(thumbnailImage);
				// Label is the resource text, the minutes, then "min." or "分".
				String itl =  getResources().getString(R.string.interval_of_thumbnail) + intervalMinutes;
		        String op = english ? "min." : "分";
		        itl =itl + op;
		        intervalText.setText(itl);
			}
		}
	}
	
	/**
	 * プリファレンスから間隔を読み込む。
	 */
	public final void loadInterval() {
        // Falls back to 10 when the key is missing or reading fails.
        try {
	    	SharedPreferences data = getSharedPreferences("StarBookEclipse", Context.MODE_PRIVATE);
	    	intervalMinutes = data.getInt("IntvlTime", 10);
    } catch(Exception e2) {
    	intervalMinutes = 10;
    }
	}

	/**
	 * プリファレンスに変更された間隔(intervalMinutes)を書き出す.
	 */
	public final void saveInterval() {
    	SharedPreferences pref = getSharedPreferences("StarBookEclipse", Context.MODE_PRIVATE );
    	SharedPreferences.Editor  editor = pref.edit();
    	
	    editor.putInt("IntvlTime",  intervalMinutes);
	    // commit() writes synchronously before the activity finishes.
	    editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ステータスバーの表示を消す
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 // Window features must be requested before setContentView, which follows later.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		//キーボードの表示を制御する
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Only an exact match with Locale.JAPAN (ja_JP) selects Japanese.
		english = true;
	    if (Locale.getDefault().equals(Locale.JAPAN)) {
	        english = false;
	    }
		
		//呼び出し元から観測地と表示の設定を受け取る.
		Intent intent = getIntent();
		// Float extras; the current field values (35.7, 139.7, 9) serve as defaults.
		latitude = intent.getFloatExtra("Latitude", (float)latitude);
		longitude = intent.getFloatExtra("Longitude", (float)longitude);
		timeZone = intent.getFloatExtra("TimeZone", (float)timeZone);
		dispWidth = intent.getIntExtra("DispWidth", 480);
		dispHeight = intent.getIntExtra("DispHeight", 320);
		moonImgSize = intent.getIntExtra("MoonImgSize", 100);
		nightVision = intent.getBooleanExtra("NightVision", false);
		tablet = intent.getBooleanExtra("Tablet", false);

		// 描画画像サイズを更新する.向きを調べて縦と横の幅を逆にする.
		int mode = getResources().getConfiguration().orientation;
		if (mode == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}
		//向きと描画サイズが一致しないときに、縦と横を入れ替える
		if ((portrait && (dispWidth > dispHeight)) 
				|| ((!portrait && (dispWidth < dispHeight)))){
			int temp = dispWidth;
			dispWidth = dispHeight;
			dispHeight = temp;
		}
		
		SimpleDateFormat dateFormat  =
			    new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

		// Six slots; the index i maps to extra "EclipseTime" + i.
		eclipseTimes = new Calendar[6];

		for (int i = 0; i< eclipseTimes.length; i++) {
			String t = intent.getStringExtra("EclipseTime" + i);
			if (t.equals("non")) {
				continue;
			}
			try {
				// Parsed in the device's default time zone, matching Calendar.getInstance().
				Date date = new Date(dateFormat.parse(t).getTime());
				eclipseTimes[i] = Calendar.getInstance();
				eclipseTimes[i].setTime(date);
			} catch (ParseException e) {
			}		
		}
		
		if (tablet) {
			setContentView(R.layout.eclipse_moon_tablet);
		} else {
			setContentView(R.layout.eclipse_moon);
		}
		Resources resource = getResources();
	    DisplayMetrics metrics = resource.getDisplayMetrics();
		density = metrics.density;
		baseTextSize = 20;
		//ヘッダーのタイトルボタン.
		ImageView imagePanel =  ((ImageView) findViewById(R.id.imageViewT));
		// The header is as wide as the display width after the swap.
		headerBitmap = drawHeaderBar(dispWidth);
		imagePanel.setImageBitmap(headerBitmap);

	   //戻るボタンの処理を設定.
		imagePanel.setOnClickListener(backListener);

		// Must run before the first drawThumbnail so the stored interval is used.
		loadInterval();
	    	// Positions the model at the eclipse start; eclipseTimes[0] must be present here.
	    	long juliUTMillis = StarChartGLSurfaceView.toJulianMillis(eclipseTimes[0], timeZone);
	    	double gst = StarChartGLSurfaceView.toSiderealAngle(juliUTMillis, longitude);
	    	moonModel.setObserver(chartState, juliUTMillis, gst,  latitude, longitude, timeZone);
	    	moonModel.updatePosition(eclipseTimes[0]);

		Bitmap smallMoonImage;
		// Tablets use a different small moon image.
		if (tablet) {
			smallMoonImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_s);
		} else {
			smallMoonImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_sip);
		}
		Bitmap smallEarthImage = BitmapFactory.decodeResource(getResources(), R.drawable.earth50_85);
		moonModel.setImages(smallMoonImage, smallEarthImage);

		moonModel.prepareRendering(smallEarthImage, eclipseTimes[0], true);
		
		//サムネイル用画像を設定する.
		thumbnailView = (ImageView)findViewById(R.id.imageView2);
		
		titleText = (TextView)findViewById(R.id.textView1);
		titleText.setTextColor(nightVision ?  Color.rgb(80, 0, 0) : Color.WHITE);
	    titleText.setTextSize(tablet ? 24 : 20); 
	    // Replaced right away by the start date below.
	    titleText.setText("月食サムネイル"); 

	    //日付のフォーマット
	    String format = english ? "MMM.dd.yyyy" : "yyyy/MM/dd";
    	
    	SimpleDateFormat stdDF =  new SimpleDateFormat(format, Locale.ENGLISH);

    	String startTime = stdDF.format(eclipseTimes[0].getTime());
	    titleText.setText(startTime); 
	    
	    
        intervalText = (TextView)findViewById(R.id.textView2);
		intervalText.setTextColor(nightVision ? Color.rgb(80, 0, 0) : Color.WHITE);
	    intervalText.setTextSize(tablet ? 24 : 20); 
        String itl =  getResources().getString(R.string.interval_of_thumbnail) + intervalMinutes;
        String op = english ? "min." : "分";
        itl =itl + op;
        intervalText.setText(itl);
		// Night vision uses the darker "d" variants of each button image.
		int btnres = nightVision ?  R.drawable.btn_minus_256d : R.drawable.btn_minus_256;
		
	    minusButton = (ImageButton) findViewById(R.id.imageButton1);
		minusButton.setImageResource(btnres);
		minusButton.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 changeInterval(-1);
		         }
		 });
	
		btnres = nightVision ?  R.drawable.btn_plus_256d : R.drawable.btn_plus_256;
		plusButton = (ImageButton) findViewById(R.id.imageButton3);
		plusButton.setImageResource(btnres);
		plusButton.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				//時間間隔を変更する
				changeInterval(1);
		         }
		 });
		
		// モードを切り替えるボタンの画像を変える.
		imagePanel = ((ImageView) findViewById(R.id.imageView1));
		// Half opacity dims this image in night vision.
		float alpha = nightVision ? 0.5F : 1.0f;
		imagePanel.setAlpha(alpha);
	     
		btnres = nightVision ? R.drawable.exit_256d : R.drawable.exit_256;
		exitButton = (ImageButton) findViewById(R.id.imageButton4);
		exitButton.setImageResource(btnres);
		exitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				saveInterval();
				EclipseMoonView.this.finish(); 
         }
		});
		// Hidden, so the back key is the visible route that saves the interval.
		exitButton.setVisibility(View.INVISIBLE);

		moonModel.renderMoon(eclipseTimes[0], true, nightVision, 1.0f, false);

			// Uses the loaded interval; a result of null (too many rows) is still handed to the
			// view.
			Bitmap thumbnailImage = drawThumbnail(eclipseTimes, moonImgSize, intervalMinutes, nightVision);
			if (smallMoonImage != null) {
				thumbnailView.setImageBitmap(thumbnailImage);
			}
	}

	/**
	 * バックキーの処理用.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Saves the interval before closing; any other key is left unhandled by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveInterval();
            finish();
            return true;
        }
        return false;
    }
    
	/**
	 * オプションアイテムの選択.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The home button returns RESULT_OK with a "Dummy" extra and does not save the interval.
	    case android.R.id.home:
            Intent intent = new Intent();
            intent.putExtra("Dummy", false);
            setResult(Activity.RESULT_OK, intent);
	        finish();
	        return true;
	    default:
	    }
	    return super.onOptionsItemSelected(item);
	}
}
