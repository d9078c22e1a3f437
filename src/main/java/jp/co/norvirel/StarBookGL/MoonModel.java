/*
 * Computes the moon's horizon position, phase orientation, overlap with a shadow disc, rise/set
 * and contact times for one observer, and renders shaded, disc-clipped moon bitmaps.
 * updatePosition feeds a UTC calendar to the Ephemeris. updateMoonState then rebuilds the horizon
 * rotation and fills shared fields (angles, radii, parallaxFactor, moonProjection) that the
 * search, info and rendering methods read afterwards. setObserver must supply the ephemeris, and
 * setImages the bitmaps, before any of these run. The position methods overwrite rotationMatrix
 * and ephemeris state, so fields describe the last date evaluated; searchEclipse and computeTrack
 * re-evaluate their start date before returning.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.util.Calendar;

import jp.co.norvirel.StarBookGL.Ephemeris.Planet;
import jp.co.norvirel.StarBookGL.Projector.Basis;
import jp.co.norvirel.StarBookGL.Projector.BodyState;
import jp.co.norvirel.StarBookGL.Projector.Frame;
import jp.co.norvirel.StarBookGL.Projector.MutablePoint;
import jp.co.norvirel.StarBookGL.Projector.Point3f;
import jp.co.norvirel.StarBookGL.Projector.Vector3;

public class MoonModel {
	public final boolean enabled=true;

	/**
	 * Initializes referenceDate from Calendar.getInstance() and then sets only year, month and
	 * day, so its time-of-day fields stay those of the moment of construction.
	 */
	public MoonModel() {

		referenceDate= Calendar.getInstance();
		referenceDate.set(1092, Calendar.FEBRUARY, 18);
		}

	/**
	 * Null until setObserver runs; updatePosition dereferences it, so any position or rendering
	 * call before then throws a NullPointerException.
	 */
	public Ephemeris ephemeris =null;
	public long timeMillis;
	public double localSiderealTime;
	/**
	 * Observer defaults. Latitude and longitude are in degrees (latitude goes through
	 * Math.toRadians), and timeZoneHours is hours (isVisible multiplies it by 60 to get minutes).
	 */
	public double latitude=35.7;
	public double longitude=139.7;
	public double timeZoneHours=9.0;
	/**
	 * Stores the observer state as given; timeMillis and localSiderealTime are recomputed by the
	 * next updatePosition call.
	 */
	public void setObserver(Ephemeris ephemeris,long timeMillis, double localSiderealTime, double latitude, double longitude, double timeZone) {
		this.ephemeris =ephemeris;
		this.timeMillis =timeMillis;
		this.localSiderealTime =localSiderealTime;
		this.latitude =latitude;
		this.longitude =longitude;
		this.timeZoneHours =timeZone;
	}
	/**
	 * Converts the calendar to the view's millisecond time and a sidereal angle for this
	 * longitude. It sets the precession frame from 2000.0 to a fractional year, then recomputes
	 * every ephemeris body. MONTH is zero-based, so MONTH 2 with DAY_OF_MONTH 15 adds 2/12 +
	 * 15/365 ≈ 0.208 to the year.
	 */
	public void updatePosition(Calendar dateUtc) {
		timeMillis = StarChartGLSurfaceView.toJulianMillis(dateUtc, timeZoneHours);
		localSiderealTime = StarChartGLSurfaceView.toSiderealAngle(timeMillis, this.longitude);
		ephemeris.epochFrame=projector.precessionFrame(2000.0,dateUtc.get(Calendar.YEAR)+dateUtc.get(Calendar.MONTH)/12.0+dateUtc.get(Calendar.DAY_OF_MONTH)/365.0);
		ephemeris.setTimeAndLocation(timeMillis,localSiderealTime,latitude);
		ephemeris.computeAll();
	}
	/**
	 * Shared by every method here; each position method stores its newest horizon frame in
	 * rotationMatrix.
	 */
	public Projector projector=new Projector();
	/**
	 * Rebuilt by projectBody, computeRiseSetTimes, isVisible, moonPosition and updateMoonState;
	 * projectToScreen uses whichever was built last.
	 */
	public Frame rotationMatrix;
	public MutablePoint moonProjection;
	//projection at the smallest separation found by searchEclipse
	public MutablePoint greatestProjection;
	public BodyState moonEquatorial;
	public BodyState moonHorizontal;
	/**
	 * Shadow image scaled to the shadow radius. renderMoon copies part of it over the moon when
	 * the rotated path is used.
	 */
	public Bitmap scaledBitmap = null;
	/**
	 * Translucent disc the size of sourceBitmap, drawn over the moon when renderMoon is asked for
	 * the disc.
	 */
	public Bitmap discBitmap = null;
	public Bitmap sourceBitmap = null;
	public Bitmap phaseBitmap = null;	//shaded bitmap

	/**
	 * Must run before any rendering, since renderMoon, shadeTerminator and prepareRendering read
	 * sourceBitmap and discBitmap. The shadow image is first scaled to half the source width, and
	 * observerVector gets a unit value until updateMoonState replaces it.
	 */
	public void setImages(Bitmap baseImage,Bitmap baseImagePaint) {
		sourceBitmap=baseImage;
		discBitmap=createDiscMask(baseImage);
		scaledBitmap = scaleBitmap( baseImagePaint,sourceBitmap.getWidth() / 2);
		observerVector = projector.fromSpherical(1.0, 0.0, 0.0);
	}
	/**
	 * Recycles the current scaledBitmap before building the new one, so callers must store the
	 * result back into scaledBitmap. The output width is about 2.1 × rad: for rad 100 and a
	 * 400-pixel source, scale is 0.525 and the result is 210 pixels wide.
	 */
	public final Bitmap scaleBitmap(	Bitmap	bitmap, int rad) {
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
		}
		int biWidth = bitmap.getWidth();
		int biHeight = bitmap.getHeight();
		float scale=rad*2.1f/biWidth;
		Bitmap bitmapScaled = Bitmap.createBitmap(
				(int)(biWidth * scale)
				, (int)(biHeight * (scale))
				, Bitmap.Config.ARGB_8888
		);
		Canvas myCanvas = new Canvas(bitmapScaled);		//塗るべきBitmapを設定。
		Paint paint = new Paint();

		Matrix mtx = new Matrix();
		mtx.postScale(scale, scale);
		myCanvas.drawBitmap(bitmap, mtx, paint);

		return bitmapScaled;
	}
	/**
	 * Fills a circle of radius width/2 + 1 in dark red with alpha 220. The extra pixel and the
	 * 2-pixel stroke cover the moon's rim completely.
	 */
	public Bitmap createDiscMask(Bitmap src) {
		int width =src.getWidth();
		int height =src.getHeight();
		Bitmap result =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas =new Canvas(result);
		Paint paint =new Paint();
		paint.setColor(Color.argb(220, 40, 0, 0));
		paint.setStyle(
				Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2.0f);
		canvas.drawCircle(width / 2, height / 2, (width / 2) + 1, paint);
		return result;
	}

	//-----------------------------------------------
	public class MoonInfo {
		public Calendar date;
		public double eclipticLongitude;
		public double eclipticLatitude;
		public double bodyAngle;
		public double phaseAngle;
		public double elongationAngle;
		public float angularRadius;
		public float parallaxRadius;
		public float parallaxFactor;
		public float distance;
	}
	/**
	 * Written by updateMoonState on each call and read by rendering, eclipse search and moonAge;
	 * all angles are in radians.
	 */
	public double bodyAngle,phaseAngle;
	public double eclipticLatitude,eclipticLongitude,elongationAngle,altitudeAngle;
	public float moonAngularRadius;
	public float parallaxRadius,parallaxFactor;
	/**
	 * Set by renderMoonPhase when it turned the shaded image because |eclipticLatitude| exceeded
	 * 90°.
	 */
	public boolean flipped;
	public Basis moonLocalCoord;

	/**
	 * Returns the horizon projection of ephemeris.bodies[bodyIndex] at the given date; its
	 * latitude is the altitude that searchCrossing compares with its threshold. The frame composes
	 * a rotation by the sidereal angle, one by the colatitude (π/2 minus latitude in radians) and
	 * a half turn about Z; the same sequence recurs in several methods.
	 */
	public final MutablePoint projectBody(Calendar dateUtc,int bodyIndex) {
		updatePosition(dateUtc);
		//RotationMatrixConstruction
		Frame f1= projector.rotateZ(Math.PI);
		Frame f2= projector.rotateX(Math.PI/2-Math.toRadians(latitude));
		Frame f3= projector.rotateZ(localSiderealTime);
		Frame f4=projector.compose( f3,projector.identityFrame);
		Frame f5=projector.compose(f2,f4);
		rotationMatrix=projector.compose( f1,f5);

		BodyState moon=ephemeris.bodies[bodyIndex];
		//月座標を射影
		Vector3 equatorialVector= projector.toVector(moon);
		Vector3 horizontalVector= projector.transform(rotationMatrix, equatorialVector);
		MutablePoint plr=projector.toScreen(projector.toSpherical(horizontalVector));
		return plr;
	}
	/**
	 * Event slots filled by searchEclipse: 0 first contact, 1 full immersion, 2 smallest
	 * separation, 3 end of immersion, 4 last contact, 5 horizon crossing.
	 */
	public Calendar[] eventDates=new Calendar[6];
	public Calendar referenceDate;
	public boolean hasEvent=false,useRotatedRender=false;
	public boolean moonAboveHorizon=false;
	/**
	 * Track sampling: trackPoints holds 23 entries, one lead-in point, trackSamples + 1 = 21
	 * points from first to last contact, and one trailing point.
	 */
	public final int trackSamples=20;
	public MutablePoint[] trackPoints=new MutablePoint[23];

	/**
	 * Steps minute by minute from the given date and records the contact times
	 * of the moon with the shadow disc; returns whether the moon was above the
	 * horizon at the first or last contact.
	 */
	public final boolean searchEclipse(Calendar dateUtc) {
		// Clears results of an earlier search so slots not reached this time stay null.
		for(int i=0;i<eventDates.length;i++)
			eventDates[i]=null;
		greatestProjection=null;
		hasEvent=false;
		Calendar previous=(Calendar)dateUtc.clone();
		float previousFactor=0;
		int stage=0;
		boolean visible=false;
		boolean wasAbove=false;
		// Scans at most 270 one-minute steps and stops early once last contact (stage 5) is found.
		for(int minute=0;minute<270;minute++){
			Calendar date=(Calendar)dateUtc.clone();
			date.add(Calendar.MINUTE, minute);
			updateMoonState(date,true);
			// Stage 0 waits until the separation (parallaxFactor) drops to the sum of the moon and
			// shadow radii, which is first contact.
			if(stage==0){
				float factor=parallaxFactor;
				if(factor<=moonAngularRadius+parallaxRadius){
					eventDates[0]=date;
					wasAbove=moonAboveHorizon;
					stage=1;
					if(wasAbove)
						visible=true;
					previousFactor=factor;
				}
			}else if(stage<=2){
				if(stage==1&&parallaxFactor<=parallaxRadius-moonAngularRadius){
					eventDates[1]=date;
					stage=2;
				}
				float factor=parallaxFactor;
				if(factor>previousFactor){
					eventDates[2]=previous;
					greatestProjection=moonProjection;
					// With immersion the search expects its end (stage 3); for a partial event it
					// goes straight to waiting for last contact (stage 4).
					stage=eventDates[1]!=null?3:4;
				}
				previous=(Calendar)date.clone();
				previousFactor=factor;
			}else{
				if(stage==3&&parallaxFactor>=parallaxRadius-moonAngularRadius){
					Calendar before=(Calendar)date.clone();
					before.add(Calendar.MINUTE, -1);
					// Uses the minute before detection unless that would fall before the smallest
					// separation. With smallest separation at minute 40 and detection at 41,
					// minute 40 is kept.
					eventDates[3]=before.compareTo(eventDates[2])<0?date:before;
					stage=4;
				}
				if(parallaxFactor>=moonAngularRadius+parallaxRadius){
					Calendar before=(Calendar)date.clone();
					before.add(Calendar.MINUTE, -1);
					// Compares against the latest contact actually recorded: slot 3 after an
					// immersion, otherwise slot 2.
					int reference=eventDates[3]!=null?3:2;
					eventDates[4]=before.compareTo(eventDates[reference])<0?date:before;
					if(moonAboveHorizon)
						visible=true;
					stage=5;
				}
			}
			// Slot 5 records the latest minute the moon crossed the horizon during the event.
			if(stage>=1){
				boolean above=moonAboveHorizon;
				if(wasAbove!=above){
					eventDates[5]=date;
					wasAbove=above;
				}
			}
			if(stage>=5)
				break;
		}
		// Re-evaluates the start date so the shared fields describe dateUtc again after the scan.
		updateMoonState(dateUtc,true);
		return visible;
	}

	/**
	 * Bisects minutes after dateUtc to find where the body's projected altitude crosses a small
	 * negative threshold, upward when findAscent is true. The threshold is larger in magnitude for
	 * the sun. Only the moon gets the coarse two-hour pre-scan.
	 */
	public CrossingResult searchCrossing(Calendar dateUtc, int startMinute, boolean findAscent,int bodyIndex) {
		CrossingResult m=new CrossingResult();
		// Upper bound of 1441 minutes lets the bisection reach the end of the day; for body 1 it
		// is cut to the first two-hourly sample after startMinute on the side the crossing
		// leads to, so the range holds a single crossing.
		int endMinute=1440+1;
		Calendar date=dateUtc;
		float thres=bodyIndex==Planet.SUN.index?-0.014845f:-0.01022f;
		if(bodyIndex==Planet.MOON.index) {
			date=(Calendar) dateUtc.clone();
			date.add(Calendar.MINUTE, startMinute);
			// Stops at the first two-hour sample on the far side of the threshold; if none is
			// found, endMinute stays 1441.
			for(int step=startMinute+60*2;step<1440+1&&endMinute==1440+1;step+=60*2) {
				date.add(Calendar.MINUTE, 60 * 2);
				StarChartGLSurfaceView.logMoonTime(date,"+2h");
				MutablePoint point=projectBody(date,bodyIndex);
				if(findAscent&&point.latitude>=thres)
					endMinute=step;
				if(!findAscent&&point.latitude<thres)
					endMinute=step;
				Log.d("Moon", "point.latitude: "+point.latitude+"  endMinute:"+endMinute);
			}
		}
		MutablePoint plr=null;
		// Invariant: for an ascent, startMinute is below the threshold and endMinute at or above
		// it (reversed for a descent). Starting with 0 and 1441, the first midpoint is minute 720.
		while(Math.abs(endMinute-startMinute)>1){
			int minute=(endMinute-startMinute)/2+startMinute;
			date=(Calendar)dateUtc.clone();
			date.add(Calendar.MINUTE, minute);
			plr=projectBody(date,bodyIndex);
			if(findAscent&&bodyIndex==Planet.MOON.index)
				StarChartGLSurfaceView.logMoonTime(date,"出 "+plr.latitude);
			if(!findAscent&&bodyIndex==Planet.MOON.index)
				StarChartGLSurfaceView.logMoonTime(date,"入 "+plr.latitude);
			if(plr.latitude<thres) {
				if (findAscent)
					startMinute=minute;
				else
					endMinute=minute;
			}else{
				if (findAscent)
					endMinute=minute;
				else
					startMinute=minute;
			}
		}

		// point and time come from the last midpoint evaluated, which may be either bound; minute
		// is the lower bound. point stays null if the range already spans one minute or less.
		m.point=plr;
		m.time=date;
		m.minute=startMinute;
		return m;
	}

	/**
	 * Bisects minutes 0–1439 after the given date for the minimum of elongationAngle. At each
	 * midpoint it compares the value with one 30 seconds later and keeps the half where the angle
	 * is still decreasing. The result is in hours: minuteMin 735 gives 12.25.
	 */
	public float findLunarTime(Calendar noon) {
		int minuteMax=1439,minuteMin=0;
		while(Math.abs(minuteMax-minuteMin)>1){
			int dt=(minuteMax-minuteMin) / 2;
			int minute=minuteMin+dt;
			Calendar date=(Calendar)noon.clone();
			date.add(Calendar.MINUTE, minute);
			updateMoonState(date,true);
			double elon0=elongationAngle;
			date.add(Calendar.SECOND, 30);
			updateMoonState(date,true);
			if(elon0>elongationAngle)
				minuteMin=minute;
			else
				minuteMax=minute;
		}
		return (float) minuteMin/60;
	}

	/**
	 * Finds the day's rise and set from local midnight built from dateUtc's fields. If the body is
	 * below the horizon at midnight, the rise is searched first and the set from two minutes after
	 * it; otherwise the order is reversed.
	 */
	public RiseSetTimes computeRiseSetTimes(Calendar dateUtc ,int bodyIndex) {
		RiseSetTimes m = new RiseSetTimes();
		CrossingResult[] c = new CrossingResult[2];
		Calendar startLocalTime =(Calendar) dateUtc.clone();
		startLocalTime.set(startLocalTime.get(Calendar.YEAR),
				startLocalTime.get(Calendar.MONTH),
				startLocalTime.get(Calendar.DATE),
				0,
				0,
				0 );//0h0m0s

		if(bodyIndex==Planet.MOON.index)
		StarChartGLSurfaceView.logMoonTime(startLocalTime,"開始日時");
		updatePosition(startLocalTime);
		//RotationMatrixConstruction
		Frame f1= projector.rotateZ(Math.PI);
		Frame f2= projector.rotateX(Math.PI/2-Math.toRadians(latitude));
		Frame f3= projector.rotateZ(localSiderealTime);
		Frame f4=projector.compose( f3,projector.identityFrame);
		Frame f5=projector.compose(f2,f4);
		rotationMatrix=projector.compose( f1,f5);
		BodyState moon=ephemeris.bodies[bodyIndex];
		//月座標を射影
		Vector3 equatorialVector= projector.toVector(moon);
		Vector3 horizontalVector= projector.transform(rotationMatrix, equatorialVector);
		MutablePoint plr=projector.toScreen( projector.toSpherical(horizontalVector));
		if(plr.latitude<0){
			//出
			if (bodyIndex == Planet.MOON.index)
				StarChartGLSurfaceView.logMoonTime(startLocalTime,"Rise:" + plr.latitude);
			c[0] = searchCrossing(startLocalTime, 0, true,bodyIndex);
			// Starting two minutes past the first crossing keeps the second bisection from
			// settling on that same crossing.
			c[1] = searchCrossing(startLocalTime, c[0].minute + 2, false,bodyIndex);
		}else{
			//入
			if (bodyIndex == Planet.MOON.index)
				StarChartGLSurfaceView.logMoonTime(startLocalTime,"Set:" + plr.latitude);
			c[1] = searchCrossing(startLocalTime, 0, false,bodyIndex);
			c[0] = searchCrossing(startLocalTime, c[1].minute + 2, true,bodyIndex);
		}
		// A lower bound still at 0 or pushed to 1440 means the altitude never crossed the
		// threshold within the day, so that time is reported as null.
		if (c[0].minute > 0 && c[0].minute < 1440) {
			m.riseTime = c[0].time;
			m.riseAzimuth = (float) Math.toDegrees(c[0].point.longitude);
		}else{
			m.riseTime=null;
		}
		if(c[1].minute>0&&c[1].minute<1440){
			m.setTime = c[1].time;
			m.setAzimuth = (float) Math.toDegrees(c[1].point.longitude);
		}else{
			m.setTime=null;
		}
		return m;
	}
	public class RiseSetTimes {
		public Calendar riseTime;
		public Calendar setTime;
		public float riseAzimuth;
		public float setAzimuth;
	}
	public class CrossingResult {
		public MutablePoint point;
		public Calendar time;
		public int minute;
	}
	/**
	 * Renders the moon for the date in one of two ways. The rotated path draws sourceBitmap
	 * rotated and overlays the part of scaledBitmap that covers the disc. The other path draws
	 * phaseBitmap, or sourceBitmap when phaseBitmap is null. Either way it adds the optional disc,
	 * clips to a circle and scales.
	 */
	public Bitmap renderMoon(Calendar dateUtc,boolean recalculate,boolean drawDisc, float scale,boolean alignCenter) {
		updateMoonState(dateUtc,recalculate);
		int width=sourceBitmap.getWidth();
		int height=sourceBitmap.getHeight();
		Bitmap workBitmap=Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(workBitmap);
		Paint paint=new Paint();
		Matrix rotation=new Matrix();


		if(useRotatedRender){
		float centerX=sourceBitmap.getWidth()/2;
		float centerY=centerX;
			if(alignCenter)
				rotation.preRotate((float)Math.toDegrees(bodyAngle-Math.PI/2), (float)centerX, (float)centerY);
			else
				rotation.preRotate((float)Math.toDegrees(eclipticLongitude), (float)centerX, (float)centerY);
		//通常描画
		canvas.drawBitmap(sourceBitmap, rotation, paint);

		//重なり分を描画
		if(parallaxRadius!=0){
		int undoOffset=scaledBitmap.getWidth()/2;
		int halfWidth=width/2;
		// Converts the separation from moon radii into pixels. With width 256 and a separation
		// equal to the moon's radius, the shadow centre lies 128 pixels away.
		float off=halfWidth*parallaxFactor/ moonAngularRadius;
		double diffAngle = (alignCenter ? phaseAngle - Math.PI / 2 : eclipticLatitude) + Math.PI / 2;
		double offset=off;
		// Picks the source window so that the shadow's centre lands offset pixels from the moon's
		// centre along diffAngle; undoOffset re-centres the larger scaled bitmap.
		int left=(int)(offset*Math.sin(diffAngle))-halfWidth+undoOffset;
		int top=undoOffset-(int)(offset*Math.cos(diffAngle))-halfWidth;
		Rect srcRect=new Rect(left, top, width+left, height+top);
		Rect dstRect=new Rect(0,0,width,height);
		canvas.drawBitmap(scaledBitmap, srcRect, dstRect, null);
		}
		}else{
		double diffRad=phaseAngle-Math.PI/2;
		if(phaseBitmap!=null) {
			float centerX=phaseBitmap.getWidth()/2;
			float centerY=centerX;
			if(alignCenter)
				rotation.preRotate((float)Math.toDegrees(diffRad), (float)centerX, (float)centerY);
			else
				rotation.preRotate((float)Math.toDegrees(eclipticLatitude), (float)centerX, (float)centerY);
			canvas.drawBitmap(phaseBitmap, rotation, paint);
		}else{
			canvas.drawBitmap(sourceBitmap,rotation, paint);
		}
	}
		if (drawDisc)
			canvas.drawBitmap(discBitmap,0,0,paint);
		//-----
		Bitmap mask =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas1 =new Canvas(mask);
		Paint paint1 =new Paint();

		Bitmap moonBitmap=workBitmap;
		paint1.setColor(Color.rgb(0, 0, 0));
		paint1.setStyle(
			Paint.Style.FILL_AND_STROKE);
		paint1.setStrokeWidth(2.0f);
		// A circle two pixels inside the edge, combined with SRC_IN below, keeps moon pixels only
		// inside the disc and trims the rim.
		canvas1.drawCircle(width / 2, height / 2, (width / 2) - 2, paint1);
		paint1.setXfermode(new PorterDuffXfermode(
			android.graphics.PorterDuff.Mode.SRC_IN));
		canvas1.drawBitmap(moonBitmap, 0, 0, paint1);

		workBitmap.recycle();
		// alignCenter forces a 128-pixel-wide result and ignores the scale argument.
		if(alignCenter)
			scale=128f/width;
		if(scale!= 1) {
			Bitmap scaled = rotateAndScale(mask, 0, scale);
			mask.recycle();
			mask = scaled;
		}
		return mask;

	}
	/**
	 * Returns a new bitmap of the scaled size. Rotation is about (width/2, width/2), which assumes
	 * a square input, and scaling is applied after rotation.
	 */
	public Bitmap rotateAndScale(Bitmap bitmap, float rotAngle,float scale) {
		Bitmap mask =Bitmap.createBitmap( (int)(bitmap.getWidth()*scale), (int)(bitmap.getHeight()*scale)
				, Bitmap.Config.ARGB_8888);
		Canvas canvas1 =new Canvas(mask);
		Paint paint1 =new Paint();
		Matrix rotation =new Matrix();
		float rotationCenterX=bitmap.getWidth()/2;
		float rotationCenterY=rotationCenterX;
		rotation.preRotate((float) Math.toDegrees(rotAngle), rotationCenterX, rotationCenterY);

		rotation.postScale(scale, scale);
		canvas1.drawBitmap(bitmap, rotation, paint1);
		return mask;
	}
	/**
	 * Depends on rotationMatrix already built for the intended date; this method does not rebuild
	 * it.
	 */
	public MutablePoint projectToScreen(BodyState body) {
		return projector.toScreen(projector.toSpherical(projector.transform(rotationMatrix, projector.toVector(body))));
	}
	/**
	 * Shades the terminator on the given image and turns the result when |eclipticLatitude|
	 * exceeds 90°. In that case it mirrors edgeOffsets to match and sets flipped, then clips the
	 * image to a circle.
	 */
	public Bitmap renderMoonPhase(Bitmap bitmap,Calendar dateUtc,boolean invertColor) {
		updateMoonState(dateUtc,true);
		double moonAzimuth=moonHorizontal.longitude;
		Bitmap workBitmap=shadeTerminator(bitmap,invertColor);

		flipped=false;
		if(Math.abs(Math.toDegrees(eclipticLatitude))>90){
			workBitmap=rotateAndScale( workBitmap,9.424778f, 1);
			for(int i=0;i<edgeOffsets.length;i++) {
				// Mirrors each edge across the image. With width 256, offset 100 and
				// terminatorOffset 20, the offset becomes 136.
				edgeOffsets[i] = bitmap.getWidth() - edgeOffsets[i]-terminatorOffset;
			}
			flipped = true;
		}
		int w=workBitmap.getWidth();
		Bitmap mask =Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas1 =new Canvas(mask);
		Paint paint1 =new Paint();
		paint1.setColor(Color.rgb(0, 0, 0));
		paint1.setStyle(
				Paint.Style.FILL_AND_STROKE);
		paint1.setStrokeWidth(2.0f);
		int half=w/2;
		canvas1.drawCircle(half,half, half-2
				, paint1);
		paint1.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.SRC_IN));
		canvas1.drawBitmap(workBitmap,	0, 0, paint1);
		workBitmap.recycle();
		workBitmap=mask;
		return workBitmap;
	}
	/**
	 * terminatorOffset is the ramp width of the last shading pass. edgeOffsets keeps one
	 * shadow-edge position per 32-pixel band, the last row written in that band.
	 */
	public int terminatorOffset;
	public int[] edgeOffsets;
	/**
	 * Shades a square image as a lit sphere, reading the fields set by updateMoonState. Each row
	 * gets the disc chord; pixels outside are opaque black and pixels inside are sampled at their
	 * unprojected surface point. Brightness is 0.3 up to the shadow edge, ramps by cosine to 1
	 * across terminatorWidth, and is 0 where surface.z is negative.
	 */
	public final Bitmap shadeTerminator(Bitmap source,boolean deviceSleep){
		Bitmap terminator;
		if(Math.abs(Math.toDegrees(eclipticLatitude))>90){
			terminator=rotateAndScale( source,9.424778f, 1);
		}else{
			terminator=source;
		}
		final int width=terminator.getWidth();
		final int height=width;
		int r = width / 2;
		// Overlap depth in moon radii times 0.125. With moon radius 1, shadow radius 2 and
		// separation 2, padding is 0.125.
		float padding=(parallaxRadius
				+moonAngularRadius
				-parallaxFactor)*0.125f / moonAngularRadius;

		// Both ratios are in moon radii: bearingAngleFactor is the squared shadow radius and
		// terminatorFactor the separation, which together place the shadow circle's edge in each
		// row.
		float bearingAngleFactor=parallaxRadius*parallaxRadius/(moonAngularRadius*moonAngularRadius);
		float terminatorFactor=parallaxFactor/moonAngularRadius;
		// Without a shadow the ramp scales with |sin elongation| up to r/6. With one it is r ×
		// (0.5 − padding), e.g. r 128 and padding 0.125 give 48.
		final int terminatorWidth=parallaxRadius==0?
				(int)(r/6*Math.abs(Math.sin(elongationAngle)))
		: (int)(r*(0.5f-padding));
		edgeOffsets=new int[width/32+1];
		terminatorOffset=terminatorWidth;
		Bitmap dstBitmap=terminator.copy(Bitmap.Config.ARGB_8888, true);
		final int srcWidth=dstBitmap.getWidth(),srcHeight=dstBitmap.getHeight();
		int[] src=new int[srcWidth*srcHeight],dst=new int[srcWidth*srcHeight];
		dstBitmap.getPixels(src,0,srcWidth,0,0,srcWidth,srcHeight);
		// The index x*srcWidth+y makes x the row and y the position along it; height is taken
		// equal to width.
		for(int x=0;x<width;x++){
			float context_y=(float)(x-r)/r;
			float context_y2=context_y*context_y;
			// Half-chord of the unit disc at this row. At the centre row (x = r) it equals r, so
			// minX is 0 and maxX is 2r.
			int rc_minZ= (int) (Math.sqrt(1 - context_y2)*r);
			int minX=r-rc_minZ;
			int maxX=r+rc_minZ;
			int drawingMaxX;
			if(parallaxRadius==0){
				drawingMaxX=(int)(r+rc_minZ*Math.cos(elongationAngle)-terminatorWidth/6);
			}else{
				float remain=bearingAngleFactor-context_y2;
				// Edge of a shadow circle of radius √bearingAngleFactor whose centre is
				// terminatorFactor radii away, pulled in by the padding term. Rows that miss the
				// shadow circle use −terminatorFactor, and the result is clamped to the disc's far
				// edge.
				drawingMaxX=(int)(r+(float)(remain>0?Math.sqrt(remain)-terminatorFactor:-terminatorFactor)*r-terminatorWidth*2*padding);
				if(drawingMaxX>maxX)
					drawingMaxX=maxX;
			}
			edgeOffsets[x>>5]=drawingMaxX;
			int y;
			for(y=0;y<=minX;y++){
				dst[x*srcWidth+y]=(255<<24|0);
			}
			for(;y<maxX;y++){
				float context_z=(float) (y - r)/r;
				float depthSquared=1-context_z*context_z-context_y2;
				float depth=(float)(depthSquared>=0?Math.sqrt(depthSquared):-1.0);
				//月面の位置
				Point3f surface=projector.unproject(context_z,context_y,depth);
				// Maps the unit surface point to pixel coordinates around the centre using r − 1,
				// so the index stays inside the square image.
				int c=src[(int)(surface.x*(r-1))+r+(r+(int)(surface.y*(r-1)))*srcWidth];
				float terminatorPhase;
				if(y<=drawingMaxX)
					terminatorPhase=surface.z>=0?0.3f:0f;
				else
					if(y<drawingMaxX+terminatorWidth) {
						// The cosine ramp gives 0 just past the edge (brightness 0.3) and reaches
						// 1 at the ramp's end; the clamps hold the result within [0.3, 1].
						terminatorPhase=(float)((-Math.cos((y - drawingMaxX - 1) * Math.PI / terminatorWidth) + 1.0) / 2.0 * 0.7f + 0.3f);
					if(terminatorPhase>1)
						terminatorPhase=1;
					if(terminatorPhase<0.3f)
						terminatorPhase=0.3f;
				}else{
					terminatorPhase=surface.z>=0?1f:0f;
				}
				int rren=(int)(Color.red(c)*terminatorPhase);
				// Only the red channel is sampled. Normally green and blue copy it, giving grey;
				// with deviceSleep red is quartered and green and blue are fixed at 5.
				if(deviceSleep)rren/=4;
				int bleu=deviceSleep?5:rren;
				dst[x*srcWidth+y]=Color.rgb( rren, bleu, bleu) ;
			}
			for(;y<height;y++){
				dst[x*srcWidth+y]=(255<<24|0);
			}
		}

		dstBitmap.setPixels(dst,0,srcWidth,0,0,srcWidth,srcHeight);
		rotateAndScale(dstBitmap,9.424778f,1);
		return dstBitmap;
	}
	/**
	 * Sends renderMoon back to the phase-bitmap path until prepareRendering enables rotated
	 * rendering again.
	 */
	public void resetDrawFlag(){
		useRotatedRender=false;
	}


	//-----------------------------------------------------------
	public BodyState observerVector;
	/**
	 * Updates the moon's position, angular radius, shadow overlap and the
	 * orientation angles used for drawing.
	 * @param dateUtc date to evaluate
	 * @param recalculate recompute the ephemeris for the date first
	 */
	public BodyState updateMoonState(Calendar dateUtc,boolean recalculate){
		// With recalculate false the last ephemeris state is reused and only the horizon frame is
		// rebuilt.
		if(recalculate)
			updatePosition(dateUtc);
		//RotationMatrixConstruction
		Frame f1= projector.rotateZ(Math.PI);
		Frame f2= projector.rotateX(Math.PI/2-Math.toRadians(latitude));
		Frame f3= projector.rotateZ(localSiderealTime);
		Frame f4=projector.compose( f3,projector.identityFrame);
		Frame f5=projector.compose(f2,f4);
		rotationMatrix=projector.compose( f1,f5);

		observerVector = ephemeris.moonPosition();
		BodyState[] bodies=ephemeris.bodies;
		// Angular radius in radians from the atan of a fixed size over the body distance scaled by
		// a fixed factor.
		moonAngularRadius=(float) Math.atan(1737.4/(bodies[Planet.MOON.ordinal()].distance*1.4959787E08));
		moonEquatorial=ephemeris.bodies[Planet.MOON.ordinal()];
		BodyState sun=ephemeris.bodies[Planet.SUN.ordinal()];
		BodyState moon=moonEquatorial;
		double moonDistance=moon.distance;
		double sunDistance=sun.distance;
		Vector3 c= projector.toVector(moon);
		Vector3 m= projector.transform(rotationMatrix, c);
		MutablePoint plr= projector.toScreen( projector.toSpherical(m));
		moonAboveHorizon=plr.latitude>= 0;
		moonProjection=plr;
		// Rotates the moon-to-sun vector into a frame whose pole is the moon's direction;
		// elongationAngle is the angle from that pole.
		Vector3 orthogonal1=projector.subtract(projector.toVector(sun), projector.toVector(moonEquatorial));
		Frame f7= projector.compose(projector.rotateX(Math.PI/2-ephemeris.bodies[Planet.MOON.ordinal()].latitude), projector.rotateZ(ephemeris.bodies[Planet.MOON.ordinal()].longitude));
		Vector3 m1= projector.transform(f7, orthogonal1);
		BodyState orthogonalProjection=projector.toSpherical(m1);
		elongationAngle=Math.PI/2-orthogonalProjection.latitude;
		altitudeAngle=orthogonalProjection.latitude;
		// Above this angle the shadow geometry is computed: the anti-solar point at the moon's
		// distance, moved to topocentric, gives the separation parallaxFactor. Below it
		// parallaxRadius is 0, which tells rendering and shading there is no overlap;
		// parallaxFactor then keeps its previous value.
		if(elongationAngle>3.097959422289935){
			//anti-solar point seen from the observer
			BodyState vector2=projector.fromSpherical(ephemeris.bodies[Planet.MOON.ordinal()].distance, sun.longitude+Math.PI, -sun.latitude);
			sun= ephemeris.toTopocentric(vector2,ephemeris.observerLongitude);
			Frame f7a= projector.compose(projector.rotateX(Math.PI/2-ephemeris.bodies[Planet.MOON.ordinal()].latitude), projector.rotateZ(ephemeris.bodies[Planet.MOON.ordinal()].longitude));
			Vector3 shadowVector=projector.transform(f7a, projector.toVector(sun));
			parallaxFactor=(float) (Math.PI/2-projector.toSpherical(shadowVector).latitude);
			parallaxRadius=(float) (Math.atan(6378.16/(ephemeris.bodies[Planet.MOON.ordinal()].distance*1.4959787E08))*0.76d);
		}else{
			parallaxRadius=0;
		}
		// Distances are set to 1 so the following vectors are unit length; both are restored from
		// the saved values at the end. sun may be the topocentric copy here, in which case the
		// ephemeris sun's distance is not touched.
		moonEquatorial.distance=1.0;
		sun.distance=1.0;
		Frame r1= projector.rotateZ(-moonEquatorial.longitude);
		Frame r2= projector.rotateX(moonEquatorial.latitude-Math.PI/2);
		BodyState target=projector.toSpherical(projector.transform(r1, projector.transform(r2, projector.toVector(projector.fromSpherical(1.0, observerVector.distance, 0.01)))));
		BodyState moonView=projector.toSpherical(projector.transform(rotationMatrix, projector.toVector(moonEquatorial)));
		BodyState targetView=projector.toSpherical(projector.transform(rotationMatrix, projector.toVector(target)));
		BodyState sunView=projector.toSpherical(projector.transform(rotationMatrix, projector.toVector(sun)));
		Frame l1= projector.rotateX(Math.PI/2-moonEquatorial.latitude);
		BodyState targetLocal=projector.toSpherical(projector.transform(l1, projector.transform(projector.rotateZ(moonEquatorial.longitude), projector.toVector(target))));
		Frame l2= projector.rotateX(Math.PI/2-moonEquatorial.latitude);
		BodyState sunLocal=projector.toSpherical(projector.transform(l2, projector.transform(projector.rotateZ(moonEquatorial.longitude), projector.toVector(sun))));
		// Orientation angles take a +π/2 offset in the plain phase case and −π/2 in the shadow
		// case, matching the two branches of renderMoon.
		if(parallaxRadius==0)
			phaseAngle=sunLocal.longitude+Math.PI/2;
		else
			phaseAngle=sunLocal.longitude-Math.PI/2;
		bodyAngle=targetLocal.longitude;
		moonHorizontal=moonView;
		Frame h1= projector.rotateX(Math.PI/2-moonView.latitude);
		BodyState targetHorizontal=projector.toSpherical(projector.transform(h1, projector.transform(projector.rotateZ(moonView.longitude), projector.toVector(targetView))));
		Frame h2= projector.rotateX(Math.PI/2-moonView.latitude);
		BodyState sunHorizontal=projector.toSpherical(projector.transform(h2, projector.transform(projector.rotateZ(moonView.longitude), projector.toVector(sunView))));
		double sunAngle=sunHorizontal.longitude;
		sunHorizontal.longitude=sunAngle;
		if(parallaxRadius==0)
			eclipticLatitude=sunAngle+Math.PI/2;
		else
			eclipticLatitude=sunAngle-Math.PI/2;
		eclipticLongitude=targetHorizontal.longitude;
		// Builds the moon's local basis from observerVector's angles and the difference of the two
		// orientation angles.
		Frame c1= projector.rotateX(-observerVector.longitude);
		Frame c2= projector.rotateY(-observerVector.latitude);
		Frame c3= projector.rotateZ(eclipticLongitude-eclipticLatitude);
		moonLocalCoord=projector.basisOf(projector.compose(c1,projector.compose(c2,c3)));

		ephemeris.bodies[Planet.MOON.ordinal()].distance=moonDistance;
		ephemeris.bodies[Planet.SUN.ordinal()].distance=sunDistance;
		return moonEquatorial;
	}
	/**
	 * Runs a full update and copies the results, so the shared fields also change as a side
	 * effect.
	 */
	public MoonInfo getMoonInfo(Calendar dateUtc){
		updateMoonState(dateUtc,true);
		MoonInfo m=new MoonInfo();
		m.date=dateUtc;
		m.eclipticLongitude=eclipticLongitude;
		m.eclipticLatitude=eclipticLatitude;
		m.bodyAngle=bodyAngle;
		m.phaseAngle=phaseAngle;
 		m.elongationAngle=elongationAngle;
		m.angularRadius=moonAngularRadius;
		m.parallaxRadius=parallaxRadius;
		m.parallaxFactor=parallaxFactor;
		m.distance=(float)observerVector.distance;
		return m;
	}

	/**
	 * Chooses the rendering path for the date. With rotated rendering and a shadow, it rescales
	 * the shadow image to the shadow's pixel radius and searches the event; otherwise it builds
	 * phaseBitmap. Disc width 256 with a radius ratio of 2.6 gives rad 332 and a 697-pixel scaled
	 * image. Returns the shared eventDates array itself.
	 */
	public Calendar[] prepareRendering(Bitmap shadowImage,Calendar dateUtc,boolean rotatedRender){
		useRotatedRender=rotatedRender;
		updateMoonState(dateUtc,true);
		if(useRotatedRender&&parallaxRadius!=0){
			scaledBitmap=scaleBitmap(shadowImage,(int)(discBitmap.getWidth()/2*parallaxRadius/moonAngularRadius));
			hasEvent=searchEclipse(dateUtc);
		}else{
			phaseBitmap=shadeTerminator(sourceBitmap,false);
			referenceDate=dateUtc;
		}
		return eventDates;
	}

	/**
	 * Shifts each of the first two dates by the time zone in minutes and reports whether the
	 * moon's projected latitude is strictly positive at either one.
	 */
	public boolean isVisible(Calendar[] startendModUtc){
		MutablePoint[] features=new MutablePoint[2];
		for(int i=0;i<2;i++){
			Calendar dateUtc=(Calendar)startendModUtc[i].clone();
			dateUtc.add(Calendar.MINUTE, (int)(timeZoneHours*60));
			updatePosition(dateUtc);
			//RotationMatrixConstruction
			Frame f1= projector.rotateZ(Math.PI);
			Frame f2= projector.rotateX(Math.PI/2-Math.toRadians(latitude));
			Frame f3= projector.rotateZ(localSiderealTime);
			Frame f4=projector.compose( f3,projector.identityFrame);
			Frame f5=projector.compose(f2,f4);
			rotationMatrix=projector.compose( f1,f5);
			BodyState moon=ephemeris.bodies[Planet.MOON.index];
			features[i]=projector.toScreen(projector.toSpherical(projector.transform(rotationMatrix, projector.toVector(moon))));
		}
		if(features[0].latitude>0||features[1].latitude>0){
			return true;
		}else
			return false;
	}
	/**
	 * Same projection as projectBody, fixed to the moon and indexed by ordinal.
	 */
	public final MutablePoint moonPosition(Calendar dateUtc){
		updatePosition(dateUtc);
		//RotationMatrixConstruction
		Frame f1= projector.rotateZ(Math.PI);
		Frame f2= projector.rotateX(Math.PI/2-Math.toRadians(latitude));
		Frame f3= projector.rotateZ(localSiderealTime);
		Frame f4=projector.compose( f3,projector.identityFrame);
		Frame f5=projector.compose(f2,f4);
		rotationMatrix=projector.compose( f1,f5);


		BodyState moon=ephemeris.bodies[Planet.MOON.ordinal()];
		//月座標を射影
		Vector3 equatorialVector= projector.toVector(moon);
		Vector3 horizontalVector= projector.transform(rotationMatrix, equatorialVector);
		MutablePoint plr=projector.toScreen( projector.toSpherical(horizontalVector));
		return plr;
	}

	/**
	 * Counts back whole days to the last change of orientation, then subtracts the hour found by
	 * findLunarTime. Five days and 6 hours give 4.75; ages above 29.531 wrap by that amount.
	 */
	public float moonAge(Calendar dateUtc){
		int days=daysSinceNewMoon(dateUtc);
		Calendar start=(Calendar)dateUtc.clone();
		start.add(Calendar.DATE, -days);
		float age=days-findLunarTime(start)/24.0f;
		return age>29.531f?age-29.531f:age;
	}

	/**
	 * Steps back one day at a time for up to 47 days. Once |eclipticLatitude| has been seen below
	 * 90°, it returns the first earlier day where it is 90° or more. It returns 0 if that never
	 * happens.
	 */
	public final int daysSinceNewMoon(Calendar dateUtc){
		int accurateValue=0;
		int flag=0;
		for(int i=0;i<48;i++){
			Calendar date=(Calendar)dateUtc.clone();
			date.add(Calendar.DATE, -i);
			updateMoonState(date,true);
			double ec=Math.abs(Math.toDegrees(eclipticLatitude));
			if(flag!=0&&ec>=90){
				accurateValue=i;
				break;
			}
			if(flag==0&&ec<90)
				flag=1;
		}

		return accurateValue;
	}

	/**
	 * Needs eventDates[0] and eventDates[4] from a prior searchEclipse. Points are taken
	 * trackSamples minutes before first contact, at 21 evenly spaced times up to last contact, and
	 * trackSamples minutes after it. A 120-minute event spaces them 6 minutes apart, truncated to
	 * whole minutes.
	 */
	public void computeTrack(Calendar dateInChanceStart){
		for(int i=0;i<trackPoints.length;i++)trackPoints[i]=null;
		long start=eventDates[0].getTimeInMillis();
		long stop=eventDates[4].getTimeInMillis();
		float interval=(stop-start)/1000.0f/60.0f/trackSamples;
		Calendar d0=(Calendar)eventDates[0].clone();
		d0.add(Calendar.MINUTE, -trackSamples);
		trackPoints[0]=moonPosition(d0);
		int i=1;
		for(int k=0;k<=trackSamples;k++){
			Calendar d=(Calendar)eventDates[0].clone();
			d.add(Calendar.MINUTE, (int)(k*interval));
			trackPoints[i]=moonPosition(d);
			i++;
		}
		Calendar d4=(Calendar)eventDates[4].clone();
		d4.add(Calendar.MINUTE,trackSamples);
		trackPoints[i]=moonPosition(d4);
		// Re-evaluates the given date so the shared fields no longer describe the last sampled
		// time.
		updateMoonState(dateInChanceStart,true);
	}

}
