/*
 * Shows a shaded, labelled map of the Moon for a date and observer location passed in the starting
 * Intent. The user can drag sideways to step the time, pinch or use the menu to zoom, and tap or
 * use arrow buttons to pick a named feature. Each redraw runs refreshMap: it feeds the time and
 * place into Ephemeris and MoonModel, builds a shaded disc through makeCircularBitmap and
 * drawEdgeShading, then marks and names features with drawLabels. The shading step leaves
 * edgeOffsets, bandWidth and mirrored in fields that drawLabels and updateCroppedView read
 * afterwards, so that order must hold. Taps and the arrow buttons search the label positions that
 * drawLabels collects in labelPoints and featureIndexes.
 */
package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 月面図表示用アクティビティ
 */
public class MoonMapView extends Activity {

	/** タッチ開始時刻 */
	public Calendar touchStartTime;
	/** 拡大表示中かどうか */
	public boolean active = false;
	/** 英語モードかどうか */
	public Boolean englishMode = Boolean.FALSE;
	/** 縦向き（ポートレート）かどうか */
	public boolean portrait = false;
	
	/** 月の計算用データ */
	public Ephemeris mapData;
	
	/** 月の見え方を計算するモデル */
	public MoonModel moonModel;
	/**
	 * Shared by drawLabels, which installs a new basis on it on every redraw before projecting
	 * feature positions.
	 */
	public Projector projector = new Projector();

	/** 呼び出し元から渡された基準日時 */
	public Calendar baseTime;
	/** 観測地の緯度 */
	public float latitude = 0.f;
	/** 観測地の経度 */
	public float longitude = 0.f;
	/** 観測地のタイムゾーン */
	public float timeZone = 0.f;
	
	/** タブレットで使用しているかどうか */
	public boolean tablet;
	/** スクロール移動用の開始日付 */
	public Calendar dragStartTime;
	
	/** 表示中の日時 */
	public Calendar currentTime;
	
	/** ドラッグ操作中のオフセット */
	public int dragOffset;
	/** タッチ終了時に lastY へ設定される値 */
	public int lastSavedOffset;
	/** タッチ座標を画像座標に換算する際の基準サイズ */
	public int mapStep;
	/** タッチ開始時のx座標 */
	public int touchStartX;
	/** タッチ開始時のy座標 */
	public int dragY;
	
	/** 画面の幅 */
	public int screenWidth = 480;
	/** 画面の高さ */
	public int screenHeight = 320;
	
	/** メニュー：時刻を戻すボタン */
	public MenuItem primaryMenuItem;
	/** メニュー：拡大縮小ボタン */
	public MenuItem resetMenuItem;
	
	/* 月面図と情報表示用のImageView */
	public ImageView mapImage,infoImage;
	/** 表示中の月面画像 */
	public Bitmap mapBitmap;
	/** 地形の情報表示 */
	public TextView infoText;
	/**
	 * upButton and downButton come only from the Japanese layouts. In English mode they stay null
	 * and only probeButton is built in code, so every use of the arrows below is guarded by
	 * !englishMode.
	 */
	public ImageButton probeButton,downButton,upButton;
	
	/** ドラッグ制御用の値 */
	public int dragOriginY,offsetX,lastY;
	
	/** コンテンツ領域上端と表示領域上端の差 */
	public int bottomInset;
	
	/** プローブボタンの表示切替状態 */
	public boolean probeMode;
	
	/**
	 * Width of the circular bitmap last passed to drawLabels. updateCroppedView divides by it to
	 * turn edgeOffsets values into pixels of the square map bitmap.
	 */
	public int bitmapWidth = 480;
	/**
	 * Filled by drawEdgeShading with one shading boundary x per group of 32 source rows (index row
	 * >> 5), and mirrored in place by makeCircularBitmap when the image is flipped. drawLabels and
	 * updateCroppedView read it, so it must be filled before either runs.
	 */
	public int[] edgeOffsets;
	/**
	 * Width in source pixels of the fading band right of each boundary. It is recomputed on every
	 * shading pass from the elongation angle, and drawLabels also uses it as the hit band for
	 * marking features.
	 */
	public int bandWidth;
	/**
	 * True when makeCircularBitmap flipped the image. drawLabels then adds π to the z rotation and
	 * reverses its left/right label placement rules.
	 */
	public boolean mirrored;
	public PointF touchPoint = new PointF(0, 0);

	/**
	 * アクティビティの生成処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ステータスバーを隠す
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// ソフトキーボードを隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// アクションバーのアイコンを押せるようにする
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// 渡された値を取り込む
		Intent intent = getIntent();
		// Each extra falls back to the shown default when the caller omits it. Latitude, longitude
		// and time zone feed every later refreshMap computation.
		latitude = (float)intent.getFloatExtra("Latitude", 51.09f);
		longitude = (float)intent.getFloatExtra("Longitude", 0.f);
		timeZone = (float)intent.getFloatExtra("TimeZone", 0.f);
		// A missing EnglishMode extra selects English, which skips the XML layouts below and
		// builds the view in code instead.
		englishMode = (boolean)intent.getBooleanExtra("EnglishMode", true);
		tablet = (boolean)intent.getBooleanExtra("Tablet", false);
		/** 表示用日付：Year */
		int year = (int)intent.getIntExtra("Year", 2019);
		/** 表示用日付：Month */
		int month = (int)intent.getIntExtra("Month", 0);
		/** 表示用日付：Day */
		int day = (int)intent.getIntExtra("Day", 6);
		/** 表示用日付：Hour */
		int hour = (int)intent.getIntExtra("Hour", 6);
		/** 表示用日付：Minute */
		int minute = (int)intent.getIntExtra("Minute", 6);
		
		baseTime = Calendar.getInstance();
		// Calendar months are zero-based, so the 1-based month from the Intent is shifted down.
		// onSaveInstanceState writes month+1, so both paths hand this code a 1-based month.
		baseTime.set(year, month-1, day, hour, minute, 0);
		
		// On a fresh start the display time begins at the passed base time. After recreation the
		// time the user had dragged to is restored from the bundle instead, while baseTime is
		// still rebuilt from the Intent, so the clock menu item returns to it.
		if (savedInstanceState == null) {
			// The clone gives currentTime its own Calendar, so later add calls on it do not move
			// baseTime.
			currentTime = (Calendar)baseTime.clone();
		} else {
			year = (int)savedInstanceState.getInt("Year", 2019);
			month = (int)savedInstanceState.getInt("Month", 0);
			day = (int)savedInstanceState.getInt("Day", 6);
			hour = (int)savedInstanceState.getInt("Hour", 6);
			minute = (int)savedInstanceState.getInt("Minute", 6);
			currentTime = Calendar.getInstance();
			currentTime.set(year, month-1, day, hour, minute, 0);
		}
		// これは横？　縦？
		portrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		
		// Japanese mode inflates one of four XML layouts, chosen by device type and orientation.
		// English mode sets no layout here and builds one in code further down.
		if (!englishMode) {
			// 言語モードが日本語の場合のみレイアウトを有効に
			if (tablet) {
				// タブレットの場合
				if (portrait) {
					// タブレットの縦向き
					setContentView(R.layout.moonmap_view_tablet_portrate);
				} else {
					// タブレットの横向き
					setContentView(R.layout.moonmap_view_tablet);
				}
			} else {
				if (portrait) {
					// スマートフォンの縦向き
					setContentView(R.layout.moonmap_view_portrate);
				} else {
					// スマートフォンの横向き
					setContentView(R.layout.moonmap_view);				
				}
			}
		}
		
		/** 画面のサイズを取得*/
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// The screen size drives mapStep and the crop sizes in drawLabels and updateCroppedView.
		// In the shown code it is only set here.
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		
		// 表示言語に応じて、ラベルの文字列を設定する
		int s = englishMode?1:0;
		// Row 0 of labels is Japanese and row 1 English, and s picks the row. refreshMap later
		// rewrites this title with the date appended.
		setTitle(labels[s][0]);
		
		// ズーム検出用の変数を初期化
		scaleDetector = new ScaleGestureDetector(this, scaleListener);
		
		// 各画面毎の初期化処理
		if (englishMode) {
			// 月面図を表示するImageView
			mapImage = new ImageView(this);
			// レイアウトの親
			RelativeLayout layout = new RelativeLayout(this);
			// English mode builds a RelativeLayout with the map centred and the probe button at
			// its default top-left place. The button gets its real size and icon only in
			// onWindowFocusChanged.
			setContentView(layout);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(mapImage, params);
			
			// The probe button goes through the static helper, which flips probeMode, swaps the
			// icon and redraws the map.
			probeButton = new ImageButton(this);
			probeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			probeButton.setAdjustViewBounds(true);
			probeButton.setBackgroundResource(R.drawable.color_stateful);
			probeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.toggleProbeImage(MoonMapView.this);
				}
			});
			layout.addView(probeButton);
		} else {
			// レイアウト上の各ビューを取得し、ボタンクリック時の処理を設定する
			mapImage = (ImageView)findViewById(R.id.imageView1);
			// Japanese mode takes its views from the inflated layout. infoText is where tap and
			// arrow selections show a feature's name and description.
			infoImage = (ImageView)findViewById(R.id.imageViewInfo);
			infoText = (TextView)findViewById(R.id.textViewInfo);
			infoText.setTextColor(Color.WHITE);
			if (tablet) {
				infoText.setTextSize(20);
			} else {
				infoText.setTextSize(12);
			}
			upButton = (ImageButton)findViewById(R.id.imageButtonUp);
			upButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The up arrow passes true, which selectAdjacentFeature reads as "search
					// upward".
					MoonMapView.selectAdjacentFeature(MoonMapView.this, true);
				}
			});
			downButton = (ImageButton)findViewById(R.id.imageButtonDown);
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The down arrow passes false, which searches downward from the current
					// selection.
					MoonMapView.selectAdjacentFeature(MoonMapView.this, false);
				}
			});
			probeButton = (ImageButton)findViewById(R.id.imageButtonProbe);
			probeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.toggleProbeImage(MoonMapView.this);
				}
			});
		}
		// CENTER shows the bitmap at its own pixel size without scaling, so the cropped bitmaps
		// from updateCroppedView appear pixel for pixel.
		mapImage.setScaleType(ImageView.ScaleType.CENTER);
		/** 移動用メモリーをクリア */
		dragOffset = 0;

		/** 月のデータを生成する */
		mapData = new Ephemeris();
		/** 月を表示するクラスを生成する */
		moonModel = new MoonModel();

		/** 月の地点毎の説明文をセットする */
		for (int i = 0; i < features.length; i++) {
			// Descriptions are copied by position from moonFeatures, so the two tables must keep
			// the same order and length. This must happen before the first redraw, because
			// drawLabels and both selection methods call description.equals, and a still-null
			// description would throw.
			this.features[i].description = moonFeatures[i][1];
		}
	}
	
	/**
	 * メニューの表示を行う
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches both items by reference, so the returned MenuItem objects
		// are kept in fields.
		primaryMenuItem = menu.add("Action Button Return Time Icon");
		primaryMenuItem.setIcon(R.drawable.watch_256);
		primaryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The zoom item is added only when tablet is false. On the other devices
		// resetMenuItem stays null and never matches.
		if (!tablet) {
			resetMenuItem = menu.add("Action Button Zoom Icon");
			resetMenuItem.setIcon(R.drawable.expand_150);
			resetMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns the display to the caller's time and clears the drag step. The crop is redone
		// because refreshMap has just set the full, uncropped bitmap.
		if (item == primaryMenuItem){
			dragOffset = 0;
			currentTime = (Calendar)baseTime.clone();
			refreshMap(currentTime);
			updateCroppedView();
		} else if (item == resetMenuItem){
			// Toggles the phone zoom state and hides the arrow buttons while zoomed in Japanese
			// mode. Since active also changes mapStep in drawLabels, a full redraw follows, and
			// updateCroppedView crops only when active is still true.
			active = !active;
			if (active) {
				resetMenuItem.setIcon(R.drawable.reduce_150);
				if (!englishMode) {
					upButton.setVisibility(View.INVISIBLE);
					downButton.setVisibility(View.INVISIBLE);
				}
			} else {
				resetMenuItem.setIcon(R.drawable.expand_150);
				if (!englishMode) {
					upButton.setVisibility(View.VISIBLE);					
					downButton.setVisibility(View.VISIBLE);
				}
			}
			dragOffset = 0;
			refreshMap(currentTime);
			updateCroppedView();
		} else if (item.getItemId() == android.R.id.home) {
			// The action bar's home arrow, enabled in onCreate, simply closes this screen.
			finish();			
		}
		return true;
	}
	
	/**
	 *　表示中の日時の保存処理
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		// Saves only the date and the time to the minute. The month is stored 1-based to match
		// what onCreate subtracts.
		super.onSaveInstanceState(icicle);
		int year = currentTime.get(Calendar.YEAR);
		int month = currentTime.get(Calendar.MONTH)+1;
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		int minute = currentTime.get(Calendar.MINUTE);
		icicle.putInt("Year", year);
		icicle.putInt("Month", month);
		icicle.putInt("Day", day);
		icicle.putInt("Hour", hour);
		icicle.putInt("Minute", minute);
	}

	/**
	 *　タッチイベントの処理（画面をスクロールする）
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// scaleStep is 0 when idle, 1 after a finger goes down and 2 during a pinch, which the
		// scale listener sets. While a pinch runs, drag and tap handling is skipped entirely.
		if (scaleStep != 2) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 終わり
				lastY = lastSavedOffset;
				scaleStep = 0;
				// touchStartTime is set on ACTION_DOWN. A release under 500 ms counts as a tap that
				// selects a feature, and this works only in Japanese mode, where infoText exists.
				long diff = Calendar.getInstance().getTimeInMillis() - touchStartTime.getTimeInMillis();
				if (!englishMode && diff < 500) {
					// 短いタップの場合は、タップ位置に最も近い地形を選択する
					PointF touched;
					// Converts the touch-down point, not the release point, from screen pixels to
					// map pixels. mapStep over the view's width or height gives the scale,
					// bottomInset is taken off y, and when zoomed the crop origin in visibleRect
					// is added back. Example: mapStep 480, a view 480 wide, bottomInset 40 and
					// visibleRect.top 100 turn a tap at y 200 into 160 + 100 = 260.
					if (active) {
						// 拡大表示中の場合は、表示範囲のずれを加味する
						if (!portrait) {
							//　横向きの場合
							touched = new PointF(
									touchStartX * ((float)mapStep / (float)mapImage.getWidth()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getWidth()) + visibleRect.top);
						} else {
							//　縦向きの場合
							touched = new PointF(
									touchStartX * ((float)mapStep / (float)mapImage.getHeight()) + visibleRect.left, 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getHeight()));
						}
					} else {
						// 通常の場合は、画像の大きさから換算
						if (portrait) {
							touched = new PointF(
									touchStartX * ((float)mapStep / (float)mapImage.getWidth()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getWidth()));
						} else {
							touched = new PointF(
									touchStartX * ((float)mapStep / (float)mapImage.getHeight()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getHeight()));
						}
					}
					selectNearestFeature(touched.x, touched.y);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 押された時の座標を保持する
				offsetX = (int)event.getX();
				touchStartX = (int)event.getX();
				dragY = dragOriginY = (int)event.getY();
				/* ドラッグ開始位置を保存 */
				dragStartTime = (Calendar)currentTime.clone();
				touchStartTime = Calendar.getInstance();
				// Only after this does ACTION_MOVE change the time, so moves without a prior
				// touch-down are ignored.
				scaleStep = 1;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && scaleStep == 1) {
				event.getX();
				event.getY();
				// 現在の座標を取得する
				offsetX = (int)event.getX();
				dragOriginY = (int)event.getY();
				// 画面の短い方のピクセル幅を取得する
				float minimum = screenWidth<screenHeight?screenWidth:screenHeight;
				// 横方向の移動量を時間のステップ数に換算する
				int time = (int)((touchStartX - offsetX) / minimum * 14 * 8 * 3) / 3;
				// ステップが変わった時のみ再描画する
				int speed = time * 3;
				// speed, three times the step, is compared with the last applied value, so the
				// costly redraw happens only when the step count changes. The time is always
				// rebuilt from dragStartTime rather than added to.
				if (speed != dragOffset) {
					currentTime = (Calendar)dragStartTime.clone();
					currentTime.add(Calendar.MINUTE, time * 180);
					refreshMap(currentTime);
					dragOffset = speed;
				}
				// On zoomed phones the crop follows every move. This is how landscape vertical
				// panning works, through dragY and dragOriginY in updateCroppedView.
				if (!tablet && active) {
					updateCroppedView();
				}
			}
		}
		// Every event also goes to the scale detector so pinches are seen. Returning false leaves
		// the event unconsumed.
		scaleDetector.onTouchEvent(event);
	    return false;
	}
	
	/**
	 *　ウィンドウにフォーカスが合った時の処理
	 *　画面情報を取得し、表示を更新する
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once the window has focus and the views are laid out. It measures the gap between
		// the visible frame top and the content view top; bottomInset feeds tap mapping and crop
		// heights, and the map is redrawn with it.
		if (hasFocus) {
			Rect visibleRect = new Rect();
			Window window = getWindow();
			// 現在の「画面領域」（原点が画面上端）を取得
			window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
			int statusBarHeight = visibleRect.top;
			// 描画エリアの上端
			int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			bottomInset = contentViewTop - statusBarHeight;
			
			refreshMap(currentTime);
			if (englishMode) {
				// 表示されたタイミングで、ボタンの大きさを設定する
				int buttonSize = (int)((float)bottomInset * 1.2f);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				params.setMargins(10, 15, 0, 0);
				probeButton.setLayoutParams(params);
				probeButton.setImageResource(R.drawable.rocket_256);
			}
		}
	}
	
	/** ラベル座標に対応する地形データの添え字 */
	public int[] featureIndexes;
	
	/** 月面のラベルの座標 */
	public ArrayList labelPoints = new ArrayList();
	
	/** 選択中の地形のラベル座標 */
	public PointF selectedPoint = new PointF(0, 0);
	
	/**
	 * 選択された座標から最も近いフィーチャーを探し、選択・表示する
	 * @param origX タッチされたx座標
	 * @param origY タッチされたy座標
	 */
	public final void selectNearestFeature(float origX, float origY) {
		PointF touched = new PointF(origX, origY);

		// Only labels within 200 px on both axes count, so any candidate distance is under about
		// 283, and the start value of 1000 just means "none yet". Labels whose feature has an
		// empty description are skipped.
		double nearest = 1000;
		int selectedFeature = -1;
		// 指定された座標から一定の距離にあるものを探し出す
		for (int i = 0; i < labelPoints.size(); i++) {
			PointF P = (PointF)labelPoints.get(i);
			if (this.features[this.featureIndexes[i]].description.equals("")) {
				continue;
			}
			if (Math.abs(P.x-touched.x) < 200 && Math.abs(P.y-touched.y) < 200) {
				double distance = Math.abs(
						Math.sqrt(
								Math.pow(Math.abs(P.x - touched.x), 2) + 
								Math.pow(Math.abs(P.y - touched.y), 2)));
				/* もっと近くにあれば、それを選択する */
				if (distance < nearest) {
					nearest = distance;
					selectedPoint = P;
					// featureIndexes maps the label slot back to its entry in features.
					// selectedPoint is kept so the arrow buttons step from this label.
					selectedFeature = this.featureIndexes[i];
				}
			}
		}
		// If no label is near, the info text and the selection stay as they were.
		if (selectedFeature >= 0) {
			/* 条件に合うものが見つかった */
			LunarFeature feature = this.features[selectedFeature];
			infoText.setText(feature.names[0] + "\n" + feature.description);
		}
		
	}
	
	/** 拡大表示時の表示範囲 */
	public Rect visibleRect = new Rect(0, 0, 1, 1);

	/**
	 * 表示イメージを更新する
	 * @param time 表示する日時
	 */
	public final void refreshMap(Calendar time) {
		// 指定された日時とタイムゾーンから計算用の時刻を求める
		long displayTime = StarChartGLSurfaceView.toJulianMillis(time, timeZone);

		/** 計算用の時刻と経度から角度を求める */
		double siderealTime = StarChartGLSurfaceView.toSiderealAngle(displayTime, longitude);
		// The time and place go to the ephemeris and the moon model before any drawing, because
		// makeCircularBitmap and drawLabels read the moon model's state.
		mapData.setTimeAndLocation(displayTime, siderealTime, latitude);

		/* 月の見え方を計算する */
		moonModel.setObserver(mapData, displayTime, siderealTime, latitude, longitude, timeZone);

		// 画像リソースを読み込む
		final Bitmap orgImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_1024);
		BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_sip);
		BitmapFactory.decodeResource(getResources(), R.drawable.earth50_85);
		// 月の状態を更新する
		moonModel.updateMoonState(time, true);
		// 月面画像を作成する
		mapBitmap = drawLabels(makeCircularBitmap(orgImage, time));

		// Shows the full square map. Callers that may be zoomed call updateCroppedView afterwards
		// to replace it with a crop.
		mapImage.setImageBitmap(mapBitmap);
		// 日付の表示
		DateFormat df = new SimpleDateFormat(englishMode?
				"MMM.dd.yyyy  HH:mm":
				"yyyy/MM/dd HH:mm", Locale.ENGLISH);
		int s = englishMode?1:0;
		// Phones in portrait show only the date, and other cases keep the title label before it.
		// Locale.ENGLISH gives English month abbreviations in the English pattern.
		if (!tablet && portrait) {
			setTitle(df.format(time.getTime()));
		} else {
			setTitle(labels[s][0] + "  " + df.format(time.getTime()));
		}
	}
	
	/**
	 * 現在選択中の位置から上または下方向で最も近い月のフィーチャーを選択する
	 * @param backward trueなら上方向、falseなら下方向
	 */
	public final void selectAdjacentFeature(boolean backward) {
		// Does nothing without labels. Otherwise it finds, among labels with a description, the
		// one closest above (backward) or below the current selectedPoint by y alone.
		if (labelPoints.isEmpty())
			return;
		PointF neighbor = (PointF)labelPoints.get(0);
		int selectedFeature = -1;
		int nearest = 10000;
		/* リストを順番に調べ、現在位置より指定方向にある最も近いものを探す */
		for (int i = 0; i < labelPoints.size(); i++) {
			PointF P = (PointF)labelPoints.get(i);
			if (this.features[this.featureIndexes[i]].description.equals("")) {
				continue;
			}
			// The y gap is truncated to int, so a label less than one pixel away vertically counts
			// as 0 and is picked in neither direction. Example: with a selection at y 200 and
			// labels at 150, 180 and 260, up picks 180 and down picks 260. Before any selection
			// selectedPoint is (0,0), so down picks the label with the smallest positive y.
			int dist = (int)(P.y - selectedPoint.y);
			if (backward) {
				if (dist < 0) {
					dist = -dist;
					if (dist < nearest) {
						// 現在位置より上方向
						nearest = dist;
						neighbor = P;
						selectedFeature = this.featureIndexes[i];
					}
				}
			} else {
				if (dist > 0) {
					if (dist < nearest) {
						// 現在位置より下方向
						nearest = dist;
						neighbor = P;
						selectedFeature = this.featureIndexes[i];
					}
				}
			}
		}
		// When no label lies in that direction, the selection and text stay put. neighbor's
		// first-label start value is never used then.
		if (selectedFeature >= 0) {
			selectedPoint = neighbor;
			LunarFeature feature = this.features[selectedFeature];
			infoText.setText(feature.names[0] + "\n" + feature.description);
		}		
	}
	
	/**
	 * プローブボタンの画像を切り替えて再描画する
	 */
	public final void toggleProbeImage () {
		// The redraw is needed because drawLabels chooses which features to mark from probeMode.
		probeMode = !probeMode;
		if (probeMode) {
			probeButton.setImageResource(R.drawable.mountain_256);
		} else {
			probeButton.setImageResource(R.drawable.rocket_256);
		}
		refreshMap(currentTime);
	}
	
	/** -------- */
	// スケール関連
	/** -------- */
	/** ズーム検出用クラス */
	public ScaleGestureDetector scaleDetector = null;
	/** タッチ操作の状態 */
	public int scaleStep = 0;
	
	/** -------- */
	// 文字列リソース
	/** -------- */
	/**
	 * タイトルと説明文の定義（日本語・英語）
	 */
	public String[][] labels = {
			// タイトル：概要
			{
				"月面地図",
				"影は指で動かすことが出来ます。",
			},{
				"Moon Map",
				"Shadows can be moved with fingers.",
			}
	};

	// Scaling detector definition
	public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
		// Pinch works only when isLocked is false, that is on phones, the only case where
		// onCreateOptionsMenu creates resetMenuItem. A spread of more than 0.5% zooms in and a
		// squeeze of more than 0.5% zooms out. Each flips active, so each fires once per direction
		// until reversed.
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			if (MoonMapView.isLocked(MoonMapView.this) == false)
			{
				if (MoonMapView.isActive(MoonMapView.this) == false)
				{
					if (detector.getScaleFactor() > 1.005)
					{
						MoonMapView.setActive(MoonMapView.this, true);
						MoonMapView.getSecondaryMenuItem(MoonMapView.this).setIcon(R.drawable.reduce_150);
						MoonMapView.setDragOffset(MoonMapView.this, 0);
						MoonMapView view = MoonMapView.this;
						MoonMapView.refreshMap(view, MoonMapView.getDisplayTime(view));
						MoonMapView.updateCroppedView(MoonMapView.this);
					}
				}
				else
				{
					if (detector.getScaleFactor() < 0.995)
					{
						MoonMapView.setActive(MoonMapView.this, false);
						MoonMapView.getSecondaryMenuItem(MoonMapView.this).setIcon(R.drawable.expand_150);
						MoonMapView.setDragOffset(MoonMapView.this, 0);
						MoonMapView view = MoonMapView.this;
						MoonMapView.refreshMap(view, MoonMapView.getDisplayTime(view));
						MoonMapView.updateCroppedView(MoonMapView.this);
					}
				}
			}
			return super.onScale(detector);
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Marks a pinch in progress, so onTouchEvent ignores drags until onScaleEnd resets the
			// state to 0.
			MoonMapView.setScaleStep(MoonMapView.this, 2);
			return super.onScaleBegin(detector);
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			super.onScaleEnd(detector);
			MoonMapView.setScaleStep(MoonMapView.this, 0);
		}
	};

	/**
	 * One named map feature. drawLabels treats elevation and azimuth as angles in degrees (azimuth
	 * negated) for projection and hides features with altitude below 0.5. names holds the Japanese
	 * name, the English name and the id string; drawLabels picks index 0 or 1 by language.
	 */
	public class LunarFeature {
		public LunarFeature(double _elevation, double _azimuth, double _altitude, double _azimuth2, String _desc, String _name, String _year) {
			names = new String[3];
			elevation = _elevation;
			azimuth = _azimuth;
			altitude = _altitude;
			azimuth2 = _azimuth2;
			names[0] = _desc;
			names[1] = _name;
			names[2] = _year;
			// only ids of four or more characters (the landing sites) are kept as a number
			if (_year.length() >= 4) {
				year = Integer.parseInt(_year);
			} else {
				year = 0;
			}
		}
		public double elevation;
		public double azimuth;
		public double altitude;
		public double azimuth2;

		public String[] names;
		/**
		 * Not set by the constructor; onCreate fills it from moonFeatures.
		 */
		public String description;
		public int year;
	}

	/**
	 * Index 0 is a whole-Moon entry that drawLabels never marks, since its loop starts at 1.
	 * Entries match moonFeatures by position, not by id (93 comes before 92). Only the six Apollo
	 * entries have a year of 1000 or more, so they are the only features probe mode marks. Every
	 * altitude here is at least 0.6, so drawLabels' 0.5 test hides none of them.
	 */
	public LunarFeature[] features = {
			new LunarFeature(0, 0, 0, 6, "月中心(全体)", "Moon Map", "0"),
			new LunarFeature(9.7, -20, 5, 0.5, "コペルニクス", "Copernicus", "1"),
			new LunarFeature(-43.3, -11.2, 5, 0.5, "ティコ", "Tycho", "2"),
			new LunarFeature(14.5, -11.2, 1.2, 0.5, "エラトステネス", "Eratosthenes", "3"),
			new LunarFeature(10.5, -13.7, 1.2, 0.5, "スタディウス", "Stadius", "4"),
			new LunarFeature(51.6, -9.3, 2, 0.5, "プラトー", "Plato", "5"),
			new LunarFeature(-58.4, -14.4, 2, 0.5, "クラヴィウス", "Clavius", "6"),
			new LunarFeature(-9.2, -1.8, 1.5, 0.5, "プトレマイオス", "Ptolemaeus", "7"),
			new LunarFeature(-13.4, -2.8, 1, 0.5, "アルフォンズス", "Alphonsus", "8"),
			new LunarFeature(-18.2, -1.9, 1, 0.5, "アルザッケル", "Arzachel", "9"),
			new LunarFeature(23.7, -47.4, 1.2, 0.5, "アリスタルコス", "Aristarchus", "10"),
			new LunarFeature(29.7, -4, 1.2, 0.5, "アルキメデス", "Archimedes", "11"),
			new LunarFeature(50.2, 17.4, 1.2, 0.5, "アリストテレス", "Aristoteles", "12"),
			new LunarFeature(31.8, 29.9, 1.2, 0.5, "ポシドニウス", "Posidonius", "13"),
			new LunarFeature(27.7, 55.5, 1.2, 0.5, "クレオメデス", "Cleomedes", "14"),
			new LunarFeature(-8.9, 60.9, 1.5, 0.5, "ラングレヌス", "Langrenus", "15"),
			new LunarFeature(-16.3, 61.8, 1.5, 0.5, "フェンデリヌス", "Vendelinus", "16"),
			new LunarFeature(-25.3, 60.4, 1.2, 0.5, "ペタビウス", "Petavius", "17"),
			new LunarFeature(-36.3, 60.4, 1.2, 0.5, "フルネリウス", "Furnerius", "18"),
			new LunarFeature(-11.4, 26.4, 1, 0.5, "テオフィルス", "Theophilus", "19"),
			new LunarFeature(-13.2, 24, 1, 0.5, "キリルス", "Cyrillus", "20"),
			new LunarFeature(-18, 23.6, 1.2, 0.5, "カタリナ", "Catharina", "21"),
			new LunarFeature(-29.3, 32.3, 1.2, 0.5, "ビッコロミニ", "Piccolomini", "22"),
			new LunarFeature(-41.8, 14, 1.2, 0.5, "マウロリクス", "Maurolycus", "23"),
			new LunarFeature(-41.1, 6, 1.5, 0.5, "シュテフラー", "Stöffler", "24"),
			new LunarFeature(-42.4, 8.7, 1, 0.5, "ファラデー", "Faraday", "25"),
			new LunarFeature(-44.4, -50.6, 1.5, 0.5, "シッカード", "Schickard", "26"),
			new LunarFeature(-17.5, -39.9, 1.5, 0.5, "ガッサンティ", "Gassendi", "27"),
			new LunarFeature(-5.2, -68.6, 1.5, 0.5, "グリマルディ", "Grimaldi", "28"),
			new LunarFeature(8.1, -38, 1.5, 0.5, "ケプラー", "Kepler", "29"),
			new LunarFeature(-20.7, -22.2, 1.5, 0.5, "ブリアルドス", "Bullialdus", "30"),
			new LunarFeature(-8.6, 41.2, 1.5, 0.5, "グーテンベルク", "Gutenberg", "31"),
			new LunarFeature(25.4, 36.4, 1.5, 0.5, "レーマー(レーメル)", "Römer", "32"),
			new LunarFeature(40.2, 4.6, 1, 0.5, "カッシーニ", "Cassini", "33"),
			new LunarFeature(33.9, 1.2, 1, 0.5, "アリスティルス", "Aristillus", "34"),
			new LunarFeature(30.7, 1.5, 0.8, 0.5, "アウトリュコス", "Autolycus", "35"),
			new LunarFeature(26.7, -13.1, 0.8, 0.5, "ティモカリス", "Timocharis", "36"),
			new LunarFeature(25.8, -21, 0.8, 0.5, "ラムベルト", "Lambert", "37"),
			new LunarFeature(3.3, -22.8, 1, 0.5, "ラインホルト", "Reinhold", "38"),
			new LunarFeature(-0.3, -26.6, 1, 0.5, "ランズベルグ", "Lansberg", "39"),
			new LunarFeature(1, -15.2, 0.8, 0.5, "ガンバール", "Gambart", "40"),
			new LunarFeature(-6.1, -17, 1, 0.5, "フラマウロ", "Fra Mauro", "41"),
			new LunarFeature(-7.9, -15.8, 0.6, 0.5, "パリー", "Parry", "42"),
			new LunarFeature(-11.5, -14.1, 0.6, 0.5, "ゲーリッケ", "Guericke", "43"),
			new LunarFeature(-3.4, -3.7, 1, 0.5, "フラマリオン", "Flammarion", "44"),
			new LunarFeature(-11.2, 4.1, 1, 0.5, "アルバテグニウス", "Albategnius", "45"),
			new LunarFeature(9.8, 11.1, 0.6, 0.5, "ボスコヴィッチ", "Boscovich", "46"),
			new LunarFeature(9, 15.4, 1, 0.5, "ユリウスカエサル", "Julius Caesar", "47"),
			new LunarFeature(14.5, 9.1, 0.8, 0.5, "マニリウス", "Manilius", "48"),
			new LunarFeature(15.4, 23.7, 0.8, 0.5, "プリニウス", "Plinius", "49"),
			new LunarFeature(44.3, 16.3, 1, 0.5, "エウドクソス", "Eudoxus", "50"),
			new LunarFeature(45, 26.2, 0.6, 0.5, "ブルグ", "Burg", "51"),
			new LunarFeature(59.1, 52.3, 0.8, 0.5, "デラルー", "De La Rue", "52"),
			new LunarFeature(53.9, 57.0, 1, 0.5, "エンディミオン", "Endymion", "53"),
			new LunarFeature(46.7, 35.8, 0.6, 0.5, "ヘラクレス", "Hercules", "54"),
			new LunarFeature(46.7, 40.4, 0.8, 0.5, "アトラス", "Atlas", "55"),
			new LunarFeature(39.2, 60.5, 0.8, 0.5, "メッサラ", "Messala", "56"),
			new LunarFeature(34.5, 56.7, 0.6, 0.5, "ゲミヌス", "Geminus", "57"),
			new LunarFeature(35.7, 79.0, 0.6, 0.5, "ガウス", "Gauss", "58"),
			new LunarFeature(21.3, 46.0, 0.8, 0.5, "マクロビウス", "Macrobius", "59"),
			new LunarFeature(5.6, 46.5, 0.8, 0.5, "タルンティウス", "Taruntius", "60"),
			new LunarFeature(-10, 45, 0.8, 0.5, "ゴクレニウス", "Goclenius", "61"),
			new LunarFeature(-15.1, 45.8, 0.6, 0.5, "コロンボ", "Colombo", "62"),
			new LunarFeature(-20.9, 44, 0.8, 0.5, "サントベック", "Santbech", "63"),
			new LunarFeature(-21.2, 33, 1, 0.5, "フラカストリウス", "Fracastorius", "64"),
			new LunarFeature(-29.3, 55.7, 0.6, 0.5, "スネリウス", "Snellius", "65"),
			new LunarFeature(-32.5, 54.2, 0.6, 0.5, "ステヴィヌス", "Stevinus", "66"),
			new LunarFeature(-32, 22.1, 0.6, 0.5, "サグト", "Zagut", "67"),
			new LunarFeature(-34.7, 23.6, 0.6, 0.5, "ラビレヴィ", "Rabbi Levi", "68"),
			new LunarFeature(-40.3, 41.3, 0.6, 0.5, "メティウス", "Metius", "69"),
			new LunarFeature(-42.9, 39.5, 0.6, 0.5, "ファブリキウス", "Fabricius", "70"),
			new LunarFeature(-53.3, 33.3, 0.6, 0.5, "ヴラーク", "Vlacq", "71"),
			new LunarFeature(-50.4, 27.1, 0.6, 0.5, "ピティスクス", "Pitiscus", "72"),
			new LunarFeature(-25.5, -1.9, 1, 0.5, "プールバッハ", "Purbach", "73"),
			new LunarFeature(-28.4, -1, 0.8, 0.5, "レギオモンタヌス", "Regiomontanus", "74"),
			new LunarFeature(-33, 0.7, 0.8, 0.5, "ワルター", "Walther", "75"),
			new LunarFeature(-67.7, 26.8, 0.6, 0.5, "マンチヌス", "Manzinus", "76"),
			new LunarFeature(-67.2, 4.4, 0.6, 0.5, "クルチウス", "Curtius", "77"),
			new LunarFeature(-50, -6.2, 0.8, 0.5, "マギヌス", "Maginus", "78"),
			new LunarFeature(-70.6, -5.5, 0.6, 0.5, "モレトス", "Moretus", "79"),
			new LunarFeature(-63.6, -21.5, 0.6, 0.5, "ブランカヌス", "Blancanus", "80"),
			new LunarFeature(-29.9, -13.5, 1, 0.5, "ピタトス", "Pitatus", "81"),
			new LunarFeature(-43.1, -20.8, 0.6, 0.5, "ウィルヘルム", "Wilhelm", "82"),
			new LunarFeature(-49.5, -21.7, 0.8, 0.5, "ロンゴモンタヌス", "Longomontanus", "83"),
			new LunarFeature(-60.5, -27.8, 0.6, 0.5, "シャイナー", "Scheiner", "84"),
			new LunarFeature(-28, -27.8, 0.6, 0.5, "カンパヌス", "Campanus", "85"),
			new LunarFeature(-29.3, -26.1, 0.6, 0.5, "メルカトル", "Mercator", "86"),
			new LunarFeature(-34.1, -26.7, 0.8, 0.5, "カプアヌス", "Capuanus", "87"),
			new LunarFeature(-41.3, -31.5, 0.6, 0.5, "ハインツェル", "Hainzel", "88"),
			new LunarFeature(-43.7, -33, 0.8, 0.5, "ミー", "Mee", "89"),
			new LunarFeature(-51.8, -38, 0.6, 0.5, "シラー", "Schiller", "90"),
			new LunarFeature(-32.3, -72.8, 0.8, 0.5, "ラグランジュ", "Lagrange", "91"),
			new LunarFeature(-22.9, -69.8, 0.8, 0.5, "ラマルク", "Lamarck", "93"),
			new LunarFeature(-21.5, -49.2, 1, 0.5, "メルセニウス", "Mersenius", "92"),
			new LunarFeature(-20.2, -69.5, 0.8, 0.5, "ダーウィン", "Darwin", "94"),
			new LunarFeature(-22.9, -79.6, 0.6, 0.5, "クラスノフ", "Krasnov", "95"),
			new LunarFeature(-16.7, -66.8, 0.6, 0.5, "クルーガー", "Cruger", "96"),
			new LunarFeature(-13.8, -50.1, 0.6, 0.5, "ビリー", "Billy", "97"),
			new LunarFeature(-3.3, -74.6, 1, 0.5, "リッチオリ", "Riccioli", "98"),
			new LunarFeature(2.2, -67.6, 0.8, 0.5, "ヘヴェリウス", "Hevelius", "99"),
			new LunarFeature(2, -76.5, 0.8, 0.5, "ヘディン", "Hedin", "100"),
			new LunarFeature(11.9, -50.8, 0.6, 0.5, "マリウス", "Marius", "101"),
			new LunarFeature(13.2, -72.4, 0.6, 0.5, "カルダヌス", "Cardanus", "102"),
			new LunarFeature(16.6, -72.6, 0.6, 0.5, "クラフト", "Krafft", "103"),
			new LunarFeature(21, -66.6, 0.6, 0.5, "セレウコス", "Seleucus", "104"),
			new LunarFeature(21.3, -72.2, 0.6, 0.5, "エディントン", "Eddington", "105"),
			new LunarFeature(22.4, -77.1, 1, 0.5, "ストルーヴェ", "Struve", "106"),
			new LunarFeature(26.5, -75.4, 0.8, 0.5, "ラッセル", "Russell", "107"),
			new LunarFeature(26.5, -69.1, 0.6, 0.5, "ブリッグス", "Briggs", "108"),
			new LunarFeature(41.6, -43.4, 0.8, 0.5, "メーラン", "Mairan", "109"),
			new LunarFeature(45.7, -40.2, 0.6, 0.5, "シャープ", "Sharp", "110"),
			new LunarFeature(52.6, -43.4, 0.6, 0.5, "ハルパルス", "Harpalus", "111"),
			new LunarFeature(63.5, -63, 1, 0.5, "ピタゴラス", "Pythagoras", "112"),
			new LunarFeature(72.1, -32.4, 1, 0.5, "フィロラウス", "Philolaus", "113"),
			new LunarFeature(73, -3.8, 1, 0.5, "ゴルトシュミット", "Goldschmidt", "114"),
			new LunarFeature(65.3, 4.5, 1, 0.5, "W.ボンド", "W.Bond", "115"),
			
			new LunarFeature(58, 0, 5, 2, "氷の海", "Mare Frigoris", "A"),
			new LunarFeature(32.8, -15.6, 5, 2, "雨の海", "Mare Imbrium", "B"),
			new LunarFeature(28, 17.5, 5, 2, "晴れの海", "Mare Serenitatis", "C"),
			new LunarFeature(8.5, 31.4, 5, 2, "静かの海", "Mare Tranquillitatis", "D"),
			new LunarFeature(17, 59.1, 5, 1, "危機の海", "Mare Crisium", "E"),
			new LunarFeature(18.4, -57.4, 5, 3, "嵐の大洋", "Oceanus Procellarum", "F"),
			new LunarFeature(13.3, 3.6, 1.5, 1, "蒸気の海", "Mare Vaporum", "G"),
			new LunarFeature(-7.8, 51.3, 5, 2, "豊かの海", "Mare Fecunditatis", "H"),
			new LunarFeature(-24.4, -38.6, 5, 2, "湿りの海", "Mare Humorum", "I"),
			new LunarFeature(-21.3, -16.6, 5, 1, "雲の海", "Mare Nubium", "J"),
			new LunarFeature(-15.2, 35.5, 2.5, 1, "神酒の海", "Mare Nectaris", "K"),
			new LunarFeature(56.8, 81.5, 2, 1, "フンボルト海", "Mare Humboldtianum", "L"),
			new LunarFeature(1.3, 87.5, 2, 1, "スミス海", "Mare Smythii", "M"),
			new LunarFeature(-19.4, -90, 2, 1, "東の海", "Mare Orientale", "N"),
			new LunarFeature(-38.9, 90, 2, 1, "南の海", "Mare Australe", "O"),
			new LunarFeature(45.2, 24.5, 1.5, 1, "死の湖", "Lacus Mortis", "P"),
			new LunarFeature(38, 29.2, 1.5, 1, "夢の湖", "Lacus Somniorum", "Q"),
			new LunarFeature(45.9, 58.4, 1.5, 1, "時の湖", "Lacus Temporis", "R"),
			new LunarFeature(44.1, -31.5, 2, 1, "虹の入江", "Sinus Iridum", "S"),
			new LunarFeature(54, -56.6, 1.5, 1, "露の入江", "Sinus Roris", "T"),
			new LunarFeature(10.9, -8.8, 1.5, 1, "熱の入江", "Sinus Aestuum", "U"),
			new LunarFeature(0, 0, 5, 1, "中央の入江", "Sinus Medii", "V"),
			new LunarFeature(18.1, 39.1, 1.5, 1, "愛の入江", "Sinus Amoris", "W"),
			new LunarFeature(-32, -28.2, 1.5, 1, "病の沼", "Palus Epidemiarum", "X"),
			new LunarFeature(26.5, 0.4, 1.5, 1, "腐敗の沼", "Palus Putredinis", "Y"),
			new LunarFeature(46.4, -0.8, 1, 0.5, "アルプス山脈", "Montes Alpes", "a"),
			new LunarFeature(18.9, -3.7, 5, 1, "アペニン山脈", "Montes Apenninus", "b"),
			new LunarFeature(14.5, -24.4, 1, 0.5, "カルパティア山脈", "Montes Carpatus", "c"),
			new LunarFeature(-15.6, 41.2, 1, 0.5, "ピレネー山脈", "Montes Pyrenaeus", "d"),
			new LunarFeature(47.1, -38, 1, 0.5, "ジュラ山脈", "Montes Jura", "e"),
			new LunarFeature(38.4, 10, 1, 0.5, "コーカサス山脈", "Montes Caucasus", "f"),
			new LunarFeature(19.9, 9.2, 1, 0.5, "ヘームス山脈", "Montes Haemus", "g"),
			new LunarFeature(28.4, 41.1, 1, 0.5, "タウルス山脈", "Montes Taurus", "h"),
			new LunarFeature(-22.1, -7.8, 0.85, 0.5, "直線崖", "Rupes Recta", "i"),
			new LunarFeature(-24.3, 22.6, 0.85, 0.5, "アルタイ断崖", "Rupes Altai", "j"),
			new LunarFeature(-42.5, 51.5, 0.85, 0.5, "レイタ谷", "Vallis Rheita", "k"),
			new LunarFeature(6.5, 12.4, 0.85, 0.5, "アリアデウス谷", "Rima Ariadaeus", "l"),
			new LunarFeature(7.4, 7.8, 0.85, 0.5, "ヒギヌス谷", "Rima Hyginus", "m"),
			new LunarFeature(26.2, -50.8, 0.85, 0.5, "シュレーター谷(流域)", "Vallis Schroteri", "n"),
			new LunarFeature(46.7, -50.5, 0.85, 0.5, "シャープ谷", "Rima Sharp ", "o"),
			new LunarFeature(0.67, 23.4, 5, 2, "アポロ11号", "Apollo 11", "1000"),
			new LunarFeature(-3.01, -23.4, 5, 2, "アポロ12号", "Apollo 12", "1001"),
			new LunarFeature(-3.64, -17.5, 5, 2, "アポロ14号", "Apollo 14", "1002"),
			new LunarFeature(26.1, 3.63, 5, 2, "アポロ15号", "Apollo 15", "1003"),
			new LunarFeature(-8.97, 15.5, 5, 2, "アポロ16号", "Apollo 16", "1004"),
			new LunarFeature(20.2, 30.8, 5, 2, "アポロ17号","Apollo 17","1005"),

	};

	/**
	 * Only zoomed phones get a crop; otherwise the full bitmap set by refreshMap stays in place.
	 */
	public final void updateCroppedView() {
		if (tablet == false && active == true) {
			int drawOffset;
			if (portrait) {
				int imageSize =         mapBitmap.getWidth();
				// The crop is centred on the middle of the soft edge band of the middle strip, scaled
				// from label-bitmap pixels to image pixels. It is then clamped so the window of
				// screenWidth pixels stays inside the image.
				drawOffset = (int)((float)(edgeOffsets[edgeOffsets.length / 2] + bandWidth/2) * imageSize / bitmapWidth) - screenWidth/2;
				// Example: a middle edge offset of 600, bandWidth 40, bitmapWidth 1024, an 800 px
				// map and a 480 px screen give 620·800/1024 = 484, minus 240 = 244. That lies
				// inside the allowed range 0..320.
				if (drawOffset < 0) {
					drawOffset = 0;
				}
				if (drawOffset > imageSize - screenWidth) {
					drawOffset = imageSize - screenWidth;
				}
				Bitmap bitmap =         Bitmap.createBitmap(mapBitmap, drawOffset, 0, 
					screenWidth, imageSize, null, true);
				mapImage.setImageBitmap(bitmap);
				// visibleRect records the crop, so taps can be shifted back into full-map pixels.
				visibleRect = new Rect((int)drawOffset, 0, (int)drawOffset + screenWidth, (int)imageSize);
			} else {
				int imageSize =             mapBitmap.getHeight();
				// Landscape pans vertically, and the crop height is the screen height below the
				// inset.
				int CropHeight = screenHeight - bottomInset;

				// dragY holds the touch-down y and dragOriginY the current y, so moving the finger
				// up scrolls the crop down. Example: lastY 100 and a 50 px upward move give 150.
				lastSavedOffset = lastY + (dragY - dragOriginY);

				// At either end the offset is clamped, and both lastY and dragY are reset. Further
				// movement is then measured from the current finger position, with no dead zone to
				// drag back through.
				if (lastSavedOffset < 0) {
					lastSavedOffset = 0;
					lastY = 0;
					dragY = dragOriginY;
					drawOffset = 0;
				} else if (lastSavedOffset > imageSize - CropHeight) {
					lastSavedOffset = imageSize - CropHeight;
					lastY = lastSavedOffset;
					dragY = dragOriginY;
					drawOffset = lastSavedOffset;
				} else {
					drawOffset = lastSavedOffset;
				}
				int cropWidth =  mapBitmap.getWidth();
				Bitmap bitmap =         Bitmap.createBitmap(mapBitmap, 0, drawOffset, 
					cropWidth, CropHeight, null, true);
				mapImage.setImageBitmap(bitmap);
				visibleRect = new Rect(0, (int)drawOffset, 
					(int)cropWidth, (int)drawOffset + CropHeight);
			}
		}
	}

	public final Bitmap drawLabels(Bitmap sourceBitmap) {
		int width =     sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		// Records the source width, so updateCroppedView can rescale edgeOffsets to this map's
		// pixels.
		bitmapWidth = width;

		// set up rotation matrix
		Projector.Rotation R1 = projector.rotationX(-moonModel.observerVector.longitude);
		Projector.Rotation R2 = projector.rotationY(-moonModel.observerVector.latitude);
		Projector.Rotation R3 = projector.rotationZ(moonModel.eclipticLongitude - moonModel.eclipticLatitude + (mirrored ? Math.PI : 0));
		Projector.Basis B = projector.basisOf(projector.multiply(R1, projector.multiply(R2, R3)));
		projector.setBasis(B);

		// set up the square output bitmap
		
		int CropHeight = screenHeight - bottomInset;
		// Normally the square side is the larger of the visible width and height. On a tablet,
		// or while inactive, it is the smaller one, so the whole disc fits.
		mapStep = (screenWidth > CropHeight) ? screenWidth : CropHeight;
		if (tablet || !active)
			mapStep = (screenWidth < CropHeight) ? screenWidth : CropHeight;
		// Example: a 480×320 screen with bottomInset 40 gives a crop height of 280, so mapStep is
		// 480 on a zoomed phone and 280 otherwise.
		Bitmap newBitmap = Bitmap.createBitmap(mapStep, mapStep, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		// draw the unshaded image so we can get a buffered image to draw
		// labels and indicators on
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, width, height), 
				new Rect(0, 0, mapStep, mapStep), null);
		
		// set up things for drawing labels
		Paint paint = new Paint();
		// scaleFactor maps source pixels to square-map pixels. A 1024 px source and mapStep 512
		// give 0.5 and 12 px text; edgeOffsets, in source pixels, are multiplied by it below.
		float scaleFactor  = (float)mapStep/(float)width;
		paint.setTextSize(24 * scaleFactor);
		paint.setColor(Color.rgb(255, 0, 0));
		// labelPoints and featureIndexes are rebuilt on every redraw. featureIndexes is sized for
		// all features, but only the first labelPoints.size() slots are filled.
		labelPoints.clear();

		// draw the features and labels
		featureIndexes = new int[features.length];
		int point = 0;

		for (int index = 1; index < features.length; index ++) {
			LunarFeature feature = features[index];
			boolean onScreen = true;

			// don't draw features that aren't visible
			if (feature.altitude < 0.5) {
				onScreen = false;
			}
			if (onScreen) {
				// compute the position on the map
				double phi = Math.toRadians(feature.elevation);
				double lambda = Math.toRadians(-feature.azimuth);
				double sinPhi = Math.sin(phi);
				double lambdaTerm = Math.sin(lambda) * Math.cos(phi);
				double W = 1- sinPhi*sinPhi - lambdaTerm*lambdaTerm;
				W = W > 0 ? Math.sqrt(W) : 0.0;
				Projector.PixelCoord center = 
						projector.project((float)sinPhi, (float)lambdaTerm, (float)W);
				float cosC_x = mapStep/2;
				float cosC_y = mapStep/2;
				// Projected coordinates become pixels around the centre with the sign flipped. A
				// horizontal value of 0.5 on a 512 px map gives x = 256 − 128 = 128.
				float x = cosC_x - mapStep*(center.horizontal)/2.0f;
				float y = cosC_y - mapStep*(center.vertical)/2.0f;

				// check the vertical strip where the feature is
	
				int ostripOffset = (int)(y/scaleFactor) >> 5;
				int ostripEdge = (int)(edgeOffsets[ostripOffset] * scaleFactor);

				// In probe mode, every visible feature with a year of 1000 or more is marked,
				// whatever the strip. Otherwise a feature is marked only when x falls inside the
				// soft edge band of its strip.
				if (probeMode) {
					if (feature.year >= 1000) {
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setColor(Color.rgb(255, 0, 0));
						canvas.drawCircle(x, y, 3f, paint);
						labelPoints.add(new PointF(x, y));
						featureIndexes[point] = index;
						point++;
					}
				} else {
					if (ostripEdge <= x && ostripEdge+bandWidth*scaleFactor >= x) {
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setColor(Color.rgb(255, 0, 0));
						canvas.drawCircle(x, y, 3f, paint);
						labelPoints.add(new PointF(x, y));
						featureIndexes[point] = index;
						point++;
					}
				}
			} // if (onScreen

		} // for (int index = 1; index < features.length; index ++) {

		// now figure out where to put each label
		for (int labelIndex=0; labelIndex < labelPoints.size(); labelIndex++) {
			// A second pass places the text for each mark after all points are known, because
			// placement depends on the other marks.
			LunarFeature feature = features[featureIndexes[labelIndex]];
			PointF labelPoint = (PointF)labelPoints.get(labelIndex);
			float x = labelPoint.x;
			float y = labelPoint.y;

			Paint.FontMetrics metrics = paint.getFontMetrics();
			int textHeight = (int)(metrics.bottom - metrics.top);
			int stripOffset = (int)(y / scaleFactor) >> 5;
			int stripEdge = (int)(edgeOffsets[stripOffset] * scaleFactor);
			boolean onOtherSide = false;
			boolean collocated = false;
			for (int otherIndex=0; otherIndex < labelPoints.size(); otherIndex++) {
				PointF otherPoint = (PointF)labelPoints.get(otherIndex);
				float yDifference = Math.abs(otherPoint.y - y);
				if (labelIndex == otherIndex)
					continue;

				// onOtherSide becomes true when another mark within one text height vertically
				// lies to the left (to the right when mirrored). Such labels are written starting
				// at their point; the rest end at their point.
				if (yDifference < textHeight) {
					if (mirrored) {
						if (x < otherPoint.x)
							onOtherSide = true;
					} else {
						if (x > otherPoint.x)
							onOtherSide = true;
					}
				}
			} // for (int otherIndex=0; otherIndex < labelPoints.size(); otherIndex++)

			// collocated is true when the point lies past its strip's shading edge (before it when
			// mirrored). Only probe mode colours labels by it.
			if (mirrored) {
				if (stripEdge > x)
					collocated = true;
			} else {
				if (stripEdge < x)
					collocated = true;
			}

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (probeMode) {
				if (collocated)
					paint.setColor(Color.rgb(0, 0, 255));
				else
					paint.setColor(Color.rgb(0, 255, 0));
			} else {
				if (onOtherSide)
					paint.setColor(Color.rgb(0, 0, 255));
				else
					paint.setColor(Color.rgb(0, 255, 0));
			}
			int languageIndex = (englishMode == true) ? 1 : 0;
			int textWidth = (int)paint.measureText(feature.names[languageIndex]);
			int textX = (int)x;
			if (mirrored) {
				if (onOtherSide)
					textX -= textWidth;
			} else {
				if (!onOtherSide)
					textX -= textWidth;
			}
			// Text is clamped inside the map horizontally. It is drawn 7 px above the point unless
			// that would reach above the top, in which case it goes just below.
			if (textX + textWidth > mapStep)
				textX = mapStep - textWidth;
			if (textX < 0)
				textX = 0;
			int textY = (int)y - 7;
			if (textY - textHeight < 0)
				textY = (int)y + textHeight/4;

			canvas.drawText(feature.names[languageIndex], textX, textY, paint);
			// Only Japanese labels with a description get an underline, and the stroke width is
			// set back to 1 for the next label.
			if (feature.description.equals("") || englishMode)
				continue;

			// underline the feature
			paint.setStrokeWidth(2.0f);
			canvas.drawLine(textX, textY + 3, textX + textWidth, textY + 3, paint);
			paint.setStrokeWidth(1.0f);
		}

		return newBitmap;
	}

	public final Bitmap drawEdgeShading(Bitmap srcBuffer) {
		// rotate the base image if appropriate
		double moonLatitudeInDegrees = 
			java.lang.Math.toDegrees(moonModel.eclipticLatitude);
		// Must run before drawLabels and updateCroppedView, which read bandWidth and edgeOffsets
		// set here. When the ecliptic latitude exceeds 90° in size, the model first rotates the
		// source.
		if (java.lang.Math.abs(moonLatitudeInDegrees) > 90) {
			srcBuffer = moonModel.rotateAndScale(srcBuffer, 
				(float)(3 * java.lang.Math.PI), 1);
		}

		// set up the shaded image
		int width = srcBuffer.getWidth();
		int banner = (width / 2) / 6;
		int offset;
	
		// width of the soft edge band
		bandWidth = (int)(banner*Math.abs(Math.sin(moonModel.elongationAngle)));
		float radius = width / 2;
		
		// One slot per 32 rows, and (width>>5)+1 slots fit index (width−1)>>5. Each row overwrites
		// its group's slot, so a slot ends up holding the offset of its group's last row.
		edgeOffsets = new int[(width >> 5) + 1];

		// Shading goes onto a mutable copy, leaving the source bitmap as it is.
		Bitmap bi = srcBuffer.copy(Bitmap.Config.ARGB_8888, true); 
		Canvas drawCanvas = new Canvas(bi);
		Paint paint = new Paint(); 

		// calculate each edge offset and draw the shaded image
		for (int x = 0; x<width; x++) {
			// compute edge offset for horizontal line at x
			float ellipse = (x - (width / 2)) / radius;
			double chord = java.lang.Math.sqrt(1 - ellipse * ellipse);
			offset = (int)((width / 2) + (int)(radius * chord) * 
					java.lang.Math.cos(moonModel.elongationAngle) - (bandWidth / 6));
			edgeOffsets[x >> 5] = offset;
			// Everything left of the boundary gets a half-transparent black line. The band is then
			// drawn in 4 px pieces whose alpha drops by 128·4/bandWidth per piece, floored at 0.
			// The colour changes after each piece, so the first piece still uses alpha 128.
			paint.setColor(Color.argb(128, 0, 0, 0));
			drawCanvas.drawLine(0, x, offset, x, paint);
			float alpha = 128, step = 128.0f / bandWidth * 4.0f;
			for (int z = offset; z<offset + bandWidth; z += 4) {
				drawCanvas.drawLine(z, x, z + 4, x, paint);
				paint.setColor(Color.argb((int)alpha, 0, 0, 0));
				alpha -= step;
				if (alpha < 0)
					alpha = 0;
			}
		}

		return bi;
	}

	public Bitmap makeCircularBitmap(Bitmap srcBuffer, Calendar timeObject) {
		Bitmap bi;
		int width;
		double moonLatitudeInDegrees;
		int x; 

		// Refreshes the moon state for the given time before shading, since drawEdgeShading reads
		// the elongation and ecliptic latitude.
		moonModel.updateMoonState(timeObject, true);
		double tilt = moonModel.moonEquatorial.longitude;

		bi = drawEdgeShading(srcBuffer);
		// mirrored is cleared first, so each redraw decides it afresh.
		mirrored = false;
		moonLatitudeInDegrees = java.lang.Math.toDegrees(moonModel.eclipticLatitude);
		if (java.lang.Math.abs(moonLatitudeInDegrees) > 90) {
			bi = moonModel.rotateAndScale(bi, 
				(float)(3 * java.lang.Math.PI), 1);
			// When flipped, the shaded image is rotated and each boundary is mirrored across the
			// source width, minus the band. Example: 1024 − 756 − 73 = 195.
			for (x=0; x<edgeOffsets.length; x++) 
				edgeOffsets[x] = srcBuffer.getWidth() - edgeOffsets[x] - bandWidth;
			mirrored = true;
		}

		width = bi.getWidth();
		// The output is a square of the shaded width. An opaque black disc 2 px inside the edge is
		// drawn, then the shaded image is drawn with SRC_IN. SRC_IN keeps its pixels only where
		// the disc is, leaving the corners transparent.
		Bitmap circleBuffer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(circleBuffer);
		Paint paint = new Paint();

		paint.setColor(Color.rgb(0, 0, 0));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2.0f);
		drawCanvas.drawCircle((float)(width / 2), (float)(width / 2), (float)(width / 2 - 2), paint);
		// keep only the part of the shaded image that lies inside the circle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawCanvas.drawBitmap(bi, (float)0, (float)0, paint);
		// The shaded copy is recycled once drawn onto the circle, so it must not be used after
		// this.
		bi.recycle();

		return circleBuffer;
	}


	// リスナーから呼ばれる補助メソッド
	public static boolean isLocked(MoonMapView view) { return view.tablet; }
	/**
	 * Static wrappers that the anonymous listeners call with the activity instance. isLocked, just
	 * above, reports tablet, which turns pinch zoom off.
	 */
	public static boolean isActive(MoonMapView view) { return view.active; }
	public static void setActive(MoonMapView view, boolean active) { view.active = active; }
	public static MenuItem getSecondaryMenuItem(MoonMapView view) { return view.resetMenuItem; }
	public static void setDragOffset(MoonMapView view, int offset) { view.dragOffset = offset; }
	public static Calendar getDisplayTime(MoonMapView view) { return view.currentTime; }
	public static void refreshMap(MoonMapView view, Calendar time) { view.refreshMap(time); }
	public static void updateCroppedView(MoonMapView view) { view.updateCroppedView(); }
	public static void setScaleStep(MoonMapView view, int step) { view.scaleStep = step; }
	public static void toggleProbeImage(MoonMapView view) { view.toggleProbeImage(); }
	public static void selectAdjacentFeature(MoonMapView view, boolean up) { view.selectAdjacentFeature(up); }

	/**
	 * 月の地点毎の説明文（featuresと同じ順序・同じ個数）。[0]は名称、[1]は説明文
	 */
	public String[][] moonFeatures = {
			{"月中心(全体)", "月面全体"},
			{"コペルニクス", "クレーター"},
			{"ティコ", "クレーター"},
			{"エラトステネス", "クレーター"},
			{"スタディウス", "クレーター"},
			{"プラトー", "クレーター"},
			{"クラヴィウス", "クレーター"},
			{"プトレマイオス", "クレーター"},
			{"アルフォンズス", "クレーター"},
			{"アルザッケル", "クレーター"},
			{"アリスタルコス", "クレーター"},
			{"アルキメデス", "クレーター"},
			{"アリストテレス", "クレーター"},
			{"ポシドニウス", "クレーター"},
			{"クレオメデス", "クレーター"},
			{"ラングレヌス", "クレーター"},
			{"フェンデリヌス", "クレーター"},
			{"ペタビウス", "クレーター"},
			{"フルネリウス", "クレーター"},
			{"テオフィルス", "クレーター"},
			{"キリルス", "クレーター"},
			{"カタリナ", "クレーター"},
			{"ビッコロミニ", "クレーター"},
			{"マウロリクス", "クレーター"},
			{"シュテフラー", "クレーター"},
			{"ファラデー", "クレーター"},
			{"シッカード", "クレーター"},
			{"ガッサンティ", "クレーター"},
			{"グリマルディ", "クレーター"},
			{"ケプラー", "クレーター"},
			{"ブリアルドス", "クレーター"},
			{"グーテンベルク", "クレーター"},
			{"レーマー(レーメル)", "クレーター"},
			{"カッシーニ", "クレーター"},
			{"アリスティルス", "クレーター"},
			{"アウトリュコス", "クレーター"},
			{"ティモカリス", "クレーター"},
			{"ラムベルト", "クレーター"},
			{"ラインホルト", "クレーター"},
			{"ランズベルグ", "クレーター"},
			{"ガンバール", "クレーター"},
			{"フラマウロ", "クレーター"},
			{"パリー", "クレーター"},
			{"ゲーリッケ", "クレーター"},
			{"フラマリオン", "クレーター"},
			{"アルバテグニウス", "クレーター"},
			{"ボスコヴィッチ", "クレーター"},
			{"ユリウスカエサル", "クレーター"},
			{"マニリウス", "クレーター"},
			{"プリニウス", "クレーター"},
			{"エウドクソス", "クレーター"},
			{"ブルグ", "クレーター"},
			{"デラルー", "クレーター"},
			{"エンディミオン", "クレーター"},
			{"ヘラクレス", "クレーター"},
			{"アトラス", "クレーター"},
			{"メッサラ", "クレーター"},
			{"ゲミヌス", "クレーター"},
			{"ガウス", "クレーター"},
			{"マクロビウス", "クレーター"},
			{"タルンティウス", "クレーター"},
			{"ゴクレニウス", "クレーター"},
			{"コロンボ", "クレーター"},
			{"サントベック", "クレーター"},
			{"フラカストリウス", "クレーター"},
			{"スネリウス", "クレーター"},
			{"ステヴィヌス", "クレーター"},
			{"サグト", "クレーター"},
			{"ラビレヴィ", "クレーター"},
			{"メティウス", "クレーター"},
			{"ファブリキウス", "クレーター"},
			{"ヴラーク", "クレーター"},
			{"ピティスクス", "クレーター"},
			{"プールバッハ", "クレーター"},
			{"レギオモンタヌス", "クレーター"},
			{"ワルター", "クレーター"},
			{"マンチヌス", "クレーター"},
			{"クルチウス", "クレーター"},
			{"マギヌス", "クレーター"},
			{"モレトス", "クレーター"},
			{"ブランカヌス", "クレーター"},
			{"ピタトス", "クレーター"},
			{"ウィルヘルム", "クレーター"},
			{"ロンゴモンタヌス", "クレーター"},
			{"シャイナー", "クレーター"},
			{"カンパヌス", "クレーター"},
			{"メルカトル", "クレーター"},
			{"カプアヌス", "クレーター"},
			{"ハインツェル", "クレーター"},
			{"ミー", "クレーター"},
			{"シラー", "クレーター"},
			{"ラグランジュ", "クレーター"},
			{"ラマルク", "クレーター"},
			{"メルセニウス", "クレーター"},
			{"ダーウィン", "クレーター"},
			{"クラスノフ", "クレーター"},
			{"クルーガー", "クレーター"},
			{"ビリー", "クレーター"},
			{"リッチオリ", "クレーター"},
			{"ヘヴェリウス", "クレーター"},
			{"ヘディン", "クレーター"},
			{"マリウス", "クレーター"},
			{"カルダヌス", "クレーター"},
			{"クラフト", "クレーター"},
			{"セレウコス", "クレーター"},
			{"エディントン", "クレーター"},
			{"ストルーヴェ", "クレーター"},
			{"ラッセル", "クレーター"},
			{"ブリッグス", "クレーター"},
			{"メーラン", "クレーター"},
			{"シャープ", "クレーター"},
			{"ハルパルス", "クレーター"},
			{"ピタゴラス", "クレーター"},
			{"フィロラウス", "クレーター"},
			{"ゴルトシュミット", "クレーター"},
			{"W.ボンド", "クレーター"},
			{"氷の海", "海"},
			{"雨の海", "海"},
			{"晴れの海", "海"},
			{"静かの海", "海"},
			{"危機の海", "海"},
			{"嵐の大洋", "大洋"},
			{"蒸気の海", "海"},
			{"豊かの海", "海"},
			{"湿りの海", "海"},
			{"雲の海", "海"},
			{"神酒の海", "海"},
			{"フンボルト海", "海"},
			{"スミス海", "海"},
			{"東の海", "海"},
			{"南の海", "海"},
			{"死の湖", "湖"},
			{"夢の湖", "湖"},
			{"時の湖", "湖"},
			{"虹の入江", "入江"},
			{"露の入江", "入江"},
			{"熱の入江", "入江"},
			{"中央の入江", "入江"},
			{"愛の入江", "入江"},
			{"病の沼", "沼"},
			{"腐敗の沼", "沼"},
			{"アルプス山脈", "山脈"},
			{"アペニン山脈", "山脈"},
			{"カルパティア山脈", "山脈"},
			{"ピレネー山脈", "山脈"},
			{"ジュラ山脈", "山脈"},
			{"コーカサス山脈", "山脈"},
			{"ヘームス山脈", "山脈"},
			{"タウルス山脈", "山脈"},
			{"直線崖", "断崖"},
			{"アルタイ断崖", "断崖"},
			{"レイタ谷", "谷"},
			{"アリアデウス谷", "谷（細い溝）"},
			{"ヒギヌス谷", "谷（細い溝）"},
			{"シュレーター谷(流域)", "谷"},
			{"シャープ谷", "谷（細い溝）"},
			{"アポロ11号", "有人月面着陸地点"},
			{"アポロ12号", "有人月面着陸地点"},
			{"アポロ14号", "有人月面着陸地点"},
			{"アポロ15号", "有人月面着陸地点"},
			{"アポロ16号", "有人月面着陸地点"},
			{"アポロ17号", "有人月面着陸地点"},
	};

}
