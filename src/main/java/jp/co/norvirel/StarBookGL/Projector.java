package jp.co.norvirel.StarBookGL;

/**
 * Coordinate helper: spherical states, vectors and 3x3 rotations. Angles are radians.
 * The rotate* family (Frame) serves the star chart and the moon's horizon and moon-centred
 * chains; the rotation* family (Rotation) serves Ephemeris and the moon map's labels.
 */
public class Projector {

	/** distance, longitude, latitude (radians). */
	public class BodyState {
		public double distance;
		public double longitude;
		public double latitude;
	}

	public static class Vector3 {
		public double x, y, z;
	}

	/** float vector for GL buffers. */
	public static class Vec3 {
		public float x, y, z;
	}

	/** 3x3 rotation, m[row][col]. */
	public static class Frame {
		public final double[][] m = new double[3][3];
	}

	public static class Rotation extends Frame {
	}

	/** the axes of a Frame or Rotation. */
	public static class Basis {
		public final double[][] m = new double[3][3];
	}

	/** azimuth/longitude and altitude/latitude as floats. */
	public static class MutablePoint {
		public float longitude;
		public float latitude;
	}

	public static class Point3f {
		public float x, y, z;
	}

	public static class PixelCoord {
		public float horizontal;
		public float vertical;
	}

	public final Frame identityFrame = frame(1, 0, 0, 0, 1, 0, 0, 0, 1);
	public Basis basis = basisOf(identityFrame);

	private static Frame frame(double a, double b, double c, double d, double e, double f,
			double g, double h, double i) {
		Frame r = new Frame();
		r.m[0][0] = a; r.m[0][1] = b; r.m[0][2] = c;
		r.m[1][0] = d; r.m[1][1] = e; r.m[1][2] = f;
		r.m[2][0] = g; r.m[2][1] = h; r.m[2][2] = i;
		return r;
	}

	private static double[][] product(double[][] a, double[][] b, double[][] r) {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
		return r;
	}

	private static Vector3 apply(double[][] m, double x, double y, double z) {
		return toVector3(m[0][0] * x + m[0][1] * y + m[0][2] * z,
				m[1][0] * x + m[1][1] * y + m[1][2] * z,
				m[2][0] * x + m[2][1] * y + m[2][2] * z);
	}

	private static Vector3 toVector3(double x, double y, double z) {
		Vector3 v = new Vector3();
		v.x = x; v.y = y; v.z = z;
		return v;
	}

	// rotate* family (note: rotateX turns about y, rotateY about x)
	public Frame rotateX(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		return frame(c, 0, -s, 0, 1, 0, s, 0, c);
	}

	public Frame rotateY(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		return frame(1, 0, 0, 0, c, s, 0, -s, c);
	}

	public Frame rotateZ(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		return frame(c, s, 0, -s, c, 0, 0, 0, 1);
	}

	/** A·B: B acts first. */
	public Frame compose(Frame a, Frame b) {
		Frame r = new Frame();
		product(a.m, b.m, r.m);
		return r;
	}

	public Vector3 transform(Frame f, Vector3 v) {
		return apply(f.m, v.x, v.y, v.z);
	}

	// rotation* family: rotationX turns about x (as rotateY), rotationY about y (as rotateX),
	// rotationZ as rotateZ
	public Rotation rotationX(double a) {
		return asRotation(rotateY(a));
	}

	public Rotation rotationY(double a) {
		return asRotation(rotateX(a));
	}

	public Rotation rotationZ(double a) {
		return asRotation(rotateZ(a));
	}

	private static Rotation asRotation(Frame f) {
		Rotation r = new Rotation();
		copy(f.m, r.m);
		return r;
	}

	private static void copy(double[][] from, double[][] to) {
		for (int i = 0; i < 3; i++)
			System.arraycopy(from[i], 0, to[i], 0, 3);
	}

	public Rotation multiply(Rotation a, Rotation b) {
		Rotation r = new Rotation();
		product(a.m, b.m, r.m);
		return r;
	}

	public Vector3 multiply(Rotation r, Vector3 v) {
		return apply(r.m, v.x, v.y, v.z);
	}

	public Vector3 toVector(BodyState b) {
		double cl = Math.cos(b.latitude);
		return toVector3(b.distance * cl * Math.cos(b.longitude),
				b.distance * cl * Math.sin(b.longitude), b.distance * Math.sin(b.latitude));
	}

	public Vector3 toVector(double x, double y, double z) {
		return toVector3(x, y, z);
	}

	public BodyState toSpherical(Vector3 v) {
		BodyState b = new BodyState();
		double rxy = Math.sqrt(v.x * v.x + v.y * v.y);
		b.distance = Math.sqrt(rxy * rxy + v.z * v.z);
		b.longitude = Math.atan2(v.y, v.x);
		b.latitude = Math.atan2(v.z, rxy);
		return b;
	}

	public BodyState fromSpherical(double distance, double longitude, double latitude) {
		BodyState b = new BodyState();
		b.distance = distance;
		b.longitude = longitude;
		b.latitude = latitude;
		return b;
	}

	public Vector3 add(Vector3 a, Vector3 b) {
		return toVector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public Vector3 subtract(Vector3 a, Vector3 b) {
		return toVector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/** horizontal state to azimuth (north 0, east π/2) in longitude, altitude in latitude. */
	public MutablePoint toScreen(BodyState h) {
		MutablePoint p = new MutablePoint();
		double az = -h.longitude % (2 * Math.PI);
		p.longitude = (float) (az < 0 ? az + 2 * Math.PI : az);
		p.latitude = (float) h.latitude;
		return p;
	}

	public MutablePoint toMutablePoint(BodyState b) {
		MutablePoint p = new MutablePoint();
		p.longitude = (float) b.longitude;
		p.latitude = (float) b.latitude;
		return p;
	}

	/** unit vector of a point. */
	public Vec3 toVec3(MutablePoint p) {
		double cl = Math.cos(p.latitude);
		return vector((float) (cl * Math.cos(p.longitude)), (float) (cl * Math.sin(p.longitude)),
				(float) Math.sin(p.latitude));
	}

	public Vec3 vector(float x, float y, float z) {
		Vec3 v = new Vec3();
		v.x = x; v.y = y; v.z = z;
		return v;
	}

	/** the axes of f (same matrix); it also becomes the basis project/unproject use. */
	public Basis basisOf(Frame f) {
		Basis b = new Basis();
		copy(f.m, b.m);
		basis = b;
		return b;
	}

	public Vec3 applyBasis(Basis b, Vec3 v) {
		Vector3 r = apply(b.m, v.x, v.y, v.z);
		return vector((float) r.x, (float) r.y, (float) r.z);
	}

	public void setBasis(Basis b) {
		basis = b;
	}

	/** a point in the basis' frame to screen offsets: horizontal from y, vertical from x. */
	public PixelCoord project(float x, float y, float z) {
		double[][] m = basis.m;
		PixelCoord p = new PixelCoord();
		p.vertical = (float) (m[0][0] * x + m[1][0] * y + m[2][0] * z);
		p.horizontal = (float) (m[0][1] * x + m[1][1] * y + m[2][1] * z);
		return p;
	}

	/** a screen point (x, y, depth) back into the basis' frame. */
	public Point3f unproject(float x, float y, float z) {
		Vector3 r = apply(basis.m, x, y, z);
		Point3f p = new Point3f();
		p.x = (float) r.x; p.y = (float) r.y; p.z = (float) r.z;
		return p;
	}

	/** precession from the mean equator of fromYear to that of toYear (IAU 1976). */
	public Frame precessionFrame(double fromYear, double toYear) {
		double T = (fromYear - 2000.0) / 100.0, t = (toYear - fromYear) / 100.0;
		double as = Math.PI / 180.0 / 3600.0;
		double w = 2306.2181 + 1.39656 * T - 0.000139 * T * T;
		double zeta = (w * t + (0.30188 - 0.000344 * T) * t * t + 0.017998 * t * t * t) * as;
		double z = (w * t + (1.09468 + 0.000066 * T) * t * t + 0.018203 * t * t * t) * as;
		double theta = ((2004.3109 - 0.85330 * T - 0.000217 * T * T) * t
				- (0.42665 + 0.000217 * T) * t * t - 0.041833 * t * t * t) * as;
		return compose(rotateZ(-z), compose(rotateX(theta), rotateZ(-zeta)));
	}
}
