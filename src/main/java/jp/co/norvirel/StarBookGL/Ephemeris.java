/*
 * Computes positions of the Sun, the Moon and the planets from trigonometric series in a time
 * argument T, for a time and observer set beforehand through setTimeAndLocation. computeAll walks
 * the indices SUN to PLUTO. For each it calls calculatePosition, which sums the series and returns
 * ecliptic angles in radians, and then correctPosition, which rewrites the same slot of the shared
 * bodies array in place. correctPosition shifts planets to geocentric, applies small longitude and
 * latitude terms, rotates every body by the obliquity and makes the Moon topocentric. moonPosition
 * runs the Moon through the same path and then derives further angles from the lunar node and
 * inclination. All of these methods read terrestrialJulianDay and the observer fields, so
 * setTimeAndLocation must run first.
 */
package jp.co.norvirel.StarBookGL;

/**
 * Extends CometCatalog. The Projector held in math supplies every vector and spherical conversion
 * used here.
 */
public class Ephemeris extends CometCatalog {
	
	/**
	 * Not read or written by any method shown here.
	 */
	public int		count;
	/**
	 * Day count stored by setTimeAndLocation. The series use terrestrialJulianDay instead.
	 */
	public double	julianDay;
	/**
	 * Source of T in computeAll and moonPosition as (terrestrialJulianDay - 51544.5) / 36525. It
	 * is zero until setTimeAndLocation runs, which gives a large negative T.
	 */
	public double	terrestrialJulianDay;
	/**
	 * Holds the local sidereal angle in radians, not a geographic longitude. computeAll and
	 * moonPosition pass it on to correctPosition as siderealAngle.
	 */
	public double	observerLongitude;
	/**
	 * Latitude in degrees. toTopocentric converts it to radians on every call.
	 */
	public double	observerLatitude;
	public Projector.Frame	epochFrame;
	public float	scale;
	/**
	 * One slot per index from SUN (0) to PLUTO (9), matching Planet.index. Slots are null until
	 * computeAll or moonPosition fills them, and correctPosition overwrites a slot with its
	 * corrected state.
	 */
	public Projector.BodyState[]	bodies;
	/**
	 * Allocated as 10 rows of 30 null references, but not used by the methods shown here.
	 */
	public Projector.BodyState[][]	bodyCache;
	public Projector.BodyState[]	aux;
	public float[]	values;
	/**
	 * Also needed to create BodyState objects. BodyState is an inner class of Projector, so it is
	 * created with math.new BodyState().
	 */
	public Projector	math;
	
	/**
	 * Allocates the state arrays and the Projector before loadComets is invoked. None of the
	 * BodyState slots are filled here.
	 */
	public Ephemeris(){
		bodies = new Projector.BodyState[10];
		bodyCache = new Projector.BodyState[bodies.length][30];
		aux = new Projector.BodyState[5];
		values = new float[10];
		math = new Projector();
		loadComets();
	}

	/**
	 * index matches declaration order (SUN 0 through END 10), so it equals ordinal(). END is a
	 * sentinel with empty names and no slot in bodies.
	 */
	public enum Planet{

		SUN(0,"太陽","Sun"),
		MOON(1,"月","Moon"),
    	MERCURY(2,"水星","Mercury"),
    	VENUS(3,"金星","Venus"),
    	MARS(4,"火星","Mars"),
    	JUPITER(5,"木星","Jupiter"),
    	SATURN(6,"土星","Saturn"),
    	URANUS(7,"天王星","Uranus"),
    	NEPTUNE(8,"海王星","Neptune"),
    	PLUTO(9,"冥王星","Pluto"),
    	END(10,"","");
		
		/**
		 * Each constant owns its own two-element array: Japanese name at 0, English name at 1. The
		 * reference is final, but the elements are not.
		 */
		public final String[] names = new String[2];
		public final int index;
	
		private Planet(int index, String japaneseName, String englishName){
			this.index=index;
			names[0]=japaneseName;
			names[1]=englishName;
		}
		/**
		 * Returns a new array on each call, in index order, with END included as the last element.
		 */
		public static Planet[] allPlanets(){
			return new Planet[]{
					SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, END
			};
		}
	
		// unknown indices map to SUN
		public Planet fromIndex(int i){
			// Starts as SUN so that the default branch returns SUN. fromIndex is an instance
			// method, so callers reach it through any constant, as calculatePosition does with
			// Planet.END.fromIndex.
			Planet planet = SUN;
			switch (i) {
			case 0:
				planet = SUN;
				break;
			case 1:
				planet = MOON;
				break;
			case 2:
				planet = MERCURY;
				break;
			case 3:
				planet = VENUS;
				break;
			case 4:
				planet = MARS;
				break;
			case 5:
				planet = JUPITER;
				break;
			case 6:
				planet = SATURN;
				break;
			case 7:
				planet = URANUS;
				break;
			case 8:
				planet = NEPTUNE;
				break;
			case 9:
				planet = PLUTO;
				break;
			// Index 10 yields END. calculatePosition then takes its END branch instead of running
			// a series.
			case 10:
				planet = END;
				break;
			default:
				break;
			}
			return planet;
		}
		
		public int getIndex(){
			return index;
		}
		/**
		 * i selects the language: 0 gives Japanese and 1 gives English. Any other value throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getName(int i){
			return names[i];
		}
	};
	
	// converts the heliocentric position to geocentric equatorial coordinates
	public final void correctPosition(int index, double T, double siderealAngle){
		// Stays zero for the Sun and the Moon, so their obliquity below has no added term.
		double angleCorr = 0.0;
		// Indexed by body index and read only in the planet branch. The two leading zeros keep the
		// Sun and the Moon aligned with their indices.
		double[] magObliq = new double[]{
				0.0, 0.0, 00.00347, 00.00484, 00.00700,
				00.01298, 00.01756, 00.02490, 00.03121,
				00.03461
		};
		// Recomputed here instead of read from bodies[0]. In computeAll, bodies[0] has already
		// been rotated by the obliquity before the planets are processed, so reading it would add
		// vectors from two different frames.
		Projector.BodyState sun = calculatePosition(Planet.SUN.getIndex(), T);
		// Only MERCURY through PLUTO (indices above 1) take the geocentric shift and the longitude
		// and latitude terms.
		if (index > Planet.MOON.getIndex()) {
			Projector.Vector3 heliocentric = math.toVector(bodies[index]);
			// Adding the Sun's vector to the planet's vector gives the planet's position relative
			// to the origin of the Sun state. The spherical form of that sum is geo.
			Projector.Vector3 geocentric = math.add(heliocentric,
					math.toVector(sun));
			Projector.BodyState geo = math.toSpherical(geocentric);
			// The first term depends on the angle between the planet's new longitude and the Sun's
			// longitude. The second depends on magObliq for this planet and is divided by the
			// heliocentric distance, so it shrinks for the outer planets.
			double dPLon = Math.cos(geo.longitude - sun.longitude) * -9.936159431603718e-05
					- magObliq[index] * 0.017453292519943295
					* Math.cos(geo.longitude - bodies[index].longitude)
					/ bodies[index].distance;
			// Angle linear in T in degrees, turned into radians by the same factor as the
			// longitude terms above. It feeds both dPLonN and angleCorr.
			double dN = (125.04 - 1934.136 * T)
					* 0.017453292519943295;
			double dPLonN = Math.sin(dN) * -8.342673824532896e-05;
			// Second angle, also linear in T. Its sine adds to longitude through dPLonL and its
			// cosine adds to angleCorr.
			double dL = (72001.539 * T + 200.93)
					* 0.017453292519943295;
			double dPLonL = Math.sin(dL) * 6.457718232379019e-06;
			// Shared by two later steps: scaled by sin(geo.longitude) it adjusts latitude, and it
			// is added to the obliquity below.
			angleCorr = Math.cos(dN) * 4.468042885105484e-05
					+ Math.cos(dL) * 2.7925268031909274e-06;
			// The three longitude terms are summed onto the geocentric longitude. The latitude
			// changes only through angleCorr.
			double newlon = dPLon + geo.longitude + (dPLonN + dPLonL);
			double newlat = geo.latitude + Math.sin(geo.longitude) * angleCorr;
			// Rebuilds the state with the geocentric distance, so the planet's distance from here
			// on is measured from the new origin, not from the Sun.
			bodies[index] = math.fromSpherical(geo.distance,
					newlon, newlat);
		} else {
			if (index == 0) {
				double distance = bodies[index].distance;
			}
		}
		// Decreases linearly with T and includes angleCorr for planets only. Example: at T = 0
		// with angleCorr = 0, the value is the bare constant.
		double obliquity = 0.4090927848297817 - 0.00022696261592934262 * T
				+ angleCorr;
		// Rotation about the X axis by -obliquity. It applies to every index, the Sun and the Moon
		// included, so after this call the slot no longer holds ecliptic angles.
		bodies[index] = math.toSpherical(math.multiply(math.rotationX(-obliquity),
				math.toVector(bodies[index])));
		// Only the Moon is shifted to the observer, and only after the rotation, so that the
		// observer vector built from the sidereal angle shares the rotated frame.
		if (index == Planet.MOON.getIndex()) {
			bodies[index] = toTopocentric(bodies[index],
					siderealAngle);
		}
	}
	
	public boolean computeAll() {
		// Reference day count. T is the number of 36525-day spans from it, for example
		// terrestrialJulianDay 88069.5 gives T = 1.
		double d = 51544.500000000000D;
		double T;
		T = (terrestrialJulianDay - d) / 36525D;
		// Covers indices 0 to 9. END (10) has no slot in bodies and is excluded.
		for (int i = Planet.SUN.getIndex(); i <= Planet.PLUTO.getIndex(); i++) {
			// The slot must be filled before correctPosition runs, because correctPosition reads
			// and replaces bodies[i].
			bodies[i] = calculatePosition(i, T);
			correctPosition(i, T, observerLongitude);
		}

		// No path returns false. Callers cannot use the result to detect failure.
		return true;
	}

	/**
	 * Truncating remainder whose result keeps the sign of x. For example, mod(370, 360) = 10 and
	 * mod(-30, 360) = -30. The (int) cast saturates when x / y exceeds the int range.
	 */
	public double mod(double x, double y) {
		return x - y * (int) (x / y);
	}

	public Projector.BodyState moonPosition() {

		// New state returned to the caller and not stored in bodies. Its distance field ends up
		// holding an angle from asin, not a length.
		Projector.BodyState bodystate = math.new BodyState();
		double d = 51544.500000000000D;
		double T = (terrestrialJulianDay - d) / 36525D;
		Projector.BodyState moon = calculatePosition(
				Planet.MOON.getIndex(), T);
		// Stores the raw ecliptic Moon so that correctPosition can rotate it and make it
		// topocentric. bodies[MOON] is then read at the end of this method, while moonLon and
		// moonLat below come from the local moon state.
		bodies[Planet.MOON.getIndex()] = moon;
		correctPosition(Planet.MOON.getIndex(), T, observerLongitude);
		// dL and dC are left unreduced. They appear only inside sin and cos, through the sums and
		// differences built further down.
		double dL = (445267.11148 * T + 297.85036) * Math.PI / 180;
		double dC = (477198.867398 * T + 134.96298) * Math.PI / 180;
		// dCl and dMeanNode are reduced with mod by 2π. For non-negative arguments the result lies
		// in [0, 2π), which bounds the longitude wrap below.
		double dCl = mod((483202.017538 * T + 93.27191) * Math.PI / 180,
				6.283185307179586);
		double dMeanNode = mod((125.0445479 - 1934.1362891 * T) * Math.PI / 180,
				6.283185307179586);
		double moonLon = moon.longitude;
		double moonLat = moon.latitude;
		// Longitude measured from the mean node. Rotating by the inclination constant below turns
		// it into angles relative to that node.
		double lonFromNode = moonLon - dMeanNode;
		double ic = Math.cos(0.026920307448610938);
		double is = Math.sin(0.026920307448610938);
		// atan2 gives a value in [-π, π], and subtracting dCl in [0, 2π) gives [-3π, π]. One step
		// of 2π per side then brings the result back into [-π, π]. For example, -3.5 becomes about
		// 2.78.
		bodystate.longitude = Math.atan2(Math.sin(lonFromNode) * Math.cos(moonLat) * ic
				- Math.sin(moonLat) * is,
				Math.cos(lonFromNode) * Math.cos(moonLat)) - dCl;
		if (bodystate.longitude > Math.PI)
			bodystate.longitude -= 6.2831853071795862D;
		if (bodystate.longitude < -Math.PI)
			bodystate.longitude += 6.2831853071795862D;
		// asin keeps the latitude within [-π/2, π/2], with the same node-relative angle and
		// inclination as the longitude.
		bodystate.latitude = Math.asin(-Math.sin(lonFromNode) * Math.cos(moonLat) * is
				- Math.sin(moonLat) * ic);
		// Combinations of dC, dCl and dL shared by the dI and dNode series, computed once here.
		double twoCl = dCl * 2.0;
		double cMinus2Cl = dC - twoCl;
		double twoL = dL * 2.0;
		double twoClMinus2L = twoCl - twoL;
		double cMinus2L = dC - twoL;
		double cPlusCl = dC + dCl;
		double cPlus2Cl = dC + twoCl;
		double cMinusCl = dC - dCl;
		double cPlus2ClMinus2L = cPlus2Cl - twoL;
		// perturbation of the lunar orbit inclination
		double dI = Math.cos(dC) * -0.00048031461014883946
				- Math.sin(dCl) * 0.000391826417072727
				+ Math.cos(cMinus2Cl) * 0.00011938052083641214
				- Math.cos(twoCl) * 5.1138147083433856e-05
				- Math.cos(twoClMinus2L) * 1.48352986419518e-05
				- Math.cos(cMinus2L) * 9.424777960769379e-06
				- Math.sin(cPlusCl) * 3.490658503988659e-06
				- Math.cos(cPlus2Cl) * 3.490658503988659e-06
				- Math.cos(cMinusCl) * 3.490658503988659e-06
				- Math.cos(cPlus2ClMinus2L) * 2.443460952792061e-06;
		// perturbed longitude of the ascending node
		double dNode = dMeanNode + (Math.sin(dC) * -0.0004914847173616032
				+ Math.cos(dCl) * 0.00039165188414752757
				- Math.sin(cMinus2Cl) * 0.00011903145498601327
				- Math.sin(twoCl) * 4.8694686130641796e-05
				- Math.sin(twoClMinus2L) * 1.4486232791552936e-05
				+ Math.sin(cMinus2L) * 1.2042771838760873e-05
				+ Math.cos(cPlusCl) * 6.981317007977318e-06
				- Math.sin(2.0 * dC) * 4.363323129985824e-06
				- Math.sin(cPlus2Cl) * 4.014257279586958e-06
				+ Math.cos(cMinusCl) * 3.490658503988659e-06
				+ Math.sin(cMinusCl) * 3.3161255787892265e-06
				+ Math.sin(cPlus2ClMinus2L) * 2.2689280275926284e-06
				+ Math.cos(dC - dCl * 3.0) * 1.7453292519943296e-06) / is;
		// The perturbation dI is added to the same constant used for ic and is.
		double inclination = dI + 0.026920307448610938;
		// axisY and axisX are components built from the perturbed inclination, the node and the
		// obliquity. The obliquity here is the bare linear value, without the planet term from
		// correctPosition.
		double axisY = Math.sin(inclination) * Math.sin(dNode);
		double obliquity = 0.4090927848297817 - 0.00022696261592934262 * T;
		double axisX = Math.sin(inclination) * Math.cos(dNode) * Math.cos(obliquity)
				- Math.cos(inclination) * Math.sin(obliquity);
		// atan2 keeps the quadrant of the axis direction, which a plain atan of the ratio would
		// lose.
		double axisAngle = Math.atan2(axisY, axisX);
		// Uses the corrected longitude in bodies[MOON], not moonLon. Math.asin returns NaN if its
		// argument leaves [-1, 1], and the value is infinite when cos(bodystate.latitude) is zero.
		bodystate.distance = -Math.asin(Math.sqrt(axisY * axisY + axisX * axisX)
				* Math.cos(bodies[Planet.MOON.getIndex()].longitude - axisAngle)
				/ Math.cos(bodystate.latitude));
		return bodystate;
	}

	// series give longitude and latitude in degrees; both are returned in radians
	public final Projector.BodyState calculatePosition(int index,
			double T) {
		// Each planet case sums degrees into longitude and latitude and raw units into distance.
		// The shared lines after the switch convert the angles.
		Projector.BodyState k_result = math.new BodyState();
		// An index outside 0..10, negative values included, falls to SUN, so the Sun series is
		// returned for it.
		Planet planet = Planet.END.fromIndex(index);
		switch (planet) {
		case SUN: {
			// Reused twice in the longitude, once plain and once multiplied by T, so the amplitude
			// of that term drifts as 1.9147 - 0.0048T.
			double meanAnomaly = (35999.05 * T + 267.52) * Math.PI / 180;
			k_result.longitude = 36000.7695 * T + 280.4659
					+ 1.9147 * Math.cos(meanAnomaly)
					- 0.0048 * T * Math.cos(meanAnomaly)
					+ 0.02 * Math.cos((71998.1 * T + 265.1) * Math.PI / 180)
					+ 0.002 * Math.cos((32964.0 * T + 158.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((19.0 * T + 159.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((445267.0 * T + 208.0) * Math.PI / 180)
					+ 0.0015 * Math.cos((45038.0 * T + 254.0) * Math.PI / 180)
					+ 0.0013 * Math.cos((22519.0 * T + 352.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((65929.0 * T + 45.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((3035.0 * T + 110.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((9038.0 * T + 64.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((33718.0 * T + 316.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((155.0 * T + 118.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((2281.0 * T + 221.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((29930.0 * T + 48.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((31557.0 * T + 161.0) * Math.PI / 180);
			k_result.latitude = 0.0;
			double anomaly = (35999.05 * T + 177.53) * Math.PI / 180;
			// The first term has a zero argument, so its cosine is 1 and it contributes the
			// constant 1.00014.
			k_result.distance = 1.00014 * Math.cos((0.0 * T + 0.0) * Math.PI / 180)
					+ 0.016706 * Math.cos(anomaly)
					- 4.2e-05 * T * Math.cos(anomaly)
					+ 0.000139 * Math.cos((71998.0 * T + 175.0) * Math.PI / 180)
					+ 3.1e-05 * Math.cos((445267.0 * T + 298.0) * Math.PI / 180)
					+ 1.6e-05 * Math.cos((32964.0 * T + 68.0) * Math.PI / 180)
					+ 1.6e-05 * Math.cos((45038.0 * T + 164.0) * Math.PI / 180)
					+ 5e-06 * Math.cos((22519.0 * T + 233.0) * Math.PI / 180)
					+ 5e-06 * Math.cos((33718.0 * T + 226.0) * Math.PI / 180);
			break;
		}
		case MOON: {
			// The longitude grows by about 481268 degrees per unit T. Only mod at the end of the
			// method brings it back into one turn.
			k_result.longitude = 481267.8809 * T + 218.3162
					+ 6.2888 * Math.cos((477198.868 * T + 44.963) * Math.PI / 180)
					+ 1.274 * Math.cos((413335.35 * T + 10.74) * Math.PI / 180)
					+ 0.6583 * Math.cos((890534.22 * T + 145.7) * Math.PI / 180)
					+ 0.2136 * Math.cos((954397.74 * T + 179.93) * Math.PI / 180)
					+ 0.1851 * Math.cos((35999.05 * T + 87.53) * Math.PI / 180)
					+ 0.1144 * Math.cos((966404.0 * T + 276.5) * Math.PI / 180)
					+ 0.0588 * Math.cos((63863.5 * T + 124.2) * Math.PI / 180)
					+ 0.0571 * Math.cos((377336.3 * T + 13.2) * Math.PI / 180)
					+ 0.0533 * Math.cos((1367733.1 * T + 280.7) * Math.PI / 180)
					+ 0.0458 * Math.cos((854535.2 * T + 148.2) * Math.PI / 180)
					+ 0.0409 * Math.cos((441199.8 * T + 47.4) * Math.PI / 180)
					+ 0.0347 * Math.cos((445267.1 * T + 27.9) * Math.PI / 180)
					+ 0.0304 * Math.cos((513197.9 * T + 222.5) * Math.PI / 180)
					+ 0.0154 * Math.cos((75870.0 * T + 41.0) * Math.PI / 180)
					+ 0.0125 * Math.cos((1443603.0 * T + 52.0) * Math.PI / 180)
					+ 0.011 * Math.cos((489205.0 * T + 142.0) * Math.PI / 180)
					+ 0.0107 * Math.cos((1303870.0 * T + 246.0) * Math.PI / 180)
					+ 0.01 * Math.cos((1431597.0 * T + 315.0) * Math.PI / 180)
					+ 0.0085 * Math.cos((826671.0 * T + 111.0) * Math.PI / 180)
					+ 0.0079 * Math.cos((449334.0 * T + 188.0) * Math.PI / 180)
					+ 0.0068 * Math.cos((926533.0 * T + 323.0) * Math.PI / 180)
					+ 0.0052 * Math.cos((31932.0 * T + 107.0) * Math.PI / 180)
					+ 0.005 * Math.cos((481266.0 * T + 205.0) * Math.PI / 180)
					+ 0.004 * Math.cos((1331734.0 * T + 283.0) * Math.PI / 180)
					+ 0.004 * Math.cos((1844932.0 * T + 56.0) * Math.PI / 180)
					+ 0.004 * Math.cos((133.0 * T + 29.0) * Math.PI / 180)
					+ 0.0038 * Math.cos((1781068.0 * T + 21.0) * Math.PI / 180)
					+ 0.0037 * Math.cos((541062.0 * T + 259.0) * Math.PI / 180)
					+ 0.0028 * Math.cos((1934.0 * T + 145.0) * Math.PI / 180)
					+ 0.0027 * Math.cos((918399.0 * T + 182.0) * Math.PI / 180)
					+ 0.0026 * Math.cos((1379739.0 * T + 17.0) * Math.PI / 180)
					+ 0.0024 * Math.cos((99863.0 * T + 122.0) * Math.PI / 180)
					+ 0.0023 * Math.cos((922466.0 * T + 163.0) * Math.PI / 180)
					+ 0.0022 * Math.cos((818536.0 * T + 151.0) * Math.PI / 180)
					+ 0.0021 * Math.cos((990397.0 * T + 357.0) * Math.PI / 180)
					+ 0.0021 * Math.cos((71998.0 * T + 85.0) * Math.PI / 180)
					+ 0.0021 * Math.cos((341337.0 * T + 16.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((401329.0 * T + 274.0) * Math.PI / 180)
					+ 0.0016 * Math.cos((1856938.0 * T + 152.0) * Math.PI / 180)
					+ 0.0012 * Math.cos((1267871.0 * T + 249.0) * Math.PI / 180)
					+ 0.0011 * Math.cos((1920802.0 * T + 186.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((858602.0 * T + 129.0) * Math.PI / 180)
					+ 0.0008 * Math.cos((1403732.0 * T + 98.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((790672.0 * T + 114.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((405201.0 * T + 50.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((485333.0 * T + 186.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((27864.0 * T + 127.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((111869.0 * T + 38.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((2258267.0 * T + 156.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((1908795.0 * T + 90.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((1745069.0 * T + 24.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((509131.0 * T + 242.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((39871.0 * T + 223.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((12006.0 * T + 187.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((958465.0 * T + 340.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((381404.0 * T + 354.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((349472.0 * T + 337.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((1808933.0 * T + 58.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((549197.0 * T + 220.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((4067.0 * T + 70.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((2322131.0 * T + 191.0) * Math.PI / 180);
			// No secular term: the latitude is purely periodic, with the 5.1281-degree term
			// dominant.
			k_result.latitude = 5.1281 * Math.cos((483202.019 * T + 3.273) * Math.PI / 180)
					+ 0.2806 * Math.cos((960400.89 * T + 138.24) * Math.PI / 180)
					+ 0.2777 * Math.cos((6003.15 * T + 48.31) * Math.PI / 180)
					+ 0.1733 * Math.cos((407332.2 * T + 52.43) * Math.PI / 180)
					+ 0.0554 * Math.cos((896537.4 * T + 104.0) * Math.PI / 180)
					+ 0.0463 * Math.cos((69866.7 * T + 82.5) * Math.PI / 180)
					+ 0.0326 * Math.cos((1373736.2 * T + 239.0) * Math.PI / 180)
					+ 0.0172 * Math.cos((1437599.8 * T + 273.2) * Math.PI / 180)
					+ 0.0093 * Math.cos((884531.0 * T + 187.0) * Math.PI / 180)
					+ 0.0088 * Math.cos((471196.0 * T + 87.0) * Math.PI / 180)
					+ 0.0082 * Math.cos((371333.0 * T + 55.0) * Math.PI / 180)
					+ 0.0043 * Math.cos((547066.0 * T + 217.0) * Math.PI / 180)
					+ 0.0042 * Math.cos((1850935.0 * T + 14.0) * Math.PI / 180)
					+ 0.0034 * Math.cos((443331.0 * T + 230.0) * Math.PI / 180)
					+ 0.0025 * Math.cos((860538.0 * T + 106.0) * Math.PI / 180)
					+ 0.0022 * Math.cos((481268.0 * T + 308.0) * Math.PI / 180)
					+ 0.0022 * Math.cos((1337737.0 * T + 241.0) * Math.PI / 180)
					+ 0.0021 * Math.cos((105866.0 * T + 80.0) * Math.PI / 180)
					+ 0.0019 * Math.cos((924402.0 * T + 141.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((820668.0 * T + 153.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((519201.0 * T + 181.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((1449606.0 * T + 10.0) * Math.PI / 180)
					+ 0.0015 * Math.cos((42002.0 * T + 46.0) * Math.PI / 180)
					+ 0.0015 * Math.cos((928469.0 * T + 121.0) * Math.PI / 180)
					+ 0.0015 * Math.cos((996400.0 * T + 316.0) * Math.PI / 180)
					+ 0.0014 * Math.cos((29996.0 * T + 129.0) * Math.PI / 180)
					+ 0.0013 * Math.cos((447203.0 * T + 6.0) * Math.PI / 180)
					+ 0.0013 * Math.cos((37935.0 * T + 65.0) * Math.PI / 180)
					+ 0.0011 * Math.cos((1914799.0 * T + 48.0) * Math.PI / 180)
					+ 0.001 * Math.cos((1297866.0 * T + 288.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((1787072.0 * T + 340.0) * Math.PI / 180)
					+ 0.0008 * Math.cos((972407.0 * T + 235.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((1309873.0 * T + 205.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((559072.0 * T + 134.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((1361730.0 * T + 322.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((848532.0 * T + 190.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((419339.0 * T + 149.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((948395.0 * T + 222.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((2328134.0 * T + 149.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((1024264.0 * T + 352.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((932536.0 * T + 282.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((1409735.0 * T + 57.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((226470.0 * T + 115.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((1814936.0 * T + 16.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((335334.0 * T + 57.0) * Math.PI / 180);
			// horizontal parallax in degrees
			double parallax = 0.05182 * Math.cos((477198.868 * T + 134.963) * Math.PI / 180)
					+ 0.950725
					+ 0.00953 * Math.cos((413335.35 * T + 100.74) * Math.PI / 180)
					+ 0.007842 * Math.cos((890534.22 * T + 235.7) * Math.PI / 180)
					+ 0.002824 * Math.cos((954397.74 * T + 269.93) * Math.PI / 180)
					+ 0.000858 * Math.cos((1367733.1 * T + 10.7) * Math.PI / 180)
					+ 0.000531 * Math.cos((854535.2 * T + 238.2) * Math.PI / 180)
					+ 0.0004 * Math.cos((377336.3 * T + 103.2) * Math.PI / 180)
					+ 0.000319 * Math.cos((441199.8 * T + 137.4) * Math.PI / 180)
					+ 0.000271 * Math.cos((445267.0 * T + 118.0) * Math.PI / 180)
					+ 0.000263 * Math.cos((513198.0 * T + 312.0) * Math.PI / 180)
					+ 0.000197 * Math.cos((489205.0 * T + 232.0) * Math.PI / 180)
					+ 0.000173 * Math.cos((1431597.0 * T + 45.0) * Math.PI / 180)
					+ 0.000167 * Math.cos((1303870.0 * T + 336.0) * Math.PI / 180)
					+ 0.000111 * Math.cos((35999.0 * T + 178.0) * Math.PI / 180)
					+ 0.000103 * Math.cos((826671.0 * T + 201.0) * Math.PI / 180)
					+ 8.4e-05 * Math.cos((63864.0 * T + 214.0) * Math.PI / 180)
					+ 8.3e-05 * Math.cos((926533.0 * T + 53.0) * Math.PI / 180)
					+ 7.8e-05 * Math.cos((1844932.0 * T + 146.0) * Math.PI / 180)
					+ 7.3e-05 * Math.cos((1781068.0 * T + 111.0) * Math.PI / 180)
					+ 6.4e-05 * Math.cos((1331734.0 * T + 13.0) * Math.PI / 180)
					+ 6.3e-05 * Math.cos((449334.0 * T + 278.0) * Math.PI / 180)
					+ 4.1e-05 * Math.cos((481266.0 * T + 295.0) * Math.PI / 180)
					+ 3.4e-05 * Math.cos((918399.0 * T + 272.0) * Math.PI / 180)
					+ 3.3e-05 * Math.cos((541062.0 * T + 349.0) * Math.PI / 180)
					+ 3.1e-05 * Math.cos((922466.0 * T + 253.0) * Math.PI / 180)
					+ 3e-05 * Math.cos((75870.0 * T + 131.0) * Math.PI / 180)
					+ 2.9e-05 * Math.cos((990397.0 * T + 87.0) * Math.PI / 180)
					+ 2.6e-05 * Math.cos((818536.0 * T + 241.0) * Math.PI / 180)
					+ 2.3e-05 * Math.cos((553069.0 * T + 266.0) * Math.PI / 180)
					+ 1.9e-05 * Math.cos((1267871.0 * T + 339.0) * Math.PI / 180)
					+ 1.3e-05 * Math.cos((1403732.0 * T + 188.0) * Math.PI / 180)
					+ 1.3e-05 * Math.cos((341337.0 * T + 106.0) * Math.PI / 180)
					+ 1.3e-05 * Math.cos((401329.0 * T + 4.0) * Math.PI / 180)
					+ 1.2e-05 * Math.cos((2258267.0 * T + 246.0) * Math.PI / 180)
					+ 1.1e-05 * Math.cos((1908795.0 * T + 180.0) * Math.PI / 180)
					+ 1.1e-05 * Math.cos((858602.0 * T + 219.0) * Math.PI / 180)
					+ 1e-05 * Math.cos((1745069.0 * T + 114.0) * Math.PI / 180)
					+ 9e-06 * Math.cos((790672.0 * T + 204.0) * Math.PI / 180)
					+ 7e-06 * Math.cos((2322131.0 * T + 281.0) * Math.PI / 180)
					+ 7e-06 * Math.cos((1808933.0 * T + 148.0) * Math.PI / 180)
					+ 6e-06 * Math.cos((485333.0 * T + 276.0) * Math.PI / 180)
					+ 6e-06 * Math.cos((99863.0 * T + 212.0) * Math.PI / 180)
					+ 5e-06 * Math.cos((405201.0 * T + 140.0) * Math.PI / 180);
			// distance in AU from the parallax and the Earth radius
			k_result.distance = 4.2635232707524516e-05 / Math.sin(parallax * Math.PI / 180);
			break;
		}
		case MERCURY: {
			// arg1 and arg2 each appear twice, plain and multiplied by T, so their amplitudes
			// change linearly with T. The same pattern holds for lat1 to lat3 and dist1 and dist2.
			double arg1 = (149472.5153 * T + 84.7947) * Math.PI / 180;
			double arg2 = (298945.031 * T + 259.589) * Math.PI / 180;
			// Mercury's longitude alone carries a T squared term, 3e-05 * T * T.
			k_result.longitude = 149474.0714 * T + 252.2502
					+ 3e-05 * T * T
					+ 23.4405 * Math.cos(arg1)
					+ 0.0023 * T * Math.cos(arg1)
					+ 2.9818 * Math.cos(arg2)
					+ 0.0006 * T * Math.cos(arg2)
					+ 0.5258 * Math.cos((448417.55 * T + 74.38) * Math.PI / 180)
					+ 0.1796 * Math.cos((298945.77 * T + 137.84) * Math.PI / 180)
					+ 0.1061 * Math.cos((597890.1 * T + 249.2) * Math.PI / 180)
					+ 0.085 * Math.cos((149473.3 * T + 143.0) * Math.PI / 180)
					+ 0.076 * Math.cos((448418.3 * T + 312.6) * Math.PI / 180)
					+ 0.0256 * Math.cos((597890.8 * T + 127.4) * Math.PI / 180)
					+ 0.023 * Math.cos((747362.6 * T + 64.0) * Math.PI / 180)
					+ 0.0081 * Math.cos((747363.0 * T + 302.0) * Math.PI / 180)
					+ 0.0069 * Math.cos((1.0 * T + 148.0) * Math.PI / 180)
					+ 0.0052 * Math.cos((896835.0 * T + 239.0) * Math.PI / 180)
					+ 0.0023 * Math.cos((896836.0 * T + 117.0) * Math.PI / 180)
					+ 0.0019 * Math.cos((6356.0 * T + 85.0) * Math.PI / 180)
					+ 0.0011 * Math.cos((1046308.0 * T + 54.0) * Math.PI / 180)
					+ 0.001 * Math.cos((32437.0 * T + 234.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((143403.0 * T + 171.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((155828.0 * T + 268.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((1046308.0 * T + 292.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((143117.0 * T + 84.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((181909.0 * T + 63.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((123392.0 * T + 288.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((448419.0 * T + 11.0) * Math.PI / 180);
			double lat1 = (149472.886 * T + 113.919) * Math.PI / 180;
			// This argument changes by only 0.37 degrees per unit T, so the term is nearly
			// constant over short spans.
			double lat2 = (0.37 * T + 119.12) * Math.PI / 180;
			double lat3 = (298945.4 * T + 288.71) * Math.PI / 180;
			k_result.latitude = 6.7057 * Math.cos(lat1)
					+ 0.0017 * T * Math.cos(lat1)
					+ 1.4396 * Math.cos(lat2)
					+ 0.0005 * T * Math.cos(lat2)
					+ 1.3643 * Math.cos(lat3)
					+ 0.0005 * T * Math.cos(lat3)
					+ 0.3123 * Math.cos((448417.92 * T + 103.51) * Math.PI / 180)
					+ 0.0753 * Math.cos((597890.4 * T + 278.3) * Math.PI / 180)
					+ 0.0367 * Math.cos((149472.1 * T + 55.7) * Math.PI / 180)
					+ 0.0187 * Math.cos((747362.9 * T + 93.1) * Math.PI / 180)
					+ 0.005 * Math.cos((298945.0 * T + 230.0) * Math.PI / 180)
					+ 0.0047 * Math.cos((896835.0 * T + 268.0) * Math.PI / 180)
					+ 0.0028 * Math.cos((448419.0 * T + 342.0) * Math.PI / 180)
					+ 0.0023 * Math.cos((298946.0 * T + 347.0) * Math.PI / 180)
					+ 0.002 * Math.cos((597891.0 * T + 157.0) * Math.PI / 180)
					+ 0.0012 * Math.cos((1046308.0 * T + 83.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((747364.0 * T + 331.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((448417.0 * T + 45.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((149474.0 * T + 352.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((896836.0 * T + 146.0) * Math.PI / 180);
			double dist1 = (149472.515 * T + 354.795) * Math.PI / 180;
			double dist2 = (298945.03 * T + 169.59) * Math.PI / 180;
			// Mean distance 0.395283 plus a linear drift of 2e-06 T, then the periodic terms.
			k_result.distance = 0.395283 + 2e-06 * T
					+ 0.078341 * Math.cos(dist1)
					+ 8e-06 * T * Math.cos(dist1)
					+ 0.007955 * Math.cos(dist2)
					+ 2e-06 * T * Math.cos(dist2)
					+ 0.001214 * Math.cos((448417.55 * T + 344.38) * Math.PI / 180)
					+ 0.000218 * Math.cos((597890.1 * T + 159.2) * Math.PI / 180)
					+ 4.2e-05 * Math.cos((747363.0 * T + 334.0) * Math.PI / 180)
					+ 6e-06 * Math.cos((896835.0 * T + 149.0) * Math.PI / 180);
			break;
		}
		case VENUS: {
			// Used twice in the longitude, like the Sun's mean anomaly: as 0.7761 cos and as
			// -0.0054T cos.
			double meanAnomaly = (58517.81 * T + 320.41) * Math.PI / 180;
			k_result.longitude = 58519.2125 * T + 181.9793
					+ 0.7761 * Math.cos(meanAnomaly)
					- 0.0054 * T * Math.cos(meanAnomaly)
					+ 0.0503 * Math.cos((117036.6 * T + 300.6) * Math.PI / 180)
					+ 0.0033 * Math.cos((117036.0 * T + 11.0) * Math.PI / 180)
					+ 0.0032 * Math.cos((45038.0 * T + 254.0) * Math.PI / 180)
					+ 0.002 * Math.cos((67556.0 * T + 159.0) * Math.PI / 180)
					+ 0.0014 * Math.cos((22519.0 * T + 172.0) * Math.PI / 180)
					+ 0.001 * Math.cos((9038.0 * T + 244.0) * Math.PI / 180)
					+ 0.0008 * Math.cos((55483.0 * T + 239.0) * Math.PI / 180)
					+ 0.0008 * Math.cos((155.0 * T + 303.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((58519.0 * T + 70.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((175554.0 * T + 351.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((3035.0 * T + 110.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((54076.0 * T + 34.0) * Math.PI / 180);
			// The latitude's amplitude also varies with T, through 0.001 * T * cos(latArg).
			double latArg = (58518.312 * T + 15.299) * Math.PI / 180;
			k_result.latitude = 3.3939 * Math.cos(latArg)
					+ 0.001 * T * Math.cos(latArg)
					+ 0.023 * Math.cos((0.5 * T + 144.9) * Math.PI / 180)
					+ 0.023 * Math.cos((117036.1 * T + 65.7) * Math.PI / 180)
					+ 0.0005 * Math.cos((175555.0 * T + 46.0) * Math.PI / 180);
			double distArg = (58517.81 * T + 230.41) * Math.PI / 180;
			// The distance is centred on 0.723348, with a leading term of 0.004899 that drifts by
			// -3.4e-05 T.
			k_result.distance = 0.004899 * Math.cos(distArg) + 0.723348
					- 3.4e-05 * T * Math.cos(distArg)
					+ 1.7e-05 * Math.cos((117036.0 * T + 281.0) * Math.PI / 180)
					+ 1.6e-05 * Math.cos((45038.0 * T + 164.0) * Math.PI / 180)
					+ 1.4e-05 * Math.cos((67556.0 * T + 69.0) * Math.PI / 180)
					+ 4e-06 * Math.cos((55483.0 * T + 121.0) * Math.PI / 180);
			break;
		}
		case MARS: {
			double arg1 = (19139.859 * T + 289.388) * Math.PI / 180;
			double arg2 = (38279.71 * T + 308.78) * Math.PI / 180;
			// The argument is a constant 180 degrees, so its cosine is -1. The two terms that use
			// it add -0.014 - 0.0037T to the longitude.
			double arg3 = (0.0 * T + 180.0) * Math.PI / 180;
			k_result.longitude = 19141.6999 * T + 355.4472
					+ 10.6919 * Math.cos(arg1)
					+ 0.0105 * T * Math.cos(arg1)
					+ 0.6227 * Math.cos(arg2)
					+ 0.0012 * T * Math.cos(arg2)
					+ 0.0504 * Math.cos((57419.6 * T + 328.2) * Math.PI / 180)
					+ 0.0147 * Math.cos((19.0 * T + 336.0) * Math.PI / 180)
					+ 0.0144 * Math.cos((38282.0 * T + 342.0) * Math.PI / 180)
					+ 0.014 * Math.cos(arg3)
					+ 0.0037 * T * Math.cos(arg3)
					+ 0.007 * Math.cos((16105.0 * T + 48.0) * Math.PI / 180)
					+ 0.006 * Math.cos((13071.0 * T + 168.0) * Math.PI / 180)
					+ 0.0047 * Math.cos((76559.0 * T + 348.0) * Math.PI / 180)
					+ 0.0045 * Math.cos((32211.0 * T + 191.0) * Math.PI / 180)
					+ 0.0038 * Math.cos((2281.0 * T + 21.0) * Math.PI / 180)
					+ 0.0028 * Math.cos((19142.0 * T + 142.0) * Math.PI / 180)
					+ 0.0028 * Math.cos((57422.0 * T + 1.0) * Math.PI / 180)
					+ 0.0023 * Math.cos((16859.0 * T + 13.0) * Math.PI / 180)
					+ 0.0019 * Math.cos((14579.0 * T + 95.0) * Math.PI / 180)
					+ 0.0018 * Math.cos((1098.0 * T + 50.0) * Math.PI / 180)
					+ 0.0013 * Math.cos((4561.0 * T + 290.0) * Math.PI / 180)
					+ 0.001 * Math.cos((3035.0 * T + 39.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((35245.0 * T + 67.0) * Math.PI / 180)
					+ 0.0009 * Math.cos((10036.0 * T + 167.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((29176.0 * T + 208.0) * Math.PI / 180)
					+ 0.0007 * Math.cos((12298.0 * T + 166.0) * Math.PI / 180)
					+ 0.0006 * Math.cos((51350.0 * T + 205.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((16696.0 * T + 137.0) * Math.PI / 180)
					+ 0.0005 * Math.cos((21421.0 * T + 53.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((895.0 * T + 229.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((6069.0 * T + 220.0) * Math.PI / 180)
					+ 0.0004 * Math.cos((17918.0 * T + 28.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((10017.0 * T + 256.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((76562.0 * T + 21.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((48316.0 * T + 179.0) * Math.PI / 180)
					+ 0.0003 * Math.cos((6842.0 * T + 214.0) * Math.PI / 180);
			// The 1.07T term below changes very slowly, like Mercury's lat2.
			double latArg = (19140.925 * T + 215.876) * Math.PI / 180;
			k_result.latitude = 1.8334 * Math.cos(latArg)
					- 0.0007 * T * Math.cos(latArg)
					+ 0.1727 * Math.cos((1.07 * T + 16.5) * Math.PI / 180)
					+ 0.1709 * Math.cos((38280.79 * T + 235.28) * Math.PI / 180)
					+ 0.0179 * Math.cos((57420.6 * T + 254.7) * Math.PI / 180)
					+ 0.0021 * Math.cos((19139.0 * T + 3.0) * Math.PI / 180)
					+ 0.002 * Math.cos((76561.0 * T + 274.0) * Math.PI / 180);
			double dist1 = (19139.859 * T + 199.388) * Math.PI / 180;
			double dist2 = (38279.72 * T + 218.78) * Math.PI / 180;
			// The distance is centred on 1.530339 with a linear drift of 1.3e-05 T. dist1 and
			// dist2 each appear plain and scaled by T.
			k_result.distance = 1.3e-05 * T + 1.530339
					+ 0.14185 * Math.cos(dist1)
					+ 0.000139 * T * Math.cos(dist1)
					+ 0.006606 * Math.cos(dist2)
					+ 1.3e-05 * T * Math.cos(dist2)
					+ 0.000455 * Math.cos((57419.6 * T + 238.2) * Math.PI / 180)
					+ 8e-05 * Math.cos((16105.0 * T + 317.0) * Math.PI / 180)
					+ 7.2e-05 * Math.cos((32211.0 * T + 103.0) * Math.PI / 180)
					+ 5.5e-05 * Math.cos((13071.0 * T + 77.0) * Math.PI / 180)
					+ 3.5e-05 * Math.cos((76559.0 * T + 258.0) * Math.PI / 180)
					+ 2.4e-05 * Math.cos((26859.0 * T + 284.0) * Math.PI / 180)
					+ 2.3e-05 * Math.cos((14579.0 * T + 3.0) * Math.PI / 180)
					+ 1.3e-05 * Math.cos((29176.0 * T + 118.0) * Math.PI / 180)
					+ 1e-05 * Math.cos((35245.0 * T + 338.0) * Math.PI / 180)
					+ 9e-06 * Math.cos((48316.0 * T + 89.0) * Math.PI / 180)
					+ 8e-06 * Math.cos((2281.0 * T + 311.0) * Math.PI / 180);
			break;
		}
		case JUPITER: {
			// From Jupiter outward, several terms are multiplied by T outside the cosine, so their
			// amplitude grows with distance from T = 0.
			k_result.longitude = 3036.08406 * T + 34.39356
					+ 5.54603 * Math.cos((3034.53346 * T + 289.68429) * Math.PI / 180)
					+ 0.17575 * Math.cos((6083.2578 * T + 309.5012) * Math.PI / 180)
					+ 0.05532 * Math.cos((3624.312 * T + 237.453) * Math.PI / 180)
					+ 0.0437 * T * Math.cos((6071.843 * T + 218.916) * Math.PI / 180)
					+ 0.03557 * Math.cos((596.267 * T + 191.685) * Math.PI / 180)
					+ 0.02274 * Math.cos((2405.806 * T + 135.412) * Math.PI / 180)
					+ 0.0212 * Math.cos((1822.117 * T + 73.665) * Math.PI / 180)
					+ 0.00757 * Math.cos((9107.13 * T + 327.94) * Math.PI / 180)
					+ 0.00699 * Math.cos((2920.69 * T + 198.68) * Math.PI / 180)
					+ 0.00607 * Math.cos((4759.11 * T + 88.37) * Math.PI / 180)
					+ 0.00501 * Math.cos((5449.93 * T + 206.94) * Math.PI / 180)
					+ 0.00482 * Math.cos((4730.71 * T + 273.36) * Math.PI / 180)
					+ 0.00397 * Math.cos((4206.81 * T + 294.77) * Math.PI / 180)
					+ 0.00343 * Math.cos((6666.05 * T + 259.11) * Math.PI / 180)
					+ 0.00335 * Math.cos((1284.47 * T + 244.1) * Math.PI / 180)
					+ 0.00224 * Math.cos((1466.26 * T + 54.64) * Math.PI / 180)
					+ 0.00094 * Math.cos((7251.8 * T + 221.3) * Math.PI / 180)
					+ 0.00039 * Math.cos((12131.7 * T + 345.5) * Math.PI / 180)
					+ 0.00035 * Math.cos((8473.4 * T + 241.5) * Math.PI / 180)
					+ 0.00029 * Math.cos((9704.4 * T + 270.6) * Math.PI / 180)
					+ 0.00028 * T * Math.cos((9087.8 * T + 197.2) * Math.PI / 180)
					+ 0.00012 * Math.cos((7779.9 * T + 258.5) * Math.PI / 180)
					+ 0.0001 * Math.cos((10902.8 * T + 174.0) * Math.PI / 180)
					+ 9e-05 * Math.cos((10324.0 * T + 251.0) * Math.PI / 180)
					+ 3e-05 * Math.cos((12691.0 * T + 195.0) * Math.PI / 180);
			// The argument is a constant 180 degrees, so its cosine is -1. The latitude and
			// distance terms that use it reduce to -0.00051T and -3e-05T.
			double arg = (0.0 * T + 180.0) * Math.PI / 180;
			k_result.latitude = 1.30086 * Math.cos((3034.12633 * T + 203.91874) * Math.PI / 180) + 0.06299
					+ 0.06295 * Math.cos((6068.687 * T + 223.544) * Math.PI / 180)
					+ 0.02141 * T * Math.cos((3034.269 * T + 309.356) * Math.PI / 180)
					+ 0.00347 * Math.cos((9134.65 * T + 243.22) * Math.PI / 180)
					+ 0.00185 * T * Math.cos((9115.63 * T + 152.84) * Math.PI / 180)
					+ 0.00016 * T * Math.cos((6049.97 * T + 339.44) * Math.PI / 180)
					+ 0.00072 * Math.cos((2424.7 * T + 113.1) * Math.PI / 180)
					+ 0.00063 * Math.cos((6654.4 * T + 171.6) * Math.PI / 180)
					+ 0.00051 * T * Math.cos(arg)
					+ 0.00045 * Math.cos((3627.8 * T + 122.2) * Math.PI / 180)
					+ 0.00038 * Math.cos((1225.1 * T + 214.6) * Math.PI / 180)
					+ 0.00033 * Math.cos((4850.1 * T + 0.8) * Math.PI / 180)
					+ 0.00031 * Math.cos((562.9 * T + 266.8) * Math.PI / 180)
					+ 0.00028 * Math.cos((5432.9 * T + 75.7) * Math.PI / 180)
					+ 0.0002 * Math.cos((12136.2 * T + 262.6) * Math.PI / 180)
					+ 0.00011 * Math.cos((4231.5 * T + 267.9) * Math.PI / 180)
					+ 7e-05 * Math.cos((9699.0 * T + 191.0) * Math.PI / 180)
					+ 6e-05 * Math.cos((8494.0 * T + 132.0) * Math.PI / 180)
					+ 6e-05 * Math.cos((799.0 * T + 181.0) * Math.PI / 180);
			// The distance is centred on 5.209105, with the 0.251681 term leading.
			k_result.distance = 0.251681 * Math.cos((3034.534 * T + 199.614) * Math.PI / 180) + 5.209105
					+ 0.006134 * Math.cos((6066.1 * T + 219.0) * Math.PI / 180)
					+ 0.002802 * Math.cos((3624.5 * T + 147.7) * Math.PI / 180)
					+ 0.00088 * Math.cos((2406.0 * T + 46.0) * Math.PI / 180)
					+ 0.000635 * Math.cos((1818.0 * T + 344.0) * Math.PI / 180)
					+ 0.000612 * T * Math.cos((2968.0 * T + 19.0) * Math.PI / 180)
					+ 0.000309 * T * Math.cos((6090.0 * T + 312.0) * Math.PI / 180)
					+ 0.000306 * Math.cos((601.0 * T + 97.0) * Math.PI / 180)
					+ 0.000299 * Math.cos((5444.0 * T + 124.0) * Math.PI / 180)
					+ 0.000224 * Math.cos((4215.0 * T + 205.0) * Math.PI / 180)
					+ 0.000212 * Math.cos((9113.0 * T + 233.0) * Math.PI / 180)
					+ 0.000129 * Math.cos((6671.0 * T + 171.0) * Math.PI / 180)
					+ 6.9e-05 * Math.cos((7258.0 * T + 125.0) * Math.PI / 180)
					+ 6.1e-05 * Math.cos((1190.0 * T + 169.0) * Math.PI / 180)
					+ 6.1e-05 * Math.cos((4840.0 * T + 334.0) * Math.PI / 180)
					+ 5.7e-05 * T * Math.cos((9479.0 * T + 276.0) * Math.PI / 180)
					+ 3e-05 * T * Math.cos(arg)
					+ 1.7e-05 * Math.cos((1517.0 * T + 288.0) * Math.PI / 180)
					+ 1.6e-05 * Math.cos((8482.0 * T + 167.0) * Math.PI / 180)
					+ 1.2e-05 * Math.cos((7830.0 * T + 175.0) * Math.PI / 180)
					+ 9e-06 * Math.cos((12122.0 * T + 249.0) * Math.PI / 180)
					+ 9e-06 * Math.cos((10896.0 * T + 84.0) * Math.PI / 180)
					+ 5e-06 * Math.cos((10256.0 * T + 164.0) * Math.PI / 180)
					+ 5e-06 * Math.cos((9560.0 * T + 138.0) * Math.PI / 180);
			break;
		}
		// This case has no braces, unlike the cases above. Its statements share the switch block
		// scope, which works because it declares no local variables.
		case SATURN:
			k_result.longitude = 1224.04687 * T + 49.97937
					+ 6.19608 * Math.cos((1178.39096 * T + 227.52458) * Math.PI / 180)
					+ 4.81254 * T * Math.cos((1200.7657 * T + 317.4395) * Math.PI / 180)
					+ 0.44141 * T * Math.cos((2380.375 * T + 279.0711) * Math.PI / 180)
					+ 0.1972 * Math.cos((2310.5997 * T + 187.9907) * Math.PI / 180)
					+ 0.11441 * Math.cos((597.506 * T + 9.0137) * Math.PI / 180)
					+ 0.0322 * T * Math.cos((3731.729 * T + 8.114) * Math.PI / 180)
					+ 0.01138 * Math.cos((3816.622 * T + 105.909) * Math.PI / 180)
					+ 0.00857 * Math.cos((1884.95 * T + 334.19) * Math.PI / 180)
					+ 0.00215 * Math.cos((3151.76 * T + 22.82) * Math.PI / 180)
					+ 0.00184 * Math.cos((5435.18 * T + 44.09) * Math.PI / 180)
					+ 0.00094 * Math.cos((4198.7 * T + 97.3) * Math.PI / 180)
					+ 0.00056 * Math.cos((4729.7 * T + 316.6) * Math.PI / 180)
					+ 0.00054 * Math.cos((7243.0 * T + 29.7) * Math.PI / 180)
					+ 0.0004 * Math.cos((4516.9 * T + 147.7) * Math.PI / 180)
					+ 0.00029 * Math.cos((6009.6 * T + 94.9) * Math.PI / 180)
					+ 0.00018 * Math.cos((9058.0 * T + 13.7) * Math.PI / 180)
					+ 0.00011 * Math.cos((7825.9 * T + 74.1) * Math.PI / 180)
					+ 0.0001 * Math.cos((6055.0 * T + 92.0) * Math.PI / 180)
					+ 9e-05 * Math.cos((6619.0 * T + 69.0) * Math.PI / 180)
					+ 7e-05 * Math.cos((10868.0 * T + 354.0) * Math.PI / 180)
					+ 5e-05 * Math.cos((9616.0 * T + 68.0) * Math.PI / 180)
					+ 4e-05 * Math.cos((8461.0 * T + 79.0) * Math.PI / 180);
			k_result.latitude = 2.47972 * Math.cos((1224.56984 * T + 206.33867) * Math.PI / 180)
					+ 0.13425 * Math.cos((2445.2128 * T + 163.7721) * Math.PI / 180)
					+ 0.05938 * T * Math.cos((1223.005 * T + 113.635) * Math.PI / 180) + 0.04858
					+ 0.00978 * T * Math.cos((514.08 * T + 27.67) * Math.PI / 180)
					+ 0.00812 * Math.cos((3673.28 * T + 121.34) * Math.PI / 180)
					+ 0.00305 * Math.cos((437.68 * T + 296.69) * Math.PI / 180)
					+ 0.00277 * Math.cos((1812.03 * T + 303.12) * Math.PI / 180)
					+ 0.0023 * T * Math.cos((2450.45 * T + 251.99) * Math.PI / 180)
					+ 0.00064 * T * Math.cos((3629.0 * T + 28.8) * Math.PI / 180)
					+ 0.00055 * Math.cos((3035.3 * T + 321.0) * Math.PI / 180)
					+ 0.00039 * Math.cos((4861.3 * T + 64.0) * Math.PI / 180)
					+ 0.00017 * Math.cos((4953.0 * T + 79.5) * Math.PI / 180);
			// The term with argument 0.0*T + 180 has a cosine of -1, so it adds -0.000555T.
			k_result.distance = 0.515185 * Math.cos((1188.045 * T + 137.576) * Math.PI / 180) + 9.554001
					+ 0.314172 * T * Math.cos((1205.098 * T + 227.317) * Math.PI / 180)
					+ 0.01478 * Math.cos((2442.07 * T + 92.09) * Math.PI / 180)
					+ 0.008245 * Math.cos((1814.6 * T + 341.2) * Math.PI / 180)
					+ 0.0054 * Math.cos((586.3 * T + 277.3) * Math.PI / 180)
					+ 0.001556 * Math.cos((3612.4 * T + 347.2) * Math.PI / 180)
					+ 0.001238 * T * Math.cos((2600.0 * T + 225.3) * Math.PI / 180)
					+ 0.000555 * T * Math.cos((0.0 * T + 180.0) * Math.PI / 180)
					+ 0.000314 * Math.cos((5440.0 * T + 313.0) * Math.PI / 180)
					+ 0.000215 * Math.cos((3941.0 * T + 32.0) * Math.PI / 180)
					+ 0.000166 * Math.cos((3228.0 * T + 160.0) * Math.PI / 180)
					+ 0.000136 * Math.cos((4900.0 * T + 358.0) * Math.PI / 180)
					+ 0.000119 * Math.cos((4379.0 * T + 22.0) * Math.PI / 180)
					+ 9.6e-05 * Math.cos((7245.0 * T + 298.0) * Math.PI / 180)
					+ 5.5e-05 * Math.cos((6017.0 * T + 15.0) * Math.PI / 180)
					+ 3.2e-05 * Math.cos((9051.0 * T + 281.0) * Math.PI / 180)
					+ 2.7e-05 * Math.cos((7826.0 * T + 1.0) * Math.PI / 180)
					+ 1.4e-05 * Math.cos((6628.0 * T + 20.0) * Math.PI / 180)
					+ 1.2e-05 * Math.cos((10878.0 * T + 263.0) * Math.PI / 180)
					+ 9e-06 * Math.cos((9610.0 * T + 343.0) * Math.PI / 180)
					+ 7e-06 * Math.cos((8336.0 * T + 15.0) * Math.PI / 180)
					+ 4e-06 * Math.cos((12669.0 * T + 244.0) * Math.PI / 180);
			break;
		case URANUS: {
			k_result.longitude = 428.7288 * T + 313.33676
					+ 5.35857 * Math.cos((460.61987 * T + 48.85031) * Math.PI / 180)
					+ 3.20671 * T * Math.cos((705.15539 * T + 114.0274) * Math.PI / 180)
					+ 2.69325 * T * Math.cos((597.77389 * T + 317.7651) * Math.PI / 180)
					+ 0.58964 * Math.cos((919.0429 * T + 188.3245) * Math.PI / 180)
					+ 0.12397 * Math.cos((1065.1192 * T + 354.5935) * Math.PI / 180)
					+ 0.01475 * Math.cos((2608.702 * T + 351.028) * Math.PI / 180)
					+ 0.0009 * Math.cos((1968.3 * T + 247.7) * Math.PI / 180)
					+ 0.00036 * Math.cos((5647.4 * T + 10.4) * Math.PI / 180)
					+ 0.00017 * Math.cos((2356.6 * T + 183.6) * Math.PI / 180)
					+ 0.00017 * Math.cos((2873.2 * T + 321.9) * Math.PI / 180)
					+ 0.00015 * T * Math.cos((3798.6 * T + 313.4) * Math.PI / 180)
					+ 0.00014 * Math.cos((3157.9 * T + 308.1) * Math.PI / 180);
			// The 0.02997 term has a constant 180-degree argument and contributes a fixed -0.02997
			// degrees.
			k_result.latitude = 1.78488 * T * Math.cos((507.52281 * T + 188.32394) * Math.PI / 180)
					+ 1.15483 * Math.cos((419.91739 * T + 128.15303) * Math.PI / 180)
					+ 0.67756 * Math.cos((652.9504 * T + 273.6644) * Math.PI / 180)
					+ 0.56518 * T * Math.cos((892.2869 * T + 354.9571) * Math.PI / 180)
					+ 0.1349 * Math.cos((998.0302 * T + 83.3517) * Math.PI / 180)
					+ 0.02997 * Math.cos((0.0 * T + 180.0) * Math.PI / 180)
					+ 0.00036 * T * Math.cos((1526.5 * T + 263.0) * Math.PI / 180)
					+ 0.00025 * Math.cos((3030.9 * T + 194.2) * Math.PI / 180);
			// The term with argument zero has a cosine of 1, so it adds +0.042617T directly.
			k_result.distance = 0.90579 * Math.cos((408.729 * T + 320.313) * Math.PI / 180) + 19.203034
					+ 0.361949 * T * Math.cos((440.702 * T + 19.879) * Math.PI / 180)
					+ 0.166685 * T * Math.cos((702.024 * T + 307.419) * Math.PI / 180)
					+ 0.06271 * Math.cos((799.95 * T + 67.99) * Math.PI / 180)
					+ 0.042617 * T * Math.cos((0.0 * T + 0.0) * Math.PI / 180)
					+ 0.004897 * Math.cos((2613.7 * T + 80.4) * Math.PI / 180)
					+ 0.000656 * Math.cos((1527.0 * T + 202.0) * Math.PI / 180)
					+ 0.000223 * Math.cos((2120.0 * T + 321.0) * Math.PI / 180)
					+ 0.000205 * Math.cos((3104.0 * T + 37.0) * Math.PI / 180)
					+ 0.00012 * Math.cos((5652.0 * T + 100.0) * Math.PI / 180);
			break;
		}
		case NEPTUNE:
			// The constant term is negative (-55.13323), so near T = 0 the sum is negative. mod at
			// the end keeps it negative, and the longitude returned is then a negative radian
			// value.
			k_result.longitude = 219.93503 * T - 55.13323
					+ 0.9745 * Math.cos((221.3904 * T + 167.7269) * Math.PI / 180)
					+ 0.04403 * T * Math.cos((684.128 * T + 332.797) * Math.PI / 180)
					+ 0.02928 * T * Math.cos((904.371 * T + 342.114) * Math.PI / 180)
					+ 0.01344 * Math.cos((986.281 * T + 50.826) * Math.PI / 180)
					+ 0.00945 * Math.cos((2815.89 * T + 0.09) * Math.PI / 180)
					+ 0.00235 * Math.cos((2266.5 * T + 309.35) * Math.PI / 180)
					+ 0.00225 * Math.cos((2279.43 * T + 127.61) * Math.PI / 180)
					+ 0.00023 * Math.cos((5851.6 * T + 19.2) * Math.PI / 180);
			k_result.latitude = 1.76958 * Math.cos((218.87906 * T + 83.11018) * Math.PI / 180) + 0.01725
					+ 0.01366 * Math.cos((447.128 * T + 338.864) * Math.PI / 180)
					+ 0.00015 * Math.cos((1107.1 * T + 224.7) * Math.PI / 180)
					+ 0.00015 * Math.cos((2596.7 * T + 187.5) * Math.PI / 180)
					+ 0.00012 * Math.cos((T * 3035.0 + 243.9) * Math.PI / 180);
			k_result.distance = 0.260457 * Math.cos((222.371 * T + 79.994) * Math.PI / 180) + 30.073033
					+ 0.009784 * T * Math.cos((515.2 * T + 195.7) * Math.PI / 180)
					+ 0.004944 * Math.cos((2815.4 * T + 90.1) * Math.PI / 180)
					+ 0.003364 * Math.cos((524.0 * T + 308.1) * Math.PI / 180)
					+ 0.002579 * Math.cos((1025.1 * T + 104.0) * Math.PI / 180)
					+ 0.00012 * Math.cos((5845.0 * T + 111.0) * Math.PI / 180);
			break;
		case PLUTO:
			k_result.longitude = 179.09519 * T + 241.82574
					+ 15.81087 * Math.cos((246.556453 * T + 298.348019) * Math.PI / 180)
					+ 1.18379 * Math.cos((551.3471 * T + 351.67676) * Math.PI / 180)
					+ 0.07886 * Math.cos((941.622 * T + 41.989) * Math.PI / 180)
					+ 0.00861 * Math.cos((2836.46 * T + 60.35) * Math.PI / 180)
					+ 0.0059 * Math.cos((1306.75 * T + 112.91) * Math.PI / 180)
					+ 0.00145 * Math.cos((2488.14 * T + 19.01) * Math.PI / 180)
					+ 0.00022 * Math.cos((5861.8 * T + 77.9) * Math.PI / 180)
					+ 0.00013 * Math.cos((3288.8 * T + 293.0) * Math.PI / 180);
			// The latitude includes a constant offset of -2.30285 degrees added to the periodic
			// terms.
			k_result.latitude = 17.0455 * Math.cos((172.554318 * T + 42.574982) * Math.PI / 180)
					+ 2.4531 * Math.cos((415.6063 * T + 66.1535) * Math.PI / 180) - 2.30285
					+ 0.26775 * Math.cos((713.1227 * T + 105.084) * Math.PI / 180)
					+ 0.01855 * Math.cos((1089.202 * T + 146.66) * Math.PI / 180)
					+ 0.00119 * Math.cos((2658.22 * T + 293.06) * Math.PI / 180)
					+ 0.00098 * Math.cos((3055.6 * T + 18.8) * Math.PI / 180)
					+ 0.0009 * Math.cos((1532.6 * T + 213.7) * Math.PI / 180)
					+ 0.00042 * Math.cos((2342.3 * T + 254.2) * Math.PI / 180);
			// The largest distance amplitude of any body here is 8.670489 around 38.662489, so
			// Pluto's distance varies strongly over one period of the leading term.
			k_result.distance = 8.670489 * Math.cos((181.3383 * T + 198.4973) * Math.PI / 180) + 38.662489
					+ 0.333884 * Math.cos((475.963 * T + 228.717) * Math.PI / 180)
					+ 0.008426 * Math.cos((909.8 * T + 252.9) * Math.PI / 180)
					+ 0.007619 * T * Math.cos((1425.9 * T + 31.0) * Math.PI / 180)
					+ 0.004902 * Math.cos((2831.6 * T + 149.4) * Math.PI / 180)
					+ 0.002543 * T * Math.cos((2196.1 * T + 199.5) * Math.PI / 180)
					+ 0.001188 * Math.cos((1748.0 * T + 114.1) * Math.PI / 180)
					+ 0.00039 * Math.cos((3188.0 * T + 15.0) * Math.PI / 180)
					+ 0.000116 * Math.cos((5860.0 * T + 169.0) * Math.PI / 180);
			break;
		case END:
			// A zero-length state at a right-angle longitude. It still passes through the mod and
			// degree conversion below, like the series results.
			k_result = math.fromSpherical(0.0, 1.5707963267948966, 0.0);
			break;

		// Every Planet constant has its own case, so this branch is reached by none of them.
		default:
			
			break;
		}
		
		// Reduces the longitude to within one turn while keeping its sign, then converts degrees
		// to radians. For example, 370 becomes 10 degrees, or about 0.1745 radians.
		k_result.longitude = mod(k_result.longitude, 360.0) * Math.PI / 180;
		// The latitude is converted without any reduction, and the distance keeps the units of its
		// series.
		k_result.latitude *= Math.PI / 180;
		
		return k_result; 
	}
	

	/**
	 * longitude must be the sidereal angle in radians. body must already be in the rotated frame,
	 * as correctPosition ensures by calling this after the obliquity rotation.
	 */
	public Projector.BodyState toTopocentric(Projector.BodyState body, double longitude) {
		double latitude = observerLatitude * Math.PI / 180;
		// observer distance from the Earth's centre in AU
		double localDistance = (Math.cos(2.0 * latitude) * 0.00167644 + 0.99832707
				- Math.cos(4.0 * latitude) * 3.52e-06) * 4.2635232707524516e-05;
		// Flattens the geodetic latitude slightly toward the equator. For example, at 45 degrees,
		// tan is 1 and the result is atan(0.9933055), about 44.81 degrees. The values 0 and ±90
		// degrees map to themselves.
		double geocentricLatitude = Math.atan(Math.tan(latitude) * 0.9933055);
		// Builds the observer's position as a vector in the same frame as body, so that the
		// subtraction below is meaningful.
		Projector.Vector3 observer = math.toVector(math.fromSpherical(localDistance, longitude, geocentricLatitude));

		// Subtracting the observer vector moves the origin from the Earth's centre to the
		// observer. The distance in the result changes along with the angles.
		return math.toSpherical(math.subtract(math.toVector(body), observer));
	}
	
	/**
	 * millis is divided straight into days, so julianDay counts days from the same origin as
	 * millis. longE is the local sidereal angle in radians, as every caller passes it, and latE
	 * the latitude in degrees; toTopocentric converts the latitude itself.
	 */
	public void setTimeAndLocation(long millis, double longE, double latE) {
		// Floating-point division keeps fractions of a day. For example, 86,400,000 ms gives 1.0
		// and 43,200,000 ms gives 0.5.
		double days = millis / 1000.0 / 3600.0 / 24.0;
		julianDay = days;
		// adds the TT - UT difference, given in seconds
		terrestrialJulianDay = days + ((days - 51544.5) * 0.002190280629705681 + 65.0) / 86400.0;

		// Stored as given. Neither value is range-checked or converted here; the latitude is
		// converted in toTopocentric.
		observerLongitude = longE;
		observerLatitude = latE;
	}

}
