/*
 * Draws an interactive OpenGL ES 2.0 sky chart with stars, constellation lines and names, deep-sky
 * markers, planet labels, a compass, grids, Moon imagery and an eclipse track. setTime turns the
 * current time and observer location into a Julian-millisecond count, a sidereal angle, an
 * observer rotation and its basis. The same method maps the yaw/pitch view and up vectors through
 * that basis, and the inner renderer reads them every frame to build its look-at matrix. Touch
 * scrolling and inertia change yaw and pitch, rebuild those vectors and request a render, because
 * the view renders only when dirty. Eclipse times from the moon model are copied into a six-slot
 * array, and isEclipseReady renders twenty Moon images across them for the renderer to upload.
 */
package jp.co.norvirel.StarBookGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.norvirel.StarBookGL.Projector.Basis;
import jp.co.norvirel.StarBookGL.Projector.BodyState;
import jp.co.norvirel.StarBookGL.Projector.Frame;
import jp.co.norvirel.StarBookGL.Projector.MutablePoint;
import jp.co.norvirel.StarBookGL.Projector.Vec3;
import unnamed.StarCatalog;

/**
 * Of the gesture callbacks, only onScroll changes the view; the others do nothing and return
 * false.
 */
public class StarChartGLSurfaceView extends android.opengl.GLSurfaceView implements GestureDetector.OnGestureListener {

	/**
	 * Four RGBA components, allocated in initView and rewritten by cycleColor.
	 */
	public float[] pointColor;
	public boolean nightMode;
	/**
	 * Wall-clock milliseconds of the previous scroll event; onScroll uses it to drop carried
	 * velocity after a pause.
	 */
	public long lastTouchTime = 0L;
	public boolean inertiaActive = false;
	/**
	 * Holds the raw display density; densityScale and inverseDensityScale are derived from it in
	 * initView after a cap at 2.0.
	 */
	public float screenDensity = 240.0f;
	public float densityScale = 1.0f;
	public float inverseDensityScale = 1.0f;
	public SkyGrid skyGrid = null;

	// ── Basic flags ──────────────────────────────────────
	public boolean animate = true;
	public boolean eclipseMode = false;
	public boolean hasEvent = false;
	public boolean useWideView;
	public boolean scrollLocked = false;

	/**
	 * Holds the line, point-sprite and textured shader programs; they are initialised on the GL
	 * thread in onSurfaceCreated.
	 */
	public ShaderManager renderBitmap = new ShaderManager();

	public float[] modelMatrix = new float[16];
	public float[] viewMatrix = new float[16];
	public float[] projectionMatrix = new float[16];
	public float aspectRatio = 1.0f;
	/**
	 * Projection × view × model; it carries the time-dependent observer basis through the look-at
	 * vectors.
	 */
	public float[] mvpMatrix = new float[16];
	public float[] sunMatrix = new float[16];
	public float[] rotationMatrix = new float[16];
	/**
	 * Projection × yaw/pitch rotation only, without the view matrix, so the layers drawn with it
	 * ignore the observer basis.
	 */
	public float[] tiltMatrix = new float[16];
	public Halo nebulaLayer = new Halo();

	/**
	 * Mode 1 draws the sphere grid with tiltMatrix, mode 2 with mvpMatrix, and any other value
	 * skips the grid.
	 */
	public int renderMode = 1;
	public boolean darkMode = false;
	public boolean visibleRegionChanged = false;
	
	// ── Calendar fields ──────────────────────────────────
	public Calendar[] eclipseTimes = new Calendar[6];
	/**
	 * Set after isEclipseReady has filled the scene renderer's image slots; the next frame uploads
	 * the textures and clears it.
	 */
	public boolean needsRefresh = false;
	public boolean dirtyFlag = false;
	public boolean timesDirty = false;

	public Calendar currentTime;  
	/**
	 * Defaults are degrees and hours; a change takes effect only at the next setTime, which
	 * derives julianMillis and siderealAngle.
	 */
	public double timeZoneHours = 9.0;
	public double latitude = 35.7;
	public double longitude = 139.7;

	public Ephemeris observerState = new Ephemeris();
	public long julianMillis;
	/**
	 * Radians, produced by toSiderealAngle.
	 */
	public double siderealAngle;
	public Frame epochFrame;
	/**
	 * Composed in setTime; basis is derived from it, and it is handed to planetLabels and
	 * sceneRenderer.
	 */
	public Frame observerRotation;
	public Projector astroMath = new Projector();
	public Basis basis;
	public StarCatalog starCatalog;
	public ConstellationLines constellationLines = null;
	public StarMarkers starMarkers = null;

	// ── GL renderers ─────────────────────────────────────
	public ConstellationNames constellationNames = new ConstellationNames();
	public MarkerLayer nebulaRenderer = null;
	public SphereGrid sphereGrid = new SphereGrid();
	public PlanetLabels planetLabels = new PlanetLabels();
	public MagnitudeBands magnitudeBands = new MagnitudeBands();
	public CompassRenderer compassRenderer = new CompassRenderer();
	public ShadowMesh sunRenderer = null;
	public MoonRenderer sceneRenderer;
	public MoonModel moonModel = new MoonModel();
	
	public OrbitTrail eclipseTable = null;

	public int viewWidth = 480;
	public int viewHeight = 320;

	/**
	 * Yaw is kept in [0, 360) degrees and pitch in [-89, 89]; the pitch clamp keeps tan(pitch)
	 * finite.
	 */
	public float yawAngle = 0;
	public float pitchAngle = 0;
	/**
	 * The velocities hold the scroll delta before the latest one, and lastX/lastY hold the latest
	 * delta.
	 */
	public float yawVelocity = 0;
	public float pitchVelocity = 0;
	public float lastX = 0;
	public float lastY = 0;

	/**
	 * Look-at target built as (-2cos yaw, 2tan pitch, 2sin yaw) and then mapped through basis.
	 */
	public Vec3 viewVector;
	public Vec3 upVector;
	public MutablePoint phaseProjection;

	public float zoomLevel = 1;
	/**
	 * Equals fieldOfView / zoomLevel, so scroll and inertia speed scale by 1/zoom.
	 */
	public float angularScale;
	public float fieldOfView = 90;
	public final float nearFov = 10;

	public int localeIndex = 0;

	public Bitmap phaseImage = null;
	/**
	 * Set by prepareMoonImage, then consumed on the next frame, which calls sceneRenderer.prepare.
	 */
	public boolean needsImageLoad = false;

	/**
	 * angularScale starts at fieldOfView, which matches zoom 1; initView installs the renderer.
	 */
	public StarChartGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sceneRenderer = new MoonRenderer(moonModel);
		angularScale = fieldOfView;
		initView(context);
	}

	/**
	 * Composes Rz(π), Rx(colatitude) and Rz(siderealAngle) in that order, applies the result to
	 * the Sun's vector, and returns the latitude of the transformed point in degrees.
	 */
	private float getSunAngle() {
		Frame upFlip = astroMath.rotateZ(Math.PI);
		double colatitude = Math.PI / 2.0 - Math.toRadians(latitude);
		Frame rotX = astroMath.rotateX(colatitude);
		Frame rotZ = astroMath.rotateZ(siderealAngle);
		Frame siderealFrame = astroMath.compose(rotZ, astroMath.identityFrame);
		Frame combined = astroMath.compose(rotX, siderealFrame);
		combined = astroMath.compose(upFlip, combined);
		
		BodyState planet = observerState.bodies[Ephemeris.Planet.SUN.ordinal()];
		Projector.Vector3 vec3 = astroMath.toVector(planet);
		Projector.Vector3 obs = astroMath.transform(combined, vec3);
		BodyState spherePoint = astroMath.toSpherical(obs);
		MutablePoint point = astroMath.toMutablePoint(spherePoint);
		return (float)Math.toDegrees(point.latitude);
	}

	/**
	 * January and February count as months 13 and 14 of the year before, so the leap day falls at
	 * the end of the counting year; the day count is a Modified Julian Day. For example,
	 * 2000-01-01 gives 730134 + 4 - 19 + 336 + 1 - 678912 = 51544. At 00:00 with timeZoneHours 9
	 * this returns 4453401600000 - 32400000 = 4453369200000 ms, since local time is shifted to UT.
	 */
	public static long toJulianMillis(Calendar cal, double timeZoneHours) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		int daysCount;
		if (month <= 2) {
			year--;
			month += 12;
		}
		daysCount = (int) (year * 365.25) + (year / 400) - (year / 100) +
				(int) (30.59 * (month - 2 ));
		daysCount = daysCount + day - 678912;
		double jmillis = daysCount * 86400000.0 + hour * 3600000
				+ minute * 60000 + second * 1000;
		jmillis -= timeZoneHours * 3600.0 * 1000.0;
		return (long) jmillis;
	}

	/**
	 * Works in turns: days since MJD 40000 × 1.002737909, plus 0.671262, plus longitude/360,
	 * keeping only the fraction. For MJD 51544.0 at longitude 139.7: 11544 × 1.002737909 +
	 * 0.671262 + 0.388056 ≈ 11576.6657, whose fraction 0.6657 × 2π ≈ 4.183 rad. The int cast
	 * truncates toward zero, so a negative sum would leave a negative fraction.
	 */
	public static double toSiderealAngle(long jmillis, double longitudeDegrees) {
	    final double solarToSidereal = 1.002737909;
	    double serialDay = (jmillis / 1000.0 / 86400.0) - 40000.0;
	    double angle = 0.671262 + (serialDay * solarToSidereal) +
	    		longitudeDegrees / 360.0;
	    angle -= (int) angle;  
	    return angle * (2 * Math.PI);
	}

	public static void logMoonTime(Calendar cal, String message) {
		Log.d("Moon", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(cal.getTime()) + " " + message);
	}

	// ── Utility helpers ──────────────────────────────────
	private void setLineShader(float[] mvp) {
		// Only the position attribute is enabled; callers set the colour uniform after this.
		GLES20.glUseProgram(renderBitmap.colorProgram.program);
		GLES20.glEnableVertexAttribArray(renderBitmap.colorProgram.position);
		GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, mvp, 0);
	}

	private void setPointShader(float[] mvp) {
		// Point sprites use both the position and texture-coordinate attributes.
		GLES20.glUseProgram(renderBitmap.pointProgram.program);
		GLES20.glEnableVertexAttribArray(renderBitmap.pointProgram.position);
		GLES20.glEnableVertexAttribArray(renderBitmap.pointProgram.texCoord);
		GLES20.glUniformMatrix4fv(renderBitmap.pointProgram.mvpMatrix, 1, false, mvp, 0);
	}

	private void setTexShader(float[] mvp) {
		GLES20.glUseProgram(renderBitmap.texturedProgram.program);
		GLES20.glEnableVertexAttribArray(renderBitmap.texturedProgram.position);
		GLES20.glEnableVertexAttribArray(renderBitmap.texturedProgram.texCoord);
		GLES20.glUniformMatrix4fv(renderBitmap.texturedProgram.mvpMatrix, 1, false, mvp, 0);
	}

	public boolean pendingFlag;
	/**
	 * Starts at -1 so the first cycleColor call lands on 0.
	 */
	public int frameCount = -1;
	public Context context;
	public float pitchOffset = 0;
	/**
	 * Raised in stages during onSurfaceCreated; it ends at 100.
	 */
	public int loadProgress = 0;
	public float pendingZoom = 0;
	public boolean pendingRequest = false;
	public int pendingIndex = 0;



	/**
	 * An inner class that reads and writes the outer view's fields, and its callbacks run on the
	 * GL thread.
	 */
	public class StarChartRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClearColor(0.08f, 0.24f, 0.4f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// Clears depth along with colour; the colour-only clear above is covered by this one.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Rebuild MVP from view + projection (model = identity pass-through)
			Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0f,
					viewVector.x, viewVector.y, viewVector.z,
					upVector.x, upVector.y, upVector.z);
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.rotateM(modelMatrix, 0, 0f, 0f, 1f, 0f);
			// The two multiplies give projection × view × model, in that order.
			Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

			// Rebuild tilt matrix from stored pitch/yaw
			Matrix.setIdentityM(rotationMatrix, 0);
			// Pitch turns about -X first, then yaw about -Y.
			Matrix.rotateM(rotationMatrix, 0, pitchAngle, -1f, 0f, 0f);
			Matrix.rotateM(rotationMatrix, 0, yawAngle, 0f, -1f, 0f);
			Matrix.multiplyMM(tiltMatrix, 0, projectionMatrix, 0, rotationMatrix, 0);

			// Compute zoom factor for marker scaling
			float clampedZoom = zoomLevel > 7 ? 7 : zoomLevel;
			// Zoom is capped at 7 and mapped linearly, so 1 gives 1.0, 4 gives 1.5 and 7 gives
			// 2.0.
			float zoomFactor = 1.0f + (clampedZoom - 1) / 6.0f;

			// Grid lines (greenish)
			setLineShader(mvpMatrix);
			GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.2f, 0.5f, 0.3f, 1f);

			// After mode 1 draws with tiltMatrix, the uniform is set back to mvpMatrix so the
			// constellation lines use the sky transform.
			if (renderMode == 1) {
				GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, tiltMatrix, 0);
				sphereGrid.draw(renderBitmap.colorProgram);
				GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, mvpMatrix, 0);
			} else if (renderMode == 2) {
				GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, mvpMatrix, 0);
				if (!darkMode) GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.6f, 0.35f, 0.2f, 1f);
				sphereGrid.draw(renderBitmap.colorProgram);
			}

			// Constellation lines (blue)
			GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.4f, 0.5f, 0.8f, 1f);
			constellationLines.draw(renderBitmap.colorProgram);

			// Eclipse path (light red / dark red)
			if (eclipseTable != null) {
				if (darkMode) {
					GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.4f, 0.2f, 0.2f, 0.5f);
				} else {
					GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.8f, 0.4f, 0.4f, 0.8f);
				}
				// The eclipse path is drawn with tiltMatrix, then mvpMatrix is restored for any
				// later line drawing.
				GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, tiltMatrix, 0);
				eclipseTable.draw(renderBitmap.colorProgram);
				eclipseTable.drawEnds(renderBitmap.colorProgram);
				GLES20.glUniformMatrix4fv(renderBitmap.colorProgram.mvpMatrix, 1, false, mvpMatrix, 0);
			}

			// Point sprites, markers and labels
			setPointShader(mvpMatrix);
			GLES20.glEnable(GLES20.GL_TEXTURE_2D);

			// Truncated to int: zoom 1 gives 4, and zoom 4 gives 6.
			int starRadius = (int) (zoomLevel / 2.0f + 4.3f);
			magnitudeBands.drawBands(renderBitmap.pointProgram, starRadius, densityScale);
			constellationNames.drawLabels(renderBitmap.pointProgram, densityScale * zoomFactor);
			starMarkers.drawMarkers(renderBitmap.pointProgram, densityScale * zoomFactor);
			if (useWideView) {
				starMarkers.drawLabels(renderBitmap.pointProgram, densityScale * zoomFactor);
			}
			nebulaRenderer.drawMarkers(renderBitmap.pointProgram, starRadius, densityScale * zoomFactor);
			planetLabels.draw(renderBitmap.pointProgram, densityScale);

			// Moon/eclipse phase images
			if (needsRefresh) {
				sceneRenderer.uploadTextures();
				needsRefresh = false;
			}
			if (needsImageLoad) {
				sceneRenderer.prepare(eclipseMode);
				needsImageLoad = false;
			}
			// If the scene renderer has no data yet, it is rebuilt from currentTime on every frame
			// until it reports ready, and the Moon's image is prepared for the next frame.
			if (!sceneRenderer.ready) {
				updateSceneWithTime(currentTime, true);
				prepareMoonImage(currentTime);
			}

			setTexShader(mvpMatrix);
			
			// Eclipse mode draws the images chosen for currentTime; otherwise only the base image
			// is drawn.
			if ( eclipseMode ) {
				sceneRenderer.drawForDate(renderBitmap.texturedProgram, eclipseMode,currentTime); 
			}
			else {
				sceneRenderer.drawBase(renderBitmap.texturedProgram); 
			}

			// Sky grid overlay
			setTexShader(tiltMatrix);
			skyGrid.draw(renderBitmap.texturedProgram);

			// Compass labels and compass lines
			setPointShader(tiltMatrix);
			compassRenderer.drawLabels(renderBitmap.pointProgram, densityScale);
			GLES20.glDisable(GLES20.GL_TEXTURE_2D);

			setLineShader(tiltMatrix);
			GLES20.glUniform4f(renderBitmap.colorProgram.color, 0.3f, 0.8f, 0.8f, 1f);
			compassRenderer.drawRing(renderBitmap.colorProgram);

			// Dark sky overlay
			if (darkMode) {
				GLES20.glEnable(GLES20.GL_TEXTURE_2D);
				// The blend is GL_DST_COLOR and GL_ZERO. The overlay multiplies what is already
				// drawn, so it can only darken the frame. The standard blend function is not
				// restored here; the next frame sets it again at the top.
				GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
				setTexShader(tiltMatrix);
				nebulaLayer.draw(renderBitmap.texturedProgram);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
			viewWidth = width;
			viewHeight = height;
			aspectRatio = (float) width / height;
			updateFrustum();
		}

		/**
		 * The order matters here. The shaders come first, and the view and up vectors must exist
		 * before setTime writes into viewVector. The catalog and epochFrame must exist before the
		 * layers that take them are built.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
			renderBitmap.init();
			float eyeX = 0, eyeY = 0, eyeZ = 0;
			float lookX = 0, lookY = 0, lookZ = -1;
			float upX = 0, upY = 1, upZ = 0;
			Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
			viewVector = astroMath.vector(-1f, 0f, 0f);
			upVector = astroMath.vector(0f, 1f, 0f);
			// This also sets julianMillis, siderealAngle and observerRotation, which moonModel and
			// planetLabels read below.
			setTime(Calendar.getInstance(), false);
			loadProgress = 3;

			// Load the catalog step by step, advancing the progress counter
			starCatalog = new StarCatalog();
			// loadNext returns true while chunks remain, and each chunk adds 3 to the progress
			// counter.
			while (starCatalog.loadNext()) {
				loadProgress += 3;
			}

			Calendar cal = Calendar.getInstance();
			currentTime = cal;
			// Approximate fractional year: 15 March 2024 gives 2024 + 2/12 + 15/365 ≈ 2024.208.
			// The precession from 2000.0 to that year is shared through observerState.
			double year = cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) / 12.0 + cal.get(Calendar.DAY_OF_MONTH) / 365.0;
			epochFrame = astroMath.precessionFrame(2000.0, year);
			observerState.epochFrame = epochFrame;

			moonModel.setObserver(observerState, julianMillis, siderealAngle, latitude, longitude, timeZoneHours);
			moonModel.getMoonInfo(currentTime);

			loadProgress = 30;
			loadProgress = 50;

			// Wide view uses unscaled labels; otherwise labels are enlarged by 1.5.
			float labelZoom = useWideView ? 1.0f : 1.5f;
			constellationLines = new ConstellationLines(epochFrame, starCatalog);
			magnitudeBands.loadGlowTexture();
			magnitudeBands.computeBands(epochFrame, starCatalog);

			starMarkers = new StarMarkers(epochFrame, useWideView, starCatalog);
			starMarkers.loadMarkerTextures(localeIndex, labelZoom);
			if (useWideView) {
				starMarkers.loadLabelTextures();
			}
			starMarkers.loadLabelTextures();

			constellationNames.loadLabelTextures(localeIndex, labelZoom);

			loadProgress = 80;

			int[] nebulaIcons = {
					R.drawable.galaxy,
					R.drawable.nebula,
					R.drawable.planetary_nebula,
					R.drawable.open_cluster,
					R.drawable.globular_cluster
			};
			nebulaRenderer = new MarkerLayer(epochFrame);
			nebulaRenderer.loadTextures(context.getResources(), nebulaIcons);

			planetLabels.setState(observerRotation, observerState, julianMillis, siderealAngle, latitude, inverseDensityScale);
			planetLabels.buildLabels(context, localeIndex);
			compassRenderer.createLabels(localeIndex);
			skyGrid = new SkyGrid();

			loadProgress = 100;
			// Applied after the textures are loaded, so it changes only the drawing scales in
			// onDrawFrame.
			if (!useWideView && densityScale > 1.2f) {
				densityScale = 1.2f;
			}

			nebulaLayer.loadTexture();
		}
	}

	// ── Geometry setup ───────────────────────────────────
	public final void updateFrustum() {
		// The shorter screen side always spans ±0.1/zoom at the near plane of 0.1, which at zoom 1
		// is 90°. Landscape 1.5 gives ±0.15 × ±0.1, and portrait 0.5 gives scale 5, so ±0.1 ×
		// ±0.2.
		float scale = zoomLevel * 10;
		float ratio = aspectRatio;
		if (ratio < 1.0f) {
			scale *= ratio;
		}
		float left = -ratio / scale;
		float right = ratio / scale;
		float bottom = -1.0f / scale;
		float top = 1.0f / scale;
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, 0.1f, 100f);
	}


	// ── Eclipse / moon phase ─────────────────────────────
	public Calendar[] computeEclipses(Calendar cal) {
		// Refreshes the model's observer with the current derived time values before it searches
		// for eclipse times.
		moonModel.setObserver(observerState, julianMillis, siderealAngle, latitude, longitude, timeZoneHours);
		Calendar[] times = moonModel.prepareRendering(phaseImage, cal, eclipseMode);

		// Expects at least six entries; the clones keep the stored times apart from the model's
		// Calendar objects.
		for (int i = 0; i < 6; i++) {
			if (times[i] != null) {
				eclipseTimes[i] = (Calendar) times[i].clone();
			} else {
				eclipseTimes[i] = null;
			}
		}

		hasEvent = moonModel.hasEvent;
		phaseProjection = moonModel.greatestProjection;

		// The track is computed only when a first contact exists, but the OrbitTrail is rebuilt
		// from trackPoints in every case.
		if (eclipseTimes[0] != null) {
			moonModel.computeTrack(cal);
		}

		if (eclipseTable != null) {
			eclipseTable = null;
		}
		eclipseTable = new OrbitTrail(moonModel.trackPoints);

		timesDirty = false;
		// Renders twenty images, and on success flags the renderer to upload them.
		if (isEclipseReady()) {
			needsRefresh = true;
		}
		return eclipseTimes;
	}

	public boolean isVisibleBetween(Calendar start, Calendar end) {
	    Calendar[] times = { start, end };
	    return moonModel.isVisible(times);
	}

	public Bitmap renderMoonBitmap(Calendar cal) {
		moonModel.setObserver(observerState, julianMillis, siderealAngle, latitude, longitude, timeZoneHours);
		return moonModel.renderMoon(cal, true, darkMode, 1.0f, false);
	}

	public void requestRedraw() {
		// Any exception from requestRender is swallowed.
		try {
			requestRender();
		} catch (Exception e) {
		}
	}

	public MutablePoint getMoonPosition() {
		BodyState planet = observerState.bodies[Ephemeris.Planet.MOON.getIndex()];
		return moonModel.projectToScreen(planet);
	}

	// ── Core scene update ────────────────────────────────
	public void setTime(Calendar cal, boolean redraw) {
		// The exceptions swallowed at the end can leave these fields partly updated.
		try {
			currentTime = cal;
			julianMillis = toJulianMillis(cal, timeZoneHours);
			siderealAngle = toSiderealAngle(julianMillis, longitude);

			// The X rotation by -(π/2 + sidereal angle) and the Y rotation by the colatitude form
			// the frame that takes local yaw/pitch directions into sky coordinates.
			Frame flipY = astroMath.rotateX(-(Math.PI / 2.0 + siderealAngle));
			Frame tiltTo = astroMath.rotateY(Math.PI / 2.0 - Math.toRadians(latitude));
			observerRotation = astroMath.compose(flipY, tiltTo);
			basis = astroMath.basisOf(observerRotation);

			// vecVec aliases viewVector, so its components are overwritten in place before the
			// basis is applied. For example, pitch 45° gives y = 2.
			Vec3 vecVec = viewVector;
			vecVec.x = -(float) Math.cos(Math.toRadians(yawAngle)) * 2.0f;
			vecVec.z = (float) Math.sin(Math.toRadians(yawAngle)) * 2.0f;
			vecVec.y = (float) Math.tan(Math.toRadians(pitchAngle)) * 2.0f;
			viewVector = astroMath.applyBasis(basis, vecVec);

			// The up vector restarts from (0,1,0) on each call, so repeated calls don't stack the
			// basis.
			Vec3 upVec = upVector = astroMath.vector(0f, 1f, 0f);
			upVector = astroMath.applyBasis(basis, upVec);

			if (redraw) {
				requestRedraw();
			}
		} catch (Exception e) {
		}
	}


	/**
	 * setTime runs first so that the rotation and time fields are current before the labels, the
	 * Moon renderer and the sun renderer read them.
	 */
	public void updateSceneWithTime(Calendar cal, boolean recompute) {
		if (cal == null) {
			cal = currentTime;
		}
		setTime(cal, false);

		planetLabels.setState(observerRotation, observerState, julianMillis, siderealAngle, latitude, inverseDensityScale);
		planetLabels.update(recompute);

		sceneRenderer.setup(observerRotation, observerState, julianMillis, siderealAngle, latitude, inverseDensityScale);
		visibleRegionChanged = sceneRenderer.update(nightMode, fieldOfView, angularScale);

		sunRenderer.setView(observerState, inverseDensityScale);
		sunRenderer.update(nightMode, fieldOfView, angularScale);
	}

	/**
	 * Does the same time work as setTime but leaves the view and up vectors alone and requests no
	 * render; obsChanged is passed to planetLabels.update.
	 */
	public void setTimeNoRedraw(Calendar cal, boolean obsChanged) {
		currentTime = cal;
		julianMillis = toJulianMillis(cal, timeZoneHours);
		siderealAngle = toSiderealAngle(julianMillis, longitude);

		Frame flipY = astroMath.rotateX(-(Math.PI / 2.0 + siderealAngle));
		Frame tiltTo = astroMath.rotateY(Math.PI / 2.0 - Math.toRadians(latitude));
		observerRotation = astroMath.compose(flipY, tiltTo);
		basis = astroMath.basisOf(observerRotation);

		planetLabels.setState(observerRotation, observerState, julianMillis, siderealAngle, latitude, inverseDensityScale);
		planetLabels.update(obsChanged);

		sceneRenderer.setup(observerRotation, observerState, julianMillis, siderealAngle, latitude, inverseDensityScale);
		visibleRegionChanged = sceneRenderer.update(nightMode, fieldOfView, angularScale);

		sunRenderer.setView(observerState, inverseDensityScale);
		sunRenderer.update(nightMode, fieldOfView, angularScale);
	}

	// ── Helpers ──────────────────────────────────────────
	public void prepareMoonImage(Calendar cal) {
		// Returns early whenever observerState.count is positive.
		if (observerState.count > 0) {
			return;
		}
		if (cal == null) {
			cal = currentTime;
		}
		moonModel.prepareRendering(phaseImage, cal, eclipseMode);
		// Image slot 0 is filled here, and needsImageLoad makes the next frame prepare it.
		sceneRenderer.bitmaps[0] = moonModel.renderMoon(cal, true, darkMode, 1.0f, true);
		needsImageLoad = true;
	}

	/**
	 * Needs slots 0 and 4. When slot 1 is set, the halves span times 0→1 and 3→4; otherwise they
	 * span 0→2 and 2→4. Each span, in seconds, is wrapped by one day if negative and divided by 7,
	 * and steps -1 to 8 give 10 images per half, 20 in all. A 4200 s span gives 600 s steps, from
	 * -600 s to 4800 s. The start Calendar depends on whether slot 3 is set, which is a separate
	 * test from the slot-1 test.
	 */
	public final boolean isEclipseReady() {
		if (eclipseTimes[0] == null || eclipseTimes[4] == null) {
			return false;
		}

		Calendar saveTime = (Calendar) currentTime.clone();
		moonModel.prepareRendering(phaseImage, currentTime, eclipseMode);
		sceneRenderer.allocate(20, fieldOfView, nightMode);

		int slot = 0;
		for (int half = 0; half < 2; half++) {
			long startTime;
			long endTime;
			if (eclipseTimes[1] != null) {
				startTime = eclipseTimes[half * 3].getTimeInMillis();
				endTime = eclipseTimes[half * 3 + 1].getTimeInMillis();
			} else {
				startTime = eclipseTimes[half * 2].getTimeInMillis();
				endTime = eclipseTimes[half * 2 + 2].getTimeInMillis();
			}

			float duration = (endTime - startTime) / 1000.0f;
			if (duration < 0) {
				duration += 86400.0f;
			}
			duration /= 7.0f;

			for (int step = 0; step < 10; step++) {
				Calendar stepCal;
				if (eclipseTimes[3] != null) {
					stepCal = (Calendar) eclipseTimes[half * 3].clone();
				} else {
					stepCal = (Calendar) eclipseTimes[half * 2].clone();
				}
				stepCal.add(Calendar.SECOND, (int) ((step - 1) * duration));
				moonModel.getMoonInfo(stepCal);
				Bitmap moonImg = moonModel.renderMoon(stepCal, false, darkMode, 1.0f, true);
				sceneRenderer.setBitmap(slot, stepCal, moonImg);
				slot++;
			}
		}

		// Restores the time and the Moon data that the stepping loop changed.
		currentTime = saveTime;
		moonModel.getMoonInfo(saveTime);
		return true;
	}

	// ── GestureDetector.OnGestureListener ────────────────
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	/**
	 * Scroll deltas rotate the view at 0.1° per pixel divided by zoom.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		int pointerCount = e2.getPointerCount();
		// While the view is locked, or when the pointer count is not one, the event is consumed
		// without rotating.
		if (scrollLocked || pointerCount != 1) {
			if (pointerCount == 2) {
				for (int i = 0; i < pointerCount; i++) {
				}
			}
			return true;
		}

		// With zoom 2, angularScale is 45, so dx = 20 moves yaw by 0.1 × 20 × 0.5 = 1°.
		yawAngle -= 0.1f * dx * (angularScale / fieldOfView);

		if (yawAngle >= 360.0f) {
			yawAngle -= 360.0f;
		}
		if (yawAngle < 0.0f) {
			yawAngle += 360.0f;
		}

		viewVector.x = -(float) Math.cos(Math.toRadians(yawAngle)) * 2.0f;
		viewVector.z = (float) Math.sin(Math.toRadians(yawAngle)) * 2.0f;
		pitchAngle -= 0.1f * dy * (angularScale / fieldOfView);

		if (pitchAngle >= 89.0f) {
			pitchAngle = 89.0f;
		}
		if (pitchAngle <= -89.0f) {
			pitchAngle = -89.0f;
		}

		viewVector.y = (float) Math.tan(Math.toRadians(pitchAngle)) * 2.0f;
		viewVector = astroMath.applyBasis(basis, viewVector);

		Vec3 upVec = upVector = astroMath.vector(0f, 1f, 0f);
		upVector = astroMath.applyBasis(basis, upVec);

		// The velocities take the previous delta, not the current one.
		yawVelocity = lastX;
		pitchVelocity = lastY;
		lastX = dx;
		lastY = dy;

		requestRedraw();

		Calendar now = Calendar.getInstance();
		// After a pause of more than 100 ms, the carried velocity is cleared, so a slow release
		// starts no inertia.
		if (lastTouchTime + 100L < now.getTimeInMillis()) {
			yawVelocity = pitchVelocity = 0.0f;
		}
		lastTouchTime = now.getTimeInMillis();

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	// ── Inertia scrolling ────────────────────────────────
	public void applyInertia(boolean start) {
		// Each call advances one step and keeps 95% of the velocity. A velocity of 10 needs about
		// 104 calls to fall below 0.05, and both axes must get there before inertia stops.
		try {
			if (start) {
				inertiaActive = true;
			}
			if (inertiaActive) {
				yawAngle -= 0.1f * yawVelocity * (angularScale / fieldOfView);
				pitchAngle -= 0.1f * pitchVelocity * (angularScale / fieldOfView);
				yawVelocity = (float) (yawVelocity * 0.95);
				pitchVelocity = (float) (pitchVelocity * 0.95);
				setAngles(yawAngle, pitchAngle);
				requestRedraw();
				if (Math.abs(yawVelocity) < 0.05f && Math.abs(pitchVelocity) < 0.05f) {
					inertiaActive = false;
				}
			}
		} catch (Exception e) {
		}
	}

	// ── View initialization ──────────────────────────────
	public void initView(Context context) {
		this.context = context;
		float dm = getContext().getResources().getDisplayMetrics().density;
		screenDensity = dm;

		// Density is capped at 2.0. Density 3.0 therefore gives densityScale ≈ 1.504 and
		// inverseDensityScale ≈ 0.665.
		if (dm > 2.0f) dm = 2.0f;

		inverseDensityScale = 1.33f / dm;
		densityScale = dm / 1.33f;

		// 0 when the default locale is Japan and 1 otherwise; the label loaders receive it.
		localeIndex = 1;
		Locale defaultLocale = Locale.getDefault();
		if (defaultLocale.equals(Locale.JAPAN)) {
			localeIndex = 0;
		}
		renderer = new StarChartRenderer();

		// The client version must be set before setRenderer, and when-dirty mode draws frames only
		// on requestRender.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);

		// Created here because updateSceneWithTime and setTimeNoRedraw call into it.
		sunRenderer = new ShadowMesh(Ephemeris.Planet.SUN.getIndex());

		pointColor = new float[4];
		cycleColor();
	}

	public void setPhaseImages(Bitmap baseImage, Bitmap phase) {
		phaseImage = phase;
		moonModel.setImages(baseImage, phase);
	}

	public boolean showOverlay = true;

	public void resetMoon() {
		moonModel.resetDrawFlag();
		if (eclipseTable != null) {
			eclipseTable = null;
		}
	}

	public StarChartRenderer renderer;

	/**
	 * Copies only the first five slots, so slot 5 keeps its old value; times needs at least five
	 * entries.
	 */
	public void setEclipseTime(Calendar[] times) {
		for (int i = 0; i < 5; i++) {
			if (times[i] != null) {
				eclipseTimes[i] = (Calendar) times[i].clone();
			} else {
				eclipseTimes[i] = null;
			}
		}
	}

	/**
	 * Derived values are not recomputed here; the next setTime applies the change.
	 */
	public void setLocation(double tz, double lat, double lon) {
		timeZoneHours = tz;
		latitude = lat;
		longitude = lon;
	}

	/**
	 * Each bound is corrected once, so only inputs within one turn of [0, 360) are fully wrapped.
	 * basis must already be set by setTime.
	 */
	public final void setAngles(float yaw, float pitch) {
		yawAngle = yaw;
		pitchAngle = pitch;
		if (yawAngle >= 360.0f) {
			yawAngle -= 360.0f;
		}
		if (yawAngle < 0.0f) {
			yawAngle += 360.0f;
		}
		viewVector.x = -(float) Math.cos(Math.toRadians(yawAngle)) * 2.0f;
		viewVector.z = (float) Math.sin(Math.toRadians(yawAngle)) * 2.0f;
		if (pitchAngle >= 89.0f) {
			pitchAngle = 89.0f;
		}
		if (pitchAngle <= -89.0f) {
			pitchAngle = -89.0f;
		}
		viewVector.y = (float) Math.tan(Math.toRadians(pitchAngle)) * 2.0f;
		viewVector = astroMath.applyBasis(basis, viewVector);
		Vec3 upVec = upVector = astroMath.vector(0f, 1f, 0f);
		upVector = astroMath.applyBasis(basis, upVec);
	}

	public void setViewAngles(float yaw, float pitch) {
		setAngles(yaw, pitch);
	}

	/**
	 * frameCount cycles 0 to 5, giving R, R+G, G, G+B, B and B+R at 0.4 over a 0.15 base, with
	 * alpha 0.5.
	 */
	public void cycleColor() {
		frameCount++;
		if (frameCount > 5) {
			frameCount = 0;
		}
		pointColor[0] = 0.15f;
		pointColor[1] = 0.15f;
		pointColor[2] = 0.15f;
		pointColor[3] = 0.5f;
		int colorSlot = frameCount / 2;
		if (frameCount % 2 == 0) {
			pointColor[colorSlot] = 0.4f;
		} else {
			pointColor[colorSlot] = 0.4f;
			if (colorSlot < 2) {
				pointColor[colorSlot + 1] = 0.4f;
			} else {
				pointColor[0] = 0.4f;
			}
		}
	}

	public void setZoom(float zoom, boolean skipRedraw) {
		try {
			float scale = fieldOfView;
			zoomLevel = zoom;
			// Zoom 3 gives angularScale 30 and a frustum a third the width.
			angularScale = scale / zoom;
			updateFrustum();
			if (!skipRedraw) {
				requestRedraw();
			}
		} catch (Exception e) {
		}
	}
}
