/*
 * Builds one textured point sprite per solar-system body: an icon plus the body's name, drawn into
 * a bitmap and placed at the body's projected sky position. setState must be called first to
 * supply the Ephemeris, time, site and zoom ratio. buildLabels then computes the bodies and sizes
 * each icon from its apparent size. It creates one texture and one Label per body, ordered from
 * farthest to nearest. update later moves the existing labels, optionally recomputing the
 * ephemeris first, and draw renders every label in list order, finding each texture by body index.
 */
package jp.co.norvirel.StarBookGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class PlanetLabels {
    public Projector transform = new Projector();
    public Projector.Frame projection;
    public long timeStamp;
    public double latitude;
    public double longitude;
    public Ephemeris model;
    /**
     * Holds Label objects in draw order, farthest first; it is a raw list, so entries are cast on
     * read.
     */
    public ArrayList labels = new ArrayList();
    public float scaleFactor = 300.0f;
    // 惑星テクスチャの基数
    public final float baseSize = 1.5f;
    // 場取得時のズーム時の幅(1～2程度)
    public float scale = baseSize;

    public final int planetCount = Ephemeris.Planet.PLUTO.getIndex() + 1;
    /**
     * Holds texture names indexed by body index, not by draw order, so a label finds its own
     * texture through planetIndex.
     */
    public int[] textures = new int[planetCount];

    public class Label {
        public FloatBuffer vertices;
        public int planetIndex;

        public Label(Projector.Vec3 loc, float size, int index) {
            this.planetIndex = index;
            ByteBuffer buff = ByteBuffer.allocateDirect(3 * 4);
            buff.order(ByteOrder.nativeOrder());
            vertices = buff.asFloatBuffer();
            // Pushes the point outward with distance using the multiplier scale + distance/30;
            // scale 1.5 and distance 3 give 1.6. The axes are reordered to (-x, z, y), the same
            // mapping ShadowMesh uses for its quads.
            float dis = size / 30.0f;
            vertices.put(-loc.x * (scale + dis));  //x
            vertices.put(loc.z * (scale + dis));  //y
            vertices.put(loc.y * (scale + dis));  //z
            vertices.position(0);
        }

        public void updatePosition(Projector.Vec3 loc, float size) {
            // Allocates a fresh 12-byte direct buffer on each call and replaces vertices with it,
            // rather than writing into the old buffer.
            ByteBuffer buff = ByteBuffer.allocateDirect(3 * 4);
            buff.order(ByteOrder.nativeOrder());
            vertices = buff.asFloatBuffer();
            float dis = size / 30.0f;
            vertices.put(-loc.x * (scale + dis));  //x
            vertices.put(loc.z * (scale + dis));  //y
            vertices.put(loc.y * (scale + dis));  //z
            vertices.position(0);
        }

        public void draw(ShaderManager.ProgramHandles handles, float magni) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[planetIndex]);
            GLES20.glUniform1i(handles.texSampler, 0);
            // Point size scales with magni: magni 1 gives 170 pixels and 0.5 gives 85.
            GLES20.glUniform1f(handles.pointSize, magni * 170.0f);
            GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, vertices);
            // Draws a single vertex as GL_POINTS, so the point-size uniform alone sets the
            // sprite's on-screen size.
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

    public boolean update(boolean compute) {
        boolean success = true;
        // With compute false, the stored bodies are reused and success stays true; with compute
        // true, success is whatever computeAll returns.
        if (compute) {
            model.setTimeAndLocation(timeStamp, latitude, longitude);
            success = model.computeAll();
        }
        Iterator iter = labels.iterator();
        while(iter.hasNext()){
            Label label = (Label)iter.next();
            // Reads the current model.bodies, so positions follow the latest computeAll even when
            // compute is false.
            Projector.MutablePoint pt  = transform.toMutablePoint(model.bodies[label.planetIndex]);
            Projector.Vec3 loc = transform.toVec3(pt);
            label.updatePosition(loc, (float)model.bodies[label.planetIndex].distance);
        }
        return success;
    }

    public boolean buildLabels(Context context, int lang) {
        int counter;
        // Holds seven radii, read below at the same index as the body in the loop up to Saturn.
        double[] radius = {696000.0, // 主要な惑星の赤道半径
                1737.4,2439.7,6051.8,3397.2,71492.0,60268.0};
        int[] pixelMin = {12,12,6,6,6,9,8,6,6,6}; // 最小単位
        int[] pixelSize = new int[Ephemeris.Planet.PLUTO.getIndex() + 1];
        int[] pixIndex = new int[Ephemeris.Planet.PLUTO.getIndex() + 1];
        // 惑星データの算出を行う
        model.setTimeAndLocation(timeStamp,latitude,longitude);
        boolean success = model.computeAll();

        // それぞれの惑星の大きさを求める
        for (counter = Ephemeris.Planet.SUN.getIndex();
            counter <= Ephemeris.Planet.SATURN.getIndex();
             counter++) {
            // Apparent size is atan(radius / (distance × 1.4959787E8)) × 300, truncated. For the
            // Sun at distance 1, atan(696000 / 1.4959787E8) ≈ 0.00465, times 300 ≈ 1.4, which
            // truncates to 1 and is raised to the minimum of 12. The cap below is 5 × minimum, 60
            // for the Sun. Bodies after Saturn are not sized here and keep the 0 from array
            // creation.
            pixelSize[counter] = (int) ((Math.atan(radius[counter] / (1.4959787E8 * model.bodies[counter].distance)) * scaleFactor));
            if (pixelSize[counter] < pixelMin[counter]) {
                pixelSize[counter] = pixelMin[counter]; // 最小サイズ
            }
            // 大きすぎる場合は上限に抑える
            if (pixelSize[counter] > 5 * pixelMin[counter]) {
                pixelSize[counter] = 5 * pixelMin[counter];
            }
        }
        // 実際にラベルで描画する順番に並べ替えていく
        for (counter = Ephemeris.Planet.SUN.getIndex();
             counter <= Ephemeris.Planet.PLUTO.getIndex();
             counter++) {
            // Seeds the order in reverse index order before sorting.
            pixIndex[counter] = Ephemeris.Planet.PLUTO.getIndex() - counter;
        }
        int i, j;
        // Sorts by exchange into descending distance: whenever a later slot holds a farther body,
        // it is swapped forward. pixIndex[0] ends as the farthest body, and the nearest is added,
        // and so drawn, last.
        for (i = Ephemeris.Planet.SUN.getIndex();
            i <= Ephemeris.Planet.PLUTO.getIndex();
            i++) {
            for (j = i + 1;
                 j <= Ephemeris.Planet.PLUTO.getIndex();
                 j++) {
                if (model.bodies[pixIndex[i]].distance < model.bodies[pixIndex[j]].distance) {
                    int tmp = pixIndex[i];
                    pixIndex[i] = pixIndex[j];
                    pixIndex[j] = tmp;
                }
            }
        }

        PlanetDrawer drawer = new PlanetDrawer();
        int[] texture = new int[planetCount];

        // Generates all planetCount texture names in one call; name texture[k] is then used for
        // body k.
        GLES20.glGenTextures(planetCount, texture, 0);

        for (counter = 0; counter < planetCount; counter++) {
            final int sunIndex = Ephemeris.Planet.SUN.getIndex();
            final int moonIndex = Ephemeris.Planet.MOON.getIndex();
            int planetIndex = pixIndex[counter];
            // 天体の位置から表示座標を算出
            Projector.MutablePoint pt  = transform.toMutablePoint(model.bodies[planetIndex]);
            Projector.Vec3 pos = transform.toVec3(pt);
            // Appends to labels without clearing, so each call adds planetCount more labels.
            labels.add(new Label(
                    pos,
                    (float)model.bodies[planetIndex].distance,
                    planetIndex
            ));

            textures[planetIndex] = texture[planetIndex];
            Bitmap bmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextSize(16);
            p.setColor(Color.LTGRAY);

            Ephemeris.Planet planet = Ephemeris.Planet.END.fromIndex(planetIndex);
            // 月以遠の場合
            int hRadius = (planetIndex > moonIndex ? pixelSize[planetIndex] :
                    pixelSize[planetIndex] / 2);
            canvas.drawText(planet.getName(lang), 64 + hRadius, 60.0f, p);
            if (planetIndex == sunIndex) {
                drawer.drawSun(canvas, p, 64, 64, hRadius);
            } else if (planetIndex == moonIndex) {
                // とりあえず月は描画しない
            } else {
                drawer.drawPlanet(
                        canvas,
                        p,
                        planet,
                        64,
                        64,
                        hRadius,
                        (float) Math.PI,
                        0.5f,
                        model.scale,
                        1.0f);
            }
            // Repeats the texture upload per body; the linear minification filter is needed
            // because no mipmaps are made.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[planetIndex]);
            // Minification type
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // テクスチャの割り当て
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            // テクスチャ用のBitmapオブジェクトは必要ないので破棄
            bmp.recycle();
        }
        // Returns the computeAll result; the labels and textures are built even when it is false.
        return success;
    }
    /**
     * Draws in list order, so nearer bodies land after farther ones.
     */
    public void draw(ShaderManager.ProgramHandles handles, float magni) {
        Iterator iterator = labels.iterator();
        while (iterator.hasNext()) {
            Label label = (Label)iterator.next();
            label.draw(handles, magni);
        }
    }
    public void setState(
            Projector.Frame frame,
            Ephemeris ephemeris,
            long time,
            double latitude,
            double longitude,
            float ratio
    ) {
        // Only stores the values; nothing is recomputed until buildLabels or update runs.
        this.projection = frame;
        this.model = ephemeris;
        this.timeStamp = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.scale = baseSize * ratio;
    }
}
