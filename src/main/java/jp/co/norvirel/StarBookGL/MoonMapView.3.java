package jp.co.norvirel.StarBookGL;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MenuItem;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Calendar;

public class MoonMapView extends Activity {

	public Projector helper = new Projector();

	public int bitmapHeight = 320;
	public int bitmapWidth2 = 480;
	public int bitmapWidth;
	public float latitude = 0f;
	public float longitude = 0f;
	public float timeZone = 0f;
	public Boolean englishMode = false;
	public boolean landscape = false;
	public boolean active = false;
	public int mapStep;

	public Calendar currentTime;
	public Calendar baseTime;
	public boolean animating;
	public boolean dateChanged;
	public MoonModel mapView;
	public Ephemeris mapData;
	public ImageView mapImage;
	public Bitmap mapBitmap;
	public int scaleStep = 0;
	public ArrayList labelPoints = new ArrayList();
	public int[] featureIndexes;
	public Rect visibleRect = new Rect(0, 0, 1, 1);
	public Calendar dragStartTime;
	public int dragOriginY;
	public int bottomInset;
	public int[] edgeOffsets;
	public int bandWidth;
	public boolean mirrored;
	public MenuItem primaryMenuItem;
	public MenuItem resetMenuItem;
	public int lastSavedOffset;
	public int lastY;
	public int dragY;
	public int drawWidth;
	public int dragOffset;

	public class LunarFeature {
		public double elevation;
		public double azimuth;
		public double altitude;
		public double azimuth2;
		public int year;
		public String[] names = new String[3];
		public String description;

		public LunarFeature(double elevation, double azimuth, double altitude, double azimuth2, 
				String name1, String name2, String andoId) {
			this.elevation = elevation;
			this.azimuth = azimuth;
			this.altitude = altitude;
			this.azimuth2 = azimuth2;
			names[0] = name1;
			names[1] = name2;
			names[2] = andoId;
			// Ids of four or more characters are parsed as a year; shorter ids give year 0, which
			// never passes the year >= 1000 test used while animating.
			if (andoId.length() >= 4) {
				this.year = Integer.parseInt(andoId);
			} else {
				this.year = 0;
			}
		}
	}

	public final void updateCroppedView() {
		if (dateChanged == false && active == true) {
			int drawOffset;
			if (landscape) {
				int imageSize =         mapBitmap.getWidth();
				// The crop is centred on the middle of the soft edge band of strip 16, scaled from
				// label-bitmap pixels to image pixels. It is then clamped so the window of
				// bitmapWidth2 pixels stays inside the image.
				drawOffset = (int)((float)(edgeOffsets[16] + bandWidth/2) * imageSize / bitmapWidth) - bitmapWidth2/2;
				if (drawOffset < 0) {
					drawOffset = 0;
				}
				if (drawOffset > imageSize - bitmapWidth2) {
					drawOffset = imageSize - bitmapWidth2;
				}
				Bitmap bitmap =         Bitmap.createBitmap(mapBitmap, drawOffset, 0, 
					bitmapWidth2, imageSize, null, true);
				mapImage.setImageBitmap(bitmap);
				visibleRect = new Rect((int)drawOffset, 0, (int)bitmapWidth2, (int)imageSize);
			} else {
				int imageSize =             mapBitmap.getHeight();
				int CropHeight = bitmapHeight - bottomInset;

				// The offset is the saved position plus the current drag distance. When the offset
				// is clamped, lastY and dragY are reset so further dragging starts from the limit.
				lastSavedOffset = lastY + (dragY - dragOriginY);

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
					(int)cropWidth, (int)CropHeight);
			}
		}
	}

	public final Bitmap drawLabels(Bitmap sourceBitmap) {
		int width =     sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		bitmapWidth = width;

		// set up rotation matrix
		Projector.Rotation R1 = helper.rotationX(-mapView.observerVector.longitude);
		Projector.Rotation R2 = helper.rotationY(-mapView.observerVector.latitude);
		Projector.Rotation R3 = helper.rotationZ(mapView.eclipticLongitude - mapView.eclipticLatitude);
		Projector.Basis B = helper.toBasis(helper.multiply(R1, helper.multiply(R2, R3)));
		helper.setBasis(B);

		// set up the square output bitmap
		
		int CropHeight = bitmapHeight - bottomInset;
		// Normally the square side is the larger of the visible width and height. After a date
		// change, or while inactive, it is the smaller one, so the whole disc fits.
		mapStep = (bitmapWidth2 > CropHeight) ? bitmapWidth2 : CropHeight;
		if (dateChanged || !active)
			mapStep = (bitmapWidth2 < CropHeight) ? bitmapWidth2 : CropHeight;
		Bitmap newBitmap = Bitmap.createBitmap(mapStep, mapStep, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		// draw the unshaded image so we can get a buffered image to draw
		// labels and indicators on
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, width, height), 
				new Rect(0, 0, mapStep, mapStep), null);
		
		// set up things for drawing labels
		Paint paint = new Paint();
		float scaleFactor  = (float)mapStep/(float)width;
		paint.setTextSize(24 * scaleFactor);
		paint.setColor(Color.rgb(255, 0, 0));
		labelPoints.clear();

		// draw the features and labels
		featureIndexes = new int[features.length];
		int point = 0;

		// Index 0 is never drawn; the loop starts at 1. featureIndexes[point] records which
		// feature each entry in labelPoints came from, so the two stay in step.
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
				double lambdaTerm = Math.sin(lambda) * Math.cos(sinPhi);
				double W = 1- sinPhi*sinPhi - lambdaTerm*lambdaTerm;
				W = W > 0 ? Math.sqrt(W) : 0.0;
				Projector.PixelCoord center = 
						helper.project((float)sinPhi, (float)lambdaTerm, (float)W);
				float cosC_x = mapStep/2;
				float cosC_y = mapStep/2;
				float x = cosC_x - mapStep*(center.horizontal)/2.0f;
				float y = cosC_y - mapStep*(center.vertical)/2.0f;

				// check the vertical strip where the feature is
	
				int ostripOffset = (int)(y/scaleFactor) >> 5;
				int ostripEdge = (int)(edgeOffsets[ostripOffset] * scaleFactor);

				// While animating, every visible feature with a year of 1000 or more is marked,
				// whatever the strip. Otherwise a feature is marked only when x falls inside the
				// soft edge band of its strip.
				if (animating) {
					if (feature.year >= 1000) {
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setColor(Color.rgb(255, 0, 0));
						canvas.drawCircle(x, y, 3f, paint);
						labelPoints.add(new PointF(x, y));
						featureIndexes[point] = index;
						point++;
					}
				} else {
					if (ostripEdge <= x && ostripEdge+bandWidth >= x) {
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
			LunarFeature feature = features[featureIndexes[labelIndex]];
			PointF labelPoint = (PointF)labelPoints.get(labelIndex);
			float x = labelPoint.x;
			float y = labelPoint.y;

			Paint.FontMetrics metrics = paint.getFontMetrics();
			int textHeight = (int)(metrics.bottom - metrics.top);
			int stripOffset = (int)(y / scaleFactor) >> 5;
			int stripEdge = (int)(edgeOffsets[stripOffset] * scaleFactor);
			boolean shouldOldSide = false;
			boolean collocated = false;
			// A label goes on the other side when any other point sits within one text height
			// vertically on the side the label would face. This keeps neighbouring labels from
			// overlapping.
			for (int otroIndex=0; otroIndex < labelPoints.size(); otroIndex++) {
				PointF otherPoint = (PointF)labelPoints.get(otroIndex);
				float yDifference = Math.abs(otherPoint.y - y);
				if (labelIndex == otroIndex)
					continue;

				if (yDifference < textHeight) {
					if (mirrored) {
						if (x < otherPoint.x)
							shouldOldSide = true;
					} else {
						if (x > otherPoint.x)
							shouldOldSide = true;
					}
				}
			} // for (int otroIndex=0; otroIndex < labelPoints.size(); otroIndex++)

			// collocated is true when the point lies past the strip edge on the lit side. The
			// comparison flips when the image is mirrored.
			if (mirrored) {
				if (stripEdge > x)
					collocated = true;
			} else {
				if (stripEdge < x)
					collocated = true;
			}

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (animating) {
				if (collocated)
					paint.setColor(Color.rgb(0, 0, 255));
				else
					paint.setColor(Color.rgb(0, 255, 0));
			} else {
				if (shouldOldSide)
					paint.setColor(Color.rgb(0, 0, 255));
				else
					paint.setColor(Color.rgb(0, 255, 0));
			}
			int languageIndex = (englishMode == true) ? 1 : 0;
			int textWidth = (int)paint.measureText(feature.names[languageIndex]);
			int textX = (int)x;
			if (mirrored) {
				if (shouldOldSide)
					textX -= textWidth;
			} else {
				if (!shouldOldSide)
					textX -= textWidth;
			}
			// The label is clamped so it stays within the square mapStep bitmap. The right edge is
			// checked first, so a label wider than the map ends up at 0.
			if (textX + textWidth > mapStep)
				textX = mapStep - textWidth;
			if (textX < 0)
				textX = 0;
			// The baseline sits 7 pixels above the dot. If the text would rise past the top edge,
			// it drops to just below the dot instead.
			int textY = (int)y - 7;
			if (textY - textHeight < 0)
				textY = (int)y + textHeight/4;

			canvas.drawText(feature.names[languageIndex], textX, textY, paint);
			// Only labels that have a description are underlined, and never in English mode.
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
			java.lang.Math.toDegrees(mapView.eclipticLatitude);
		if (java.lang.Math.abs(moonLatitudeInDegrees) > 90) {
			srcBuffer = mapView.rotateAndScale(srcBuffer, 
				(float)(3 * java.lang.Math.PI), 1);
		}

		// set up the shaded image
		int width = srcBuffer.getWidth();
		// banner is one twelfth of the width. For width 480, banner is 40, and at an elongation of
		// 90° bandWidth is also 40.
		int banner = (width / 2) / 6;
		int offset;
	
		// width of the soft edge band
		bandWidth = (int)(banner*Math.abs(Math.sin(mapView.elongationAngle)));
		float radius = width / 2;
		
		// One slot per 32 rows, plus one for the last partial strip. Each slot keeps the offset of
		// the last row written into it.
		edgeOffsets = new int[(width >> 5) + 1];

		Bitmap bi = srcBuffer.copy(Bitmap.Config.ARGB_8888, true); 
		int DestWidth  = bi.getWidth(); 
		int DestHeight = bi.getHeight(); 
		Canvas drawCanvas = new Canvas(bi);
		Paint paint = new Paint(); 

		// calculate each edge offset and draw the shaded image
		for (int x = 0; x<width; x++) {
			// compute edge offset for horizontal line at x
			float ellipse = (x - (width / 2)) / radius;
			double chord = java.lang.Math.sqrt(1 - ellipse * ellipse);
			// The terminator column is the centre plus the half chord of that row times
			// cos(elongation), pulled back by bandWidth/6. Everything left of it is darkened at
			// alpha 128.
			offset = (int)((width / 2) + (int)(radius * chord) * 
					java.lang.Math.cos(mapView.elongationAngle) - (bandWidth / 6));
			edgeOffsets[x >> 5] = offset;
			paint.setColor(Color.argb(128, 0, 0, 0));
			drawCanvas.drawLine(0, x, offset, x, paint);
			// Alpha falls from 128 to 0 across the band in 4-pixel steps. With bandWidth 40, step
			// is 12.8 over 10 segments. Each segment is drawn before the colour is lowered, so the
			// first two segments share alpha 128.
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

		mapView.updateMoonState(timeObject, true);
		double tilt = mapView.moonGeocentric.longitude;

		bi = drawEdgeShading(srcBuffer);
		mirrored = false;
		moonLatitudeInDegrees = java.lang.Math.toDegrees(mapView.eclipticLatitude);
		// A rotation of 3π is the same as a half turn. The edge offsets are mirrored to match,
		// measured as width - offset - bandWidth, so each band still starts at its left edge.
		if (java.lang.Math.abs(moonLatitudeInDegrees) > 90) {
			bi = mapView.rotateAndScale(bi, 
				(float)(3 * java.lang.Math.PI), 1);
			for (x=0; x<edgeOffsets.length; x++) 
				edgeOffsets[x] = srcBuffer.getWidth() - edgeOffsets[x] - bandWidth;
			mirrored = true;
		}

		width = bi.getWidth();
		Bitmap circleBuffer = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(circleBuffer);
		Paint paint = new Paint();

		paint.setColor(Color.rgb(0, 0, 0));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2.0f);
		// The filled circle is the mask; its radius is 2 pixels short of half the width.
		drawCanvas.drawCircle((float)(width / 2), (float)(width / 2), (float)(width / 2 - 2), paint);
		// keep only the part of the shaded image that lies inside the circle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawCanvas.drawBitmap(bi, (float)0, (float)0, paint);
		// bi is recycled here, so it must not be used after this call; only circleBuffer is
		// returned.
		bi.recycle();

		return circleBuffer;
	}

}
