package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;

public class MoonMapView extends Activity
{
	// インスタンスデータ
	public Projector helper = new Projector();
	public float latitude = 0.0f, longitude = 0.0f, timeZone = 0.0f;
	public int offsetX;
	public int drawWidth;
	public int bottomInset;
	public int bitmapWidth = 480;
	public int bitmapHeight = 320;
	public int[] edgeOffsets;
	public int mapStep;
	public int bandWidth;
	public Calendar baseTime;
	public Calendar currentTime;
	public int dragOffset;
	public MoonModel mapView;
	public ImageView mapImage;
	public ImageButton leftButton;
	public ImageButton probeButton;
	public ImageButton downButton;
	public TextView infoText;
	public ImageView infoImage;
	public int[] featureIndexes;
	public Ephemeris mapData;
	public MenuItem primaryMenuItem;
	public MenuItem resetMenuItem;
	public int lastSavedOffset;
	public Bitmap mapBitmap;
	public Boolean englishMode = false;
	public int lastY;
	public boolean dateChanged;
	public boolean landscape = false;
	public boolean active = false;
	public boolean mirrored;
	public ScaleGestureDetector scaleDetector = null;
	public int scaleStep = 0;
	public boolean animating;
	public ArrayList labelPoints = new ArrayList<>();
	public PointF touchPoint = new PointF(0, 0);
	public Rect visibleRect = new Rect(0, 0, 1, 1);
	public Calendar selectedDate;
	public int dragY;
	public int dragOriginY;
	public int dragStartY;
	public Calendar dragStartTime;

	public class LunarFeature
	{
		public LunarFeature(double elevation, double azimuth, double direction, double angle, String nameEN, String nameJP, String year)
		{
			this.elevation = elevation;
			this.azimuth = azimuth;
			// The direction argument is stored in altitude and angle in azimuth2, so the field
			// names do not match the parameter names.
			this.altitude = direction;
			this.azimuth2 = angle;
			names[0] = nameEN;				// 英語名称
			names[1] = nameJP;				// 日本語名称
			names[2] = year;				// 下段表記
			// Any lower label shorter than 4 characters, including an empty one, gives year 0 and
			// is never parsed; a longer one must be all digits or parseInt throws.
			if (names[2].length() < 4)
			{
				this.year = 0;
			}
			else
			{
				this.year = Integer.parseInt(names[2]);
			}
		}
		public String label;
		public double elevation;
		public double azimuth;
		public double altitude;
		public double azimuth2;
		public String[] names = new String[3];		// EN名称、JP名称、下段表記
		public int year;					// 下段表記の数値版
	}

	// 透かしラベルの内容
	public String[][] labels =
	{
		new String[] {"月面地図", "影は指で動かすことが出来ます。"},
		new String[] {"Moon Map", "Shadows can be moved with fingers."}
	};

	// Scaling detector definition
	public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// While locked, pinching changes nothing, but the call still goes on to the base
			// listener.
			if (MoonMapView.isLocked(MoonMapView.this) == false)
			{
				if (MoonMapView.isActive(MoonMapView.this) == false)
				{
					// Zooms in only when the pinch grows by more than 0.5%, so small jitter in a
					// steady two-finger hold does not toggle the view.
					if (detector.getScaleFactor() > 1.005)
					{
						MoonMapView.setActive(MoonMapView.this, true);
						MoonMapView.getSecondaryMenuItem(MoonMapView.this).setIcon(R.drawable.reduce_150);
						// The drag offset is cleared before the time is set and the crop redrawn,
						// so the new view starts with no leftover shadow drag.
						MoonMapView.setDragOffset(MoonMapView.this, 0);
						MoonMapView view = MoonMapView.this;
						MoonMapView.setTime(view, MoonMapView.getDisplayTime(view));
						MoonMapView.updateCroppedView(MoonMapView.this);
					}
				}
				else
				{
					// Zooms out only below 0.995; the dead band between 0.995 and 1.005 stops the
					// state from flipping back and forth during one gesture.
					if (detector.getScaleFactor() < 0.995)
					{
						MoonMapView.setActive(MoonMapView.this, false);
						MoonMapView.getSecondaryMenuItem(MoonMapView.this).setIcon(R.drawable.expand_150);
						MoonMapView.setDragOffset(MoonMapView.this, 0);
						MoonMapView view = MoonMapView.this;
						MoonMapView.setTime(view, MoonMapView.getDisplayTime(view));
						MoonMapView.updateCroppedView(MoonMapView.this);
					}
				}
			}
			return super.onScale(detector);
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Index 2 is set for the whole pinch and set back to 0 when it ends.
			MoonMapView.setSelectedIndex(MoonMapView.this, 2);
			return super.onScaleBegin(detector);
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			super.onScaleEnd(detector);
			MoonMapView.setSelectedIndex(MoonMapView.this, 0);
		}
	};

}
