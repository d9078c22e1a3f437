package unnamed;

/**
 * Star names (d3-celestial data). starnames.txt: index into StarCatalog.stars, Bayer letter,
 * Japanese name, English name; an empty field is no name.
 */
public class StarNameCatalog {
	public static class Entry {
		public String[] names;     // [0] Japanese, [1] English
		public String label;       // Bayer letter
		public int hipNumber;      // index into StarCatalog.stars
	}

	public Entry[] entries;

	public StarNameCatalog() {
		String[] lines = StarCatalog.readLines("starnames.txt");
		entries = new Entry[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split("\t", -1);
			Entry e = new Entry();
			e.hipNumber = Integer.parseInt(f[0]);
			e.label = f[1];
			e.names = new String[] {f[2], f[3]};
			entries[i] = e;
		}
	}
}
