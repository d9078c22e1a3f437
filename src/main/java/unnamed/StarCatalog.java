package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stars to magnitude 6 (Hipparcos, from the d3-celestial data) and the Messier objects.
 * stars.txt: the number of slots, then one star a line: RA and Dec in hundredths of a degree,
 * magnitude in tenths. messier.txt: Messier number, type, size (arcmin), RA, Dec.
 */
public class StarCatalog {
	public static class Star {
		public float[] position;   // unit vector, J2000 equatorial
		public int magnitude;      // tenths of a magnitude
	}

	public static class StarEntry {
		public int type;           // 1 galaxy, 2 nebula, 3 planetary nebula, 4 open cluster, 5 globular cluster
		public int size;           // arcmin
		public float[] coords;     // unit vector, J2000 equatorial
	}

	private static final int CHUNK = 1000;

	public Star[] stars = new Star[0];
	public StarEntry[] entries;
	public int[] indices;          // slot in entries for Messier number i, -1 where none

	private BufferedReader reader;
	private int loaded;

	public StarCatalog() {
		String[] lines = readLines("messier.txt");
		entries = new StarEntry[lines.length];
		indices = new int[lines.length + 1];
		java.util.Arrays.fill(indices, -1);
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split(" ");
			StarEntry e = new StarEntry();
			e.type = Integer.parseInt(f[1]);
			e.size = Integer.parseInt(f[2]);
			e.coords = unitVector(Integer.parseInt(f[3]), Integer.parseInt(f[4]));
			entries[i] = e;
			indices[Integer.parseInt(f[0])] = i;
		}
	}

	/** Loads the next CHUNK stars; false when the catalog is complete. */
	public boolean loadNext() {
		try {
			if (reader == null) {
				reader = open("stars.txt");
				stars = new Star[Integer.parseInt(reader.readLine().trim())];
				// slot 0 is no star (index 0 ends the constellation lines): fainter than every band
				stars[0] = new Star();
				stars[0].position = new float[] {0, 0, 1};
				stars[0].magnitude = 99;
				loaded = 1;
			}
			for (int n = 0; n < CHUNK && loaded < stars.length; n++) {
				String[] f = reader.readLine().split(" ");
				Star s = new Star();
				s.position = unitVector(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
				s.magnitude = Integer.parseInt(f[2]);
				stars[loaded++] = s;
			}
			if (loaded < stars.length)
				return true;
			reader.close();
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** RA and Dec in hundredths of a degree to a unit vector. */
	static float[] unitVector(int ra, int dec) {
		double a = Math.toRadians(ra / 100.0), d = Math.toRadians(dec / 100.0);
		return new float[] {(float) (Math.cos(d) * Math.cos(a)), (float) (Math.cos(d) * Math.sin(a)), (float) Math.sin(d)};
	}

	static BufferedReader open(String name) {
		return new BufferedReader(new InputStreamReader(StarCatalog.class.getResourceAsStream(name), StandardCharsets.UTF_8));
	}

	static String[] readLines(String name) {
		try (BufferedReader r = open(name)) {
			java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
			for (String l; (l = r.readLine()) != null;)
				lines.add(l);
			return lines.toArray(new String[0]);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
