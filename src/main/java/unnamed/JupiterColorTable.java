package unnamed;

/**
 * Jupiter's colour table for PlanetDrawer.drawJupiter: BGR triples, 180 columns a row, 61 rows
 * 540 entries apart. A placeholder: one plain tan over the whole table.
 */
public class JupiterColorTable {
	public int[] buffer = new int[61 * 540];

	public JupiterColorTable() {
		for (int i = 0; i < buffer.length; i += 3) {
			buffer[i] = 150;       // B
			buffer[i + 1] = 188;   // G
			buffer[i + 2] = 216;   // R
		}
	}
}
