/*
 * Renders the sun and the planets onto an Android Canvas, either as shaded or textured discs
 * scaled to a requested radius or, when colorMode is off, mostly as fixed-size pixel sprites.
 * drawPlanet is the entry point: it raises the radius to at least 3 and dispatches on the body to
 * drawPhasedSphere (each scan line split into a lit and a dark span from the angles a and b),
 * drawJupiter (a per-pixel lookup in colorTable), drawSaturn (a 100×100 ring image built, then
 * resampled onto the screen), or plain circles. Every colour passes through setPaintColor and
 * applyColor, so the shared monochrome and intensity fields affect all output. The caller's Paint
 * keeps the last colour, and sometimes the FILL style, set here.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.lang.reflect.Array;

import unnamed.JupiterColorTable;

public class PlanetDrawer {

    /**
     * When true, applyColor replaces every colour with a red-only shade of its brightness; it is
     * read on each colour change, so it can be toggled between draws.
     */
    public Boolean monochrome = Boolean.valueOf(false);
    /**
     * Brightness scale used only in monochrome mode: the channel average is multiplied by
     * intensity + 10 and divided by 60, so the default 100 gives a factor of 110/60.
     */
    public int intensity = 100;
    /**
     * Selects the renderers that scale with the radius; when false, Mercury through Saturn use
     * fixed-size dots and sprites instead.
     */
    public Boolean colorMode = Boolean.valueOf(true);
    /**
     * Source of Jupiter's texture; drawJupiter reads three consecutive entries of its buffer per
     * pixel.
     */
    public JupiterColorTable colorTable = new JupiterColorTable();

    /**
     * Draws one body centred at (x, y). a and b feed the phase shading of the Moon and the inner
     * planets, b also tilts Jupiter and Saturn, and bodyRotation turns them. brightness only
     * scales colour entry 1 in drawPhasedSphere. Bodies not listed in a switch draw nothing.
     */
    public void drawPlanet(Canvas g, Paint p, Ephemeris.Planet body, int x, int y, int radius, float a, float b, float bodyRotation, float brightness) {
        // The radius has a floor of 3: radius 1 draws as 3, and radius 8 stays 8. The fixed
        // sprites in the else branch ignore it.
        int maxRadius = radius < 3 ? 3 : radius;
        if (this.colorMode.booleanValue()) {
            switch (body) {
                case MOON:
                case MERCURY:
                case VENUS:
                case MARS:
                    // getIndex picks the colour slot in drawPhasedSphere's five-entry table, so it
                    // must stay within 0..4.
                    drawPhasedSphere(g, p, body.getIndex(), x, y, maxRadius, a, b, brightness);
                    return;
                case JUPITER:
                    drawJupiter(g, p, x, y, maxRadius, b, bodyRotation);
                    return;
                case SATURN:
                    drawSaturn(g, p, x, y, maxRadius, b, bodyRotation);
                    return;
                case URANUS:
                    // The three outer bodies are flat discs at maxRadius in both modes; the FILL
                    // style set here stays on the caller's Paint.
                    setPaintColor(p, Color.rgb(160, 160, 255));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                case NEPTUNE:
                    setPaintColor(p, Color.rgb(128, 128, 255));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                case PLUTO:
                    setPaintColor(p, Color.rgb(192, 160, 64));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                default:
                    return;
            }
        } else {
            // Sprite mode: only the Moon keeps its phase shading. Mercury, Venus and Mars become
            // dots with a 4-pixel radius whatever the radius is, and Jupiter and Saturn are
            // hand-placed pixel sprites.
            float bx = (float) x;
            float by = (float) y;
            switch (body) {
                case MOON:
                    drawPhasedSphere(g, p, body.getIndex(), x, y, maxRadius, a, b, brightness);
                    return;
                case MERCURY:
                    setPaintColor(p, Color.rgb(100, 100, 255));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle(bx, by, 4.0f, p);
                    return;
                case VENUS:
                    setPaintColor(p, Color.rgb(255, 255, 100));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle(bx, by, 4.0f, p);
                    return;
                case MARS:
                    setPaintColor(p, Color.rgb(255, 128, 64));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle(bx, by, 4.0f, p);
                    return;
                case JUPITER:
                    // Jupiter sprite, about 15 by 15 pixels, built row by row from horizontal
                    // segments in four colours. The order matters: the short segment at y + 3 and
                    // the points drawn last overwrite bands painted earlier, leaving spots on rows
                    // y and y + 1.
                    setPaintColor(p, Color.rgb(128, 64, 0));
                    g.drawLine((float) (x - 6), (float) (y - 2), (float) (x + 6), (float) (y - 2), p);
                    g.drawLine((float) (x - 7), (float) (y - 1), (float) (x + 7), (float) (y - 1), p);
                    g.drawLine((float) (x - 6), (float) (y + 2), (float) (x + 6), (float) (y + 2), p);
                    g.drawLine((float) (x - 6), (float) (y + 3), (float) (x + 6), (float) (y + 3), p);
                    setPaintColor(p, Color.rgb(255, 224, 192));
                    g.drawLine((float) (x - 5), (float) (y - 5), (float) (x + 5), (float) (y - 5), p);
                    g.drawLine((float) (x - 6), (float) (y - 3), (float) (x + 6), (float) (y - 3), p);
                    g.drawLine((float) (x - 7), by, (float) (x + 7), by, p);
                    g.drawLine((float) (x - 5), (float) (y + 4), (float) (x + 5), (float) (y + 4), p);
                    setPaintColor(p, Color.rgb(224, 192, 96));
                    g.drawLine((float) (x - 3), (float) (y - 6), (float) (x + 3), (float) (y - 6), p);
                    g.drawLine((float) (x - 3), (float) (y + 6), (float) (x + 3), (float) (y + 6), p);
                    setPaintColor(p, Color.rgb(192, 160, 64));
                    g.drawLine((float) (x - 1), (float) (y - 7), (float) (x + 1), (float) (y - 7), p);
                    g.drawLine((float) (x - 5), (float) (y - 4), (float) (x + 5), (float) (y - 4), p);
                    g.drawLine((float) (x - 7), (float) (y + 1), (float) (x + 7), (float) (y + 1), p);
                    g.drawLine((float) (x - 5), (float) (y + 5), (float) (x + 5), (float) (y + 5), p);
                    g.drawLine((float) (x - 1), (float) (y + 7), (float) (x + 1), (float) (y + 7), p);
                    g.drawLine(bx, (float) (y + 3), (float) (x + 2), (float) (y + 3), p);
                    drawPoint(g, p, x - 4, y);
                    drawPoint(g, p, x - 1, y);
                    drawPoint(g, p, x + 4, y);
                    drawPoint(g, p, x + 7, y);
                    setPaintColor(p, Color.rgb(224, 192, 96));
                    drawPoint(g, p, x - 4, y + 1);
                    drawPoint(g, p, x - 3, y + 1);
                    drawPoint(g, p, x - 1, y + 1);
                    drawPoint(g, p, x, y + 1);
                    drawPoint(g, p, x + 4, y + 1);
                    drawPoint(g, p, x + 5, y + 1);
                    drawPoint(g, p, x + 7, y + 1);
                    return;
                case SATURN:
                    // Saturn sprite: a filled globe with a 6-pixel radius, a darker band across
                    // its middle, then ring segments mirrored left and right, reaching out to x ±
                    // 12 over rows y - 3 to y + 3.
                    setPaintColor(p, Color.rgb(224, 192, 0));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle(bx, by, 6.0f, p);
                    setPaintColor(p, Color.rgb(192, 160, 0));
                    g.drawLine((float) (x - 3), (float) y, (float) (x + 3), (float) y, p);
                    g.drawLine((float) (x - 5), (float) (y - 1), (float) (x - 3), (float) (y - 1), p);
                    g.drawLine((float) (x + 5), (float) (y - 1), (float) (x + 3), (float) (y - 1), p);
                    // The y + 3 ring row spans the whole globe, while y - 3 gets only its outer
                    // stubs, so the ring crosses in front of the globe on the lower side and is
                    // covered by it on the upper side.
                    setPaintColor(p, Color.rgb(224, 224, 224));
                    g.drawLine((float) (x - 12), by, (float) (x - 11), by, p);
                    g.drawLine((float) (x + 12), by, (float) (x + 11), by, p);
                    g.drawLine((float) (x - 11), (float) (y + 1), (float) (x - 9), (float) (y + 1), p);
                    g.drawLine((float) (x + 11), (float) (y + 1), (float) (x + 9), (float) (y + 1), p);
                    g.drawLine((float) (x - 11), (float) (y - 1), (float) (x - 9), (float) (y - 1), p);
                    g.drawLine((float) (x + 11), (float) (y - 1), (float) (x + 9), (float) (y - 1), p);
                    g.drawLine((float) (x - 9), (float) (y + 2), (float) (x - 7), (float) (y + 2), p);
                    g.drawLine((float) (x + 9), (float) (y + 2), (float) (x + 7), (float) (y + 2), p);
                    g.drawLine((float) (x - 9), (float) (y - 2), (float) (x - 7), (float) (y - 2), p);
                    g.drawLine((float) (x + 9), (float) (y - 2), (float) (x + 7), (float) (y - 2), p);
                    g.drawLine((float) (x - 6), (float) (y + 3), (float) (x + 6), (float) (y + 3), p);
                    g.drawLine((float) (x - 6), (float) (y - 3), (float) (x - 5), (float) (y - 3), p);
                    g.drawLine((float) (x + 6), (float) (y - 3), (float) (x + 5), (float) (y - 3), p);
                    // The darker grey pieces sit just inside the light-grey ones on rows y - 2 to
                    // y + 2, giving the ring two tones.
                    setPaintColor(p, Color.rgb(192, 192, 192));
                    g.drawLine((float) (x - 10), by, (float) (x - 9), by, p);
                    g.drawLine((float) (x + 10), by, (float) (x + 9), by, p);
                    g.drawLine((float) (x - 8), (float) (y + 1), (float) (x - 7), (float) (y + 1), p);
                    g.drawLine((float) (x + 8), (float) (y + 1), (float) (x + 7), (float) (y + 1), p);
                    g.drawLine((float) (x - 8), (float) (y - 1), (float) (x - 7), (float) (y - 1), p);
                    g.drawLine((float) (x + 8), (float) (y - 1), (float) (x + 7), (float) (y - 1), p);
                    g.drawLine((float) (x - 6), (float) (y + 2), (float) (x - 5), (float) (y + 2), p);
                    g.drawLine((float) (x + 6), (float) (y + 2), (float) (x + 5), (float) (y + 2), p);
                    g.drawLine((float) (x - 6), (float) (y - 2), (float) (x - 5), (float) (y - 2), p);
                    g.drawLine((float) (x + 6), (float) (y - 2), (float) (x + 5), (float) (y - 2), p);
                    return;
                case URANUS:
                    setPaintColor(p, Color.rgb(160, 160, 255));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                case NEPTUNE:
                    setPaintColor(p, Color.rgb(128, 128, 255));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                case PLUTO:
                    setPaintColor(p, Color.rgb(192, 160, 64));
                    p.setStyle(Paint.Style.FILL);
                    g.drawCircle((float) x, (float) y, (float) maxRadius, p);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Texture-maps the disc of radius r one pixel at a time. Each pixel, j to the right and i up
     * from the centre, is rotated by b and scaled so the disc spans ±30 units. The rotated
     * vertical value picks a texture row, and the arcsine of the horizontal value picks a column,
     * shifted by bodyRotation so the bands scroll as it changes.
     */
    public final void drawJupiter(Canvas g, Paint p, int x, int y, int r, float b, float bodyRotation) {
        float rSquared = (float) (r * r);
        // zx and zy fold the tilt b and the scale 30 / r together; for b = 0 and r = 15, zx = 2
        // and zy = 0, so a pixel 15 up gives rotatedX = 30 and row index 60.
        double zx = Math.cos((double) b) * 60.0d / 2.0d / ((double) r);
        double zy = Math.sin((double) b) * 60.0d / 2.0d / ((double) r);
        for (int i = -r; i <= r; i++) {
            // Half-width of the disc on row i, truncated to whole pixels so the inner loop covers
            // the columns -x1..x1.
            float x1 = (float) ((int) Math.sqrt((double) (rSquared - ((float) (i * i)))));
            int j = -((int) x1);
            while (((float) j) <= x1) {
                double rotatedX = ((double) i) * zx - ((double) j) * zy;
                // Divides the horizontal value by the cosine of an angle proportional to the
                // vertical position (0 at the centre, π/2 at rotatedX = ±30), widening rows away
                // from the middle. Dividing by 30 then undoes the scale before asin turns the
                // result into an angle.
                double rotatedY = (((double) j) * zx + ((double) i) * zy) / Math.cos(rotatedX / 30.0d * Math.PI / 2.0d) / 30.0d;
                // texture lookup: BGR triples, 180 columns per row, rows 540 entries apart
                int cindex = ((int) (30.0d * Math.asin(rotatedY) + (2.3222222222222224d - ((double) bodyRotation) / 6.283185307179586d) * 60.0d * 3.0d)) % 180 * 3 + (((int) rotatedX) + 30) * 540;
                // cindex is the first of three entries. 30·asin gives up to about ±47 columns, and
                // the constant minus bodyRotation / 2π, times 180, shifts it, so a full turn of 2π
                // shifts by exactly 180 columns. The % 180 reduces this to one row, ×3 makes it an
                // entry offset, and (rotatedX + 30) picks the row. The check keeps cindex + 2
                // below the buffer's end; pixels failing it stay undrawn.
                if (cindex < this.colorTable.buffer.length - 10) {
                    setPaintColor(p, Color.rgb(this.colorTable.buffer[cindex + 2], this.colorTable.buffer[cindex + 1], this.colorTable.buffer[cindex + 0]));
                    // Screen y grows downward, so the upward offset i is subtracted.
                    drawPoint(g, p, x + j, y - i);
                }
                j++;
            }
        }
    }

    /**
     * Works in two stages. First a 100×100 colour grid centred on cell (50, 50) is filled with the
     * globe and a ring whose widths are flattened by sin(bodyRotation). Then each pixel of a
     * screen disc around (xc, yc) is mapped back into that grid through a rotation by b and drawn
     * unless it is black.
     */
    public final void drawSaturn(Canvas g, Paint p, int xc, int yc, int r, float b, float bodyRotation) {
        // Java zero-fills the grid, so when the block below is skipped every cell stays 0 and the
        // sampling loop draws nothing.
        int[][] buffer = (int[][]) Array.newInstance(int.class, new int[]{100, 100});
        // The grid is only built when bodyRotation differs from π by more than one degree (π/180
        // rad).
        if (Math.abs(Math.PI - ((double) bodyRotation)) > 0.017453292519943295d) {
            int[] plots = new int[6];
            // The squared radii below scale this value: the globe gets 400, a radius of 20 cells,
            // and the outermost edge 400·2.25² = 2025, a radius of 45, which keeps every write
            // within 50 ± 45.
            double ringAxis = 400;
            // Entries 0 to 4 colour the bands out to each successive edge. Entry 0 is black, so
            // the area inside the first edge matches the background, and entry 5 colours the
            // globe.
            int[] bandColors = {Color.rgb(0, 0, 0), Color.rgb(80, 80, 40), Color.rgb(200, 200, 100), Color.rgb(10, 10, 10), Color.rgb(250, 250, 200), Color.rgb(250, 150, 50)};
            int background = bandColors[0];
            // Pre-filling with the background lets the globe pass recognise untouched cells by
            // equality with it.
            for (int y = 0; y < 100; y++) {
                for (int x = 0; x < 100; x++) {
                    buffer[y][x] = background;
                }
            }
            // squared radii of the four ring edges, the outer edge and the globe (last entry)
            double[] radii2 = {ringAxis * 1.25d * 1.25d, ringAxis * 1.5d * 1.5d, ringAxis * 1.94d * 1.94d, ringAxis * 2.0d * 2.0d, ringAxis * 2.25d * 2.25d, ringAxis * 1.0d * 1.0d};
            // The sine flattens the ring widths, and its sign decides which half of the globe is
            // drawn over the ring.
            double sin_phi = Math.sin((double) bodyRotation);
            // Only rows 0..49 are computed; each result is mirrored to rows 50 ± i and columns 50
            // ± c, filling all four quadrants.
            for (int i = 0; i < 50; i++) {
                double yAbs = Math.abs((float) i);
                double ySquared = yAbs * yAbs;
                // the ring fill continues from where the previous ring ended
                int column = 0;
                // Passes k = 0..4 lay the ring bands outward along the row, and k = 5 lays the
                // globe over them.
                for (int k = 0; k < 6; k++) {
                    double rest = radii2[k] - ySquared;
                    // Rows beyond an edge's radius skip that edge; on row i = 30, for example,
                    // only the last three ring edges contribute and the globe is absent.
                    if (rest > 0.0d) {
                        double half = Math.sqrt(rest);
                        // Only ring widths are flattened; the globe keeps its full circular
                        // half-width.
                        if (k != 5) {
                            half *= sin_phi;
                        }
                        plots[k] = Math.abs((int) half);
                        if (k == 5) {
                            // With a negative sine, the right half (columns 50 + j) is drawn only
                            // over background cells, so ring pixels there stay in front, while the
                            // left half overwrites them. A positive sine swaps the sides. Column
                            // 50 itself is only ever filled where it is still background.
                            if (sin_phi < 0.0d) {
                                for (int j = 0; j < plots[k]; j++) {
                                    if (buffer[50 + i][50 + j] == background) {
                                        buffer[50 + i][50 + j] = bandColors[k];
                                    }
                                    if (buffer[50 - i][50 + j] == background) {
                                        buffer[50 - i][50 + j] = bandColors[k];
                                    }
                                    if (j != 0) {
                                        buffer[50 + i][50 - j] = bandColors[k];
                                        buffer[50 - i][50 - j] = bandColors[k];
                                    }
                                }
                            } else {
                                for (int j2 = 0; j2 < plots[k]; j2++) {
                                    if (j2 != 0) {
                                        buffer[50 + i][50 + j2] = bandColors[k];
                                        buffer[50 - i][50 + j2] = bandColors[k];
                                    }
                                    if (buffer[50 + i][50 - j2] == background) {
                                        buffer[50 + i][50 - j2] = bandColors[k];
                                    }
                                    if (buffer[50 - i][50 - j2] == background) {
                                        buffer[50 - i][50 - j2] = bandColors[k];
                                    }
                                }
                            }
                        } else {
                            for (; column <= plots[k]; column++) {
                                buffer[50 + i][50 + column] = bandColors[k];
                                buffer[50 - i][50 + column] = bandColors[k];
                                buffer[50 + i][50 - column] = bandColors[k];
                                buffer[50 - i][50 - column] = bandColors[k];
                            }
                            // Stepping back one makes the next band begin on this band's last cell
                            // and overwrite it; with a sine of 1 on row 0, band 0 covers columns 0
                            // to 25 and band 1 then covers 25 to 30.
                            column--;
                        }
                    }
                }
            }
        }
        // Second stage: the scale 20 / r maps the grid's 20-cell globe radius onto r screen
        // pixels, and az and bz also rotate by b.
        double ring_cos_phi = Math.cos((double) b);
        double ring_sin_phi = Math.sin((double) b);
        double az = ring_cos_phi * 20.0d / ((double) r);
        double bz = ring_sin_phi * 20.0d / ((double) r);
        // This is the screen half-size of the sampled square. For r = 10, halfSize = 10·100/2/20 = 25.
        int halfSize = r * 100 / 2 / 20;
        // Each offset (y2, x2) inside a circle of radius halfSize is drawn at (xc + y2, yc + x2),
        // so y2 is horizontal and x2 vertical on screen.
        for (int y2 = -halfSize; y2 <= halfSize; y2++) {
            double halfWidthSq = halfSize * halfSize - y2 * y2;
            if (halfWidthSq > 0.0d) {
                int halfWidth = (int) Math.sqrt(halfWidthSq);
                for (int x2 = -halfWidth; x2 <= halfWidth; x2++) {
                    // Inverse mapping into the grid. For b = 0 and r = 10, az = 2, so a pixel 10
                    // to the right lands on row 70 and one 10 below lands on column 30. Grid rows
                    // therefore run across the screen and grid columns run upward, which turns the
                    // column-wise ring flattening into vertical squashing.
                    int row = ((int) (az * ((double) y2) - bz * ((double) x2))) + 50;
                    int col = 50 - ((int) (((double) y2) * bz + ((double) x2) * az));
                    // Samples that land at or past index 100 are skipped.
                    if (row < 100 && col < 100) {
                        int cell = buffer[row][col];
                        // Cells whose red, green and blue are all 2 or less count as empty, which
                        // covers the black background and the inner band; the near-black band (10,
                        // 10, 10) still draws.
                        if (((cell >> 16) & 255) > 2
                                || ((cell >> 8) & 255) > 2
                                || (cell & 255) > 2) {
                            setPaintColor(p, cell);
                            drawPoint(g, p, xc + y2, yc + x2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain filled pale-yellow disc; unlike drawPlanet, there is no minimum radius.
     */
    public void drawSun(Canvas g, Paint p, int x, int y, int r) {
        setPaintColor(p, Color.rgb(255, 255, 192));
        p.setStyle(Paint.Style.FILL);
        g.drawCircle((float) x, (float) y, (float) r, p);
    }

    /**
     * Plots a single point. Its on-screen size and shape come from the Paint's stroke width and
     * cap, and a stroke width of 0 gives one pixel.
     */
    public final void drawPoint(Canvas g, Paint p, int x, int y) {
        float[] pts = {(float) x, (float) y};
        g.drawPoints(pts, p);
    }

    /**
     * The alpha in c is discarded: only the three channels reach applyColor, which sets them
     * opaque. Every colour in this class goes through here.
     */
    public void setPaintColor(Paint p, int c) {
        applyColor(p, Color.red(c), Color.green(c), Color.blue(c));
    }

    public void applyColor(Paint p, int r, int g, int b) {
        if (this.monochrome.booleanValue()) {
            // The integer maths runs in this order, average first and then scale. For example,
            // (60, 60, 60) at intensity 100 gives 60·110/60 = 110, while white would reach 467 and
            // is clamped to 255.
            int col = ((r + g + b) / 3) * (this.intensity + 10) / 60;
            if (col > 255) {
                col = 255;
            }
            // Monochrome keeps only the red channel.
            p.setColor(Color.rgb(col, 0, 0));
            return;
        }
        p.setColor(Color.rgb(r, g, b));
    }

    /**
     * Shades a sphere row by row, splitting each scan line into a lit part in c[bodyColorIndex]
     * and a dark part in (50, 50, 50) at crossing points computed from the angles a and b.
     */
    public final void drawPhasedSphere(Canvas g, Paint p, int bodyColorIndex, int x, int y, int r, float a, float b, float iFraction) {
        int[] c = new int[5];
        c[0] = Color.rgb(255, 255, 192);
        // Only entry 1 depends on iFraction: 0.5 gives (127, 127, 96), and the other entries are
        // fixed.
        int level = (int) (255.0f * iFraction);
        c[1] = Color.rgb(level, level, (int) (192.0f * iFraction));
        c[2] = Color.rgb(100, 100, 255);
        c[3] = Color.rgb(255, 255, 100);
        c[4] = Color.rgb(255, 128, 64);
        double rSquared = (double) (r * r);
        double cos_b = Math.cos((double) b);
        double sin_b = Math.sin((double) b);
        // Folds a down by 2π when it exceeds π, so a in (π, 2π] lands in (-π, 0]; for example, 4.0
        // becomes about -2.28.
        double normalizedA = ((double) a) > Math.PI ? (float) (((double) a) - 6.283185307179586d) : a;
        double cos_a = Math.cos(normalizedA);
        // y0, w and denominator = cos²b + sin²b·cos²a are the coefficients shared by every row's
        // crossing calculation.
        double y0 = sin_b * cos_a;
        double w = cos_a * cos_b;
        double denominator = cos_b * cos_b + y0 * y0;

        // top records b's band: -2 below -π/2, -1 from -π/2 up to 0, 1 from 0 to π/2, and 2 above.
        // right is 1 when the folded a is in [-π/2, π/2), else -1.
        int top = -1;
        int right;
        if (-1.5707963267948966d <= normalizedA && normalizedA < 1.5707963267948966d) {
            right = 1;
        } else {
            right = -1;
        }
        if (b < -1.5707963267948966d) {
            top = -2;
        } else if (b > 1.5707963267948966d) {
            top = 2;
        } else if (b >= 0.0d) {
            top = 1;
        }

        if (normalizedA == 1.5707963267948966d || normalizedA == -1.5707963267948966d) {
            if (b == 1.5707963267948966d) {
                setPaintColor(p, Color.rgb(96, 96, 96));
                for (int j = -r; j <= r; j++) {
                    float x1 = (float) (x + (int) Math.sqrt(rSquared - (float) (j * j)));
                    float y1 = (float) (y - j);
                    g.drawLine(x1, y1, x1, y1, p);
                    if (j == 0) {
                        setPaintColor(p, c[bodyColorIndex]);
                    }
                }
                return;
            }
            if (b == -1.5707963267948966d) {
                setPaintColor(p, Color.rgb(255, 255, 192));
                for (int j = -r; j <= r; j++) {
                    float x1 = (float) (x + (int) Math.sqrt(rSquared - (float) (j * j)));
                    float y1 = (float) (y - j);
                    g.drawLine(x1, y1, x1, y1, p);
                    if (j == 0) {
                        setPaintColor(p, Color.rgb(50, 50, 50));
                    }
                }
                return;
            }
        }

        // each scan line is split at the terminator into a lit and a dark part
        for (int j = -r; j <= r; j++) {
            // xj is the disc's half-width on row j, giving the row's ends x1 and x2.
            double jj = (float) (j * j);
            int xj = (int) Math.sqrt(rSquared - jj);
            int x1 = x - xj;
            int x2 = x + xj;
            // A non-positive discriminant means the row has no crossing, so it is painted in one
            // tone: dark when top and j have opposite signs, lit otherwise, including j = 0. With
            // a = b = 0, only the rows j = ±r land here.
            double discriminant = denominator - jj / rSquared;
            if (discriminant <= 0.0d) {
                if (top * j < 0) {
                    setPaintColor(p, Color.rgb(50, 50, 50));
                } else {
                    setPaintColor(p, c[bodyColorIndex]);
                }
                float y1 = (float) (y - j);
                g.drawLine(x1, y1, x2, y1, p);
            } else {
                double fr = r;
                double yy = j / fr;
                double yc = yy * cos_b;
                // cross1 and cross2 are the two roots, in units of r, and each becomes a screen x
                // via sqrt(1 - cross²)·w - cross·sin b. With a = b = 0, both equal j / r and land
                // at or beside x2, so the lit span crossX2..x2 is at most a pixel and the row is
                // dark.
                double cross1 = (yc + Math.sqrt(discriminant) * y0) / denominator;
                double cross2 = (yc - Math.sqrt(discriminant) * y0) / denominator;
                double sqrt1 = Math.sqrt(1.0d - cross1 * cross1);
                double sqrt2 = Math.sqrt(1.0d - cross2 * cross2);
                int crossX1 = x + (int) ((sqrt1 * w - cross1 * sin_b) * fr);
                int crossX2 = x + (int) (fr * (sqrt2 * w - sin_b * cross2));
                float y1 = (float) (y - j);
                // Rows within |cos b| of the centre are split once. When |top| is 1 (|b| ≤ π/2),
                // the lit part lies right of crossX2; otherwise it lies left of crossX1.
                if (Math.abs(yy) <= Math.abs(cos_b)) {
                    if (Math.abs(top) == 1) {
                        setPaintColor(p, c[bodyColorIndex]);
                        g.drawLine(crossX2, y1, x2, y1, p);
                        setPaintColor(p, Color.rgb(50, 50, 50));
                        g.drawLine(x1, y1, crossX2, y1, p);
                    } else {
                        setPaintColor(p, c[bodyColorIndex]);
                        g.drawLine(x1, y1, crossX1, y1, p);
                        setPaintColor(p, Color.rgb(50, 50, 50));
                        g.drawLine(crossX1, y1, x2, y1, p);
                    }
                } else if (top > 0) {
                    if (right > 0) {
                        if (j > 0) {
                            setPaintColor(p, c[bodyColorIndex]);
                            g.drawLine(x1, y1, crossX1, y1, p);
                            g.drawLine(crossX2, y1, x2, y1, p);
                            setPaintColor(p, Color.rgb(50, 50, 50));
                            g.drawLine(crossX1, y1, crossX2, y1, p);
                        } else {
                            setPaintColor(p, Color.rgb(50, 50, 50));
                            g.drawLine(x1, y1, x2, y1, p);
                        }
                    } else if (j > 0) {
                        setPaintColor(p, c[bodyColorIndex]);
                        g.drawLine(x1, y1, x2, y1, p);
                    } else {
                        setPaintColor(p, c[bodyColorIndex]);
                        g.drawLine(crossX2, y1, crossX1, y1, p);
                        setPaintColor(p, Color.rgb(50, 50, 50));
                        g.drawLine(x1, y1, crossX2, y1, p);
                        g.drawLine(crossX1, y1, x2, y1, p);
                    }
                } else if (right > 0) {
                    if (j > 0) {
                        setPaintColor(p, Color.rgb(50, 50, 50));
                        g.drawLine(x1, y1, x2, y1, p);
                    } else {
                        setPaintColor(p, c[bodyColorIndex]);
                        g.drawLine(x1, y1, crossX1, y1, p);
                        g.drawLine(crossX2, y1, x2, y1, p);
                        setPaintColor(p, Color.rgb(50, 50, 50));
                        g.drawLine(crossX1, y1, crossX2, y1, p);
                    }
                } else if (j > 0) {
                    setPaintColor(p, c[bodyColorIndex]);
                    g.drawLine(crossX2, y1, crossX1, y1, p);
                    setPaintColor(p, Color.rgb(50, 50, 50));
                    g.drawLine(x1, y1, crossX2, y1, p);
                    g.drawLine(crossX1, y1, x2, y1, p);
                } else {
                    setPaintColor(p, c[bodyColorIndex]);
                    g.drawLine(x1, y1, x2, y1, p);
                }
            }
        }
    }
}
