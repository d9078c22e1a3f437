package unnamed;

/**
 * Constellation lines and names (d3-celestial data). lines.txt: one polyline a line, as indices
 * into StarCatalog.stars. constellations.txt: RA Dec (hundredths of a degree) of the name's place,
 * Japanese name, English name.
 */
public class ConstellationCatalog {
	public static class Constellation {
		public float[] position;   // unit vector, J2000 equatorial
		public String[] labels;    // [0] Japanese, [1] English
	}

	/** Pairs of star indices; a polyline goes on while a pair starts where the last ended; 0, 0 ends. */
	public long[] lineSegments;
	public Constellation[] constellations;

	public ConstellationCatalog() {
		String[] lines = StarCatalog.readLines("lines.txt");
		int n = 0;
		for (String l : lines)
			n += l.split(" ").length - 1;
		lineSegments = new long[n * 2 + 2];
		int k = 0;
		for (String l : lines) {
			String[] f = l.split(" ");
			for (int i = 1; i < f.length; i++) {
				lineSegments[k++] = Long.parseLong(f[i - 1]);
				lineSegments[k++] = Long.parseLong(f[i]);
			}
		}
		String[] names = StarCatalog.readLines("constellations.txt");
		constellations = new Constellation[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] f = names[i].split("\t");
			String[] p = f[0].split(" ");
			Constellation c = new Constellation();
			c.position = StarCatalog.unitVector(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			c.labels = new String[] {f[1], f[2]};
			constellations[i] = c;
		}
	}
}
