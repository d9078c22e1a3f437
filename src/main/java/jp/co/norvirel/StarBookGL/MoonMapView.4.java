package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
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
	public Calendar selectedDate;
	/** 拡大表示中かどうか */
	public boolean active = false;
	/** 英語モードかどうか */
	public Boolean englishMode = Boolean.FALSE;
	/** 縦向き（ポートレート）かどうか */
	public boolean landscape = false;
	
	/** 月の計算用データ */
	public Ephemeris mapData;
	
	/** 月の見え方を計算するモデル */
	public MoonModel mapView;
	public Projector helper = new Projector();

	/** 呼び出し元から渡された基準日時 */
	public Calendar baseTime;
	/** 観測地の緯度 */
	public float latitude = 0.f;
	/** 観測地の経度 */
	public float longitude = 0.f;
	/** 観測地のタイムゾーン */
	public float timeZone = 0.f;
	
	/** タブレットで使用しているかどうか */
	public boolean dateChanged;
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
	public int drawWidth;
	/** タッチ開始時のy座標 */
	public int dragY;
	
	/** 画面の幅 */
	public int bitmapWidth2 = 480;
	/** 画面の高さ */
	public int bitmapHeight = 320;
	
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
	public ImageButton probeButton,downButton,leftButton;
	
	/** ドラッグ制御用の値 */
	public int dragOriginY,offsetX,lastY;
	
	/** コンテンツ領域上端と表示領域上端の差 */
	public int bottomInset;
	
	/** プローブボタンの表示切替状態 */
	public boolean animating;
	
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
		latitude = (float)intent.getFloatExtra("Latitude", 51.09f);
		longitude = (float)intent.getFloatExtra("Longitude", 0.f);
		timeZone = (float)intent.getFloatExtra("TimeZone", 0.f);
		englishMode = (boolean)intent.getBooleanExtra("EnglishMode", true);
		dateChanged = (boolean)intent.getBooleanExtra("Tablet", false);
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
		// Intent months are 1-based, and Calendar months are 0-based. Seconds are zeroed, but
		// milliseconds keep the current value.
		baseTime.set(year, month-1, day, hour, minute, 0);
		
		// After recreation, the displayed time is restored from the saved state, which uses the
		// same 1-based month. baseTime is always taken from the intent, so the return-time button
		// still goes back to the caller's time.
		if (savedInstanceState == null) {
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
		landscape = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		
		// Japanese mode uses the XML layouts. English mode builds a RelativeLayout in code further
		// down, so the infoText and the up/down buttons exist only in Japanese mode.
		if (!englishMode) {
			// 言語モードが日本語の場合のみレイアウトを有効に
			if (dateChanged) {
				// タブレットの場合
				if (landscape) {
					// タブレットの縦向き
					setContentView(R.layout.moonmap_view_tablet_portrate);
				} else {
					// タブレットの横向き
					setContentView(R.layout.moonmap_view_tablet);
				}
			} else {
				if (landscape) {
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
		// These values are the full display size, and the drag speed depends on the shorter of the
		// two.
		bitmapWidth2 = disp.getWidth();
		bitmapHeight = disp.getHeight();
		
		// 表示言語に応じて、ラベルの文字列を設定する
		int s = englishMode?1:0;
		setTitle(labels[s][0]);
		
		// ズーム検出用の変数を初期化
		scaleDetector = new ScaleGestureDetector(this, scaleListener);
		
		// 各画面毎の初期化処理
		if (englishMode) {
			// 月面図を表示するImageView
			mapImage = new ImageView(this);
			// レイアウトの親
			RelativeLayout layout = new RelativeLayout(this);
			setContentView(layout);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(mapImage, params);
			
			probeButton = new ImageButton(this);
			probeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			probeButton.setAdjustViewBounds(true);
			probeButton.setBackgroundResource(R.drawable.color_stateful);
			probeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.refreshView(MoonMapView.this);
				}
			});
			layout.addView(probeButton);
		} else {
			// レイアウト上の各ビューを取得し、ボタンクリック時の処理を設定する
			mapImage = (ImageView)findViewById(R.id.imageView1);
			infoImage = (ImageView)findViewById(R.id.imageViewInfo);
			infoText = (TextView)findViewById(R.id.textViewInfo);
			infoText.setTextColor(Color.WHITE);
			if (dateChanged) {
				infoText.setTextSize(20);
			} else {
				infoText.setTextSize(12);
			}
			leftButton = (ImageButton)findViewById(R.id.imageButtonUp);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.applyScrollEnabled(MoonMapView.this, true);
				}
			});
			downButton = (ImageButton)findViewById(R.id.imageButtonDown);
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.applyScrollEnabled(MoonMapView.this, false);
				}
			});
			probeButton = (ImageButton)findViewById(R.id.imageButtonProbe);
			probeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoonMapView.refreshView(MoonMapView.this);
				}
			});
		}
		mapImage.setScaleType(ImageView.ScaleType.CENTER);
		/** 移動用メモリーをクリア */
		dragOffset = 0;

		/** 月のデータを生成する */
		mapData = new Ephemeris();
		/** 月を表示するクラスを生成する */
		mapView = new MoonModel();

		/** 月の地点毎の説明文をセットする */
		for (int i = 0; i < features.length; i++) {
			// features and moonFeatures must have matching order and length. Column 1 of
			// moonFeatures supplies each description.
			this.features[i].description = moonFeatures[i][1];
		}
	}
	
	/**
	 * メニューの表示を行う
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		primaryMenuItem = menu.add("Action Button Return Time Icon");
		primaryMenuItem.setIcon(R.drawable.watch_256);
		primaryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The zoom item is added only when dateChanged is false. On the other devices
		// resetMenuItem stays null and never matches.
		if (!dateChanged) {
			resetMenuItem = menu.add("Action Button Zoom Icon");
			resetMenuItem.setIcon(R.drawable.expand_150);
			resetMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returning to the base time also clears the drag step, so the next drag compares against
		// a fresh state.
		if (item == primaryMenuItem){
			dragOffset = 0;
			currentTime = (Calendar)baseTime.clone();
			refreshMap(currentTime);
			updateCroppedView();
		} else if (item == resetMenuItem){
			// Toggles zoom. The up/down buttons are hidden while zoomed, and only in Japanese
			// mode, where they exist.
			active = !active;
			if (active) {
				resetMenuItem.setIcon(R.drawable.reduce_150);
				if (!englishMode) {
					leftButton.setVisibility(View.INVISIBLE);
					downButton.setVisibility(View.INVISIBLE);
				}
			} else {
				resetMenuItem.setIcon(R.drawable.expand_150);
				if (!englishMode) {
					leftButton.setVisibility(View.VISIBLE);					
					downButton.setVisibility(View.VISIBLE);
				}
			}
			dragOffset = 0;
			refreshMap(currentTime);
			updateCroppedView();
		} else if (item.getItemId() == android.R.id.home) {
			finish();			
		}
		return true;
	}
	
	/**
	 *　表示中の日時の保存処理
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		int year = currentTime.get(Calendar.YEAR);
		// Stored 1-based to match the intent keys, so onCreate can apply the same month-1.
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
		// scaleStep tracks the touch gesture: 0 idle, 1 after ACTION_DOWN, 2 skips all drag and
		// tap handling here. The scale detector still receives every event below, whatever the
		// state.
		if (scaleStep != 2) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 終わり
				lastY = lastSavedOffset;
				scaleStep = 0;
				// selectedDate is set on ACTION_DOWN. A release under 500 ms counts as a tap that
				// selects a feature, and this works only in Japanese mode, where infoText exists.
				long diff = Calendar.getInstance().getTimeInMillis() - selectedDate.getTimeInMillis();
				if (!englishMode && diff < 500) {
					// 短いタップの場合は、タップ位置に最も近い地形を選択する
					PointF touched;
					if (active) {
						// 拡大表示中の場合は、表示範囲のずれを加味する
						if (!landscape) {
							//　横向きの場合
							touched = new PointF(
									drawWidth * ((float)mapStep / (float)mapImage.getWidth()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getWidth()) + visibleRect.top);
						} else {
							//　縦向きの場合
							touched = new PointF(
									drawWidth * ((float)mapStep / (float)mapImage.getHeight()) + visibleRect.left, 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getHeight()));
						}
					} else {
						// 通常の場合は、画像の大きさから換算
						if (landscape) {
							// Both coordinates share one factor, so the image is taken to be
							// square with side mapStep. bottomInset removes the offset between the
							// content top and the visible frame top.
							touched = new PointF(
									drawWidth * ((float)mapStep / (float)mapImage.getWidth()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getWidth()));
						} else {
							touched = new PointF(
									drawWidth * ((float)mapStep / (float)mapImage.getHeight()), 
									(dragY - bottomInset) * ((float)mapStep / (float)mapImage.getHeight()));
						}
					}
					selectNearestFeature(touched.x, touched.y);
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 押された時の座標を保持する
				offsetX = (int)event.getX();
				drawWidth = (int)event.getX();
				dragY = dragOriginY = (int)event.getY();
				/* ドラッグ開始位置を保存 */
				dragStartTime = (Calendar)currentTime.clone();
				selectedDate = Calendar.getInstance();
				scaleStep = 1;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && scaleStep == 1) {
				event.getX();
				event.getY();
				// 現在の座標を取得する
				offsetX = (int)event.getX();
				dragOriginY = (int)event.getY();
				// 画面の短い方のピクセル幅を取得する
				float minimum = bitmapWidth2<bitmapHeight?bitmapWidth2:bitmapHeight;
				// 横方向の移動量を時間のステップ数に換算する
				int time = (int)((drawWidth - offsetX) / minimum * 14 * 8 * 3) / 3;
				// ステップが変わった時のみ再描画する
				int speed = time * 3;
				// speed is only compared with dragOffset, so the moon is redrawn only when the
				// step count changes and not on every move event.
				if (speed != dragOffset) {
					// The time is always recomputed from the time at touch-down, so steps never
					// accumulate across move events.
					currentTime = (Calendar)dragStartTime.clone();
					currentTime.add(Calendar.MINUTE, time * 180);
					refreshMap(currentTime);
					dragOffset = speed;
				}
				if (!dateChanged && active) {
					updateCroppedView();
				}
			}
		}
		scaleDetector.onTouchEvent(event);
	    // Returns false after feeding the scale detector, and the gesture state is still updated
	    // above.
	    return false;
	}
	
	/**
	 *　ウィンドウにフォーカスが合った時の処理
	 *　画面情報を取得し、表示を更新する
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Rect visibleRect = new Rect();
			Window window = getWindow();
			// 現在の「画面領域」（原点が画面上端）を取得
			window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
			int statusBarHeight = visibleRect.top;
			// 描画エリアの上端
			int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			// This is the gap between the content area top and the visible frame top. It is
			// subtracted from touch y to get image coordinates, and in English mode it also sets
			// the button size.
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

		// Only labels within 200 px on both axes are considered, and any Euclidean distance found
		// there is under 1000, so the first candidate always wins the first comparison.
		double nearest = 1000;
		int selectedFeature = -1;
		// 指定された座標から一定の距離にあるものを探し出す
		for (int i = 0; i < labelPoints.size(); i++) {
			PointF P = (PointF)labelPoints.get(i);
			// Features with an empty description are never selectable. featureIndexes[i] maps
			// label i to its entry in features, so the two lists must stay the same length and
			// order.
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
					selectedFeature = this.featureIndexes[i];
				}
			}
		}
		// If nothing lies within range, the previous text and selectedPoint are left as they were.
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
		mapData.setTimeAndLocation(displayTime, siderealTime, latitude);

		/* 月の見え方を計算する */
		mapView.setObserver(mapData, displayTime, siderealTime, latitude, longitude, timeZone);

		// 画像リソースを読み込む
		final Bitmap orgImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_1024);
		// These two decoded bitmaps are discarded. Only img_moon_1024 is used to draw the moon.
		BitmapFactory.decodeResource(getResources(), R.drawable.img_moon_sip);
		BitmapFactory.decodeResource(getResources(), R.drawable.earth50_85);
		// 月の状態を更新する
		mapView.updateMoonState(time, true);
		// 月面画像を作成する
		mapBitmap = drawLabels(makeCircularBitmap(orgImage, time));

		mapImage.setImageBitmap(mapBitmap);
		// 日付の表示
		DateFormat df = new SimpleDateFormat(englishMode?
				"MMM.dd.yyyy  HH:mm":
				"yyyy/MM/dd HH:mm", Locale.ENGLISH);
		int s = englishMode?1:0;
		// In portrait on a phone the title shows only the date, to fit the narrow bar.
		if (!dateChanged && landscape) {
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
		// labelPoints must not be empty here. get(0) throws when no labels have been drawn yet.
		PointF neighbor = (PointF)labelPoints.get(0);
		int selectedFeature = -1;
		int nearest = 10000;
		/* リストを順番に調べ、現在位置より指定方向にある最も近いものを探す */
		for (int i = 0; i < labelPoints.size(); i++) {
			PointF P = (PointF)labelPoints.get(i);
			if (this.features[this.featureIndexes[i]].description.equals("")) {
				continue;
			}
			// Only the vertical distance counts, with y growing downward, so backward picks the
			// nearest label above. Labels at exactly the same y are skipped in both directions.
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
		animating = !animating;
		if (animating) {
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
	
	/**
	 * 月のフィーチャーを表すクラス
	 */
	public class LunarFeature {
		/** 地形の名前 */
		public String[] names = new String[3];
		/** 地形の解説文 */
		public String description;
		public double elevation;
		public double azimuth;
		public double altitude;
		public double azimuth2;
		/** 3番目の名前を数値化した年（4文字未満なら0） */
		public int year;

		/**
		 * 4つの数値と3つの名前を設定する
		 * @param year 4文字以上なら年として数値化する文字列
		 */
		public LunarFeature(double elevation, double azimuth, double altitude, double azimuth2, String name1, String name2, String year) {
			this.elevation = elevation;
			this.azimuth = azimuth;
			this.altitude = altitude;
			this.azimuth2 = azimuth2;
			this.names[0] = name1;
			this.names[1] = name2;
			this.names[2] = year;
			// A third name of four or more characters must be numeric, or parseInt throws
			// NumberFormatException. Shorter strings give 0, and a null string throws.
			if (year.length() >= 4) {
				this.year = Integer.parseInt(year);				
			} else {
				this.year = 0;				
			}
		}
	};

}
