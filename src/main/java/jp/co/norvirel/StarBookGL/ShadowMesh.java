/*
 * Builds, for one body, a square of four vertices centred on its sky position, with two flag
 * values per corner, for a shader to draw. setView must be called before update to supply the
 * Ephemeris and the zoom. update then builds one quad per cached body state, or one quad from the
 * current state when model.count is 0. The body's angular radius sets the half-width whenever it
 * exceeds a view-dependent size, and build reports whether it did.
 */
package jp.co.norvirel.StarBookGL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ShadowMesh {
    // 天体座標変換用オブジェクト
    public Projector transform = new Projector();
    // 対象の惑星のインデックス
    public int planet;
    // 以下の変数のデータは描画時に使うデータ。
    public boolean visible;
    public float offsetX;
    public float offsetY;
    public Ephemeris model;
    public int counter = 0;
    // 陰生成用の基準値
    public final int textureSize = 128;
    // 惑星を表示する表示縮小拡大率
    public final float baseZoom = 1.5f;
    public float zoom = baseZoom;
    public float scale = 1.0f;
    // 影のポリゴンを格納する
    public ShadowQuad shadowQuads = new ShadowQuad();

    public ShadowMesh(int planetIndex) {
        planet = planetIndex;
        // 惑星の影の描画は、長方形の平面ポリゴンを基本とし
        // 冗長だけれど、sin(),cos()を求めておく
        Math.sin(Math.toRadians(0.0));
        Math.sin(Math.toRadians(90.0));
        Math.cos(Math.toRadians(0.0));
        Math.cos(Math.toRadians(90.0));
    }
    public class ShadowQuad {
        /**
         * Holds up to 30 quads, one per cached state; a quadNum of 30 or more throws
         * ArrayIndexOutOfBoundsException.
         */
        public FloatBuffer[] vertexBuffers = new FloatBuffer[30];
        public FloatBuffer[] flagBuffers = new FloatBuffer[30];
        public int vertexCount;

        public boolean build(
                Projector.BodyState pos,
                int quadNum,
                float limb,
                float ratio
        ) {
            float []flags = new float[4 * 2];
            float []points = new float[3 * 4];
            // sy = zoom + distance/30 is the same outward multiplier the labels use. fov =
            // 2π·sy/360·sx is a size that depends on the view offsets and scale.
            float sx = offsetY * 0.8f / offsetX * ratio / ShadowMesh.this.scale;
            float sy = zoom + (float)pos.distance / 30.0f;
            float fov = (float)(2 * Math.PI * sy / 360.0f * sx);
            boolean appear;
            // When limb exceeds fov, limb sets the half-width and appear is true. Otherwise the
            // view size is used only while visible, and limb while hidden.
            if (limb > fov) {
                fov = limb;
                appear = true;
            } else {
                fov = visible ? fov : limb;
                appear = false;
            }
            // Lists the corners as (latitude, longitude) offsets in the order top-left, top-right,
            // bottom-left, bottom-right, the order a four-vertex triangle strip needs to cover the
            // square.
            float points2[][] = new float[][]{
                    {-fov,fov},
                    {fov,fov},
                    {-fov,-fov},
                    {fov,-fov},
            };
            int pIndex = 0;
            int fIndex = 0;
            for (int i = 0; i < points2.length; i++) {
                // Takes a fresh point for each corner, so the offsets never accumulate.
                Projector.MutablePoint pt = transform.toMutablePoint(pos);
                pt.latitude += points2[i][0];
                // Divides the longitude offset by |cos(latitude)| so the east-west extent stays
                // about fov of sky angle. At latitude 60° an offset of fov becomes 2·fov.
                pt.longitude += (double)points2[i][1] / Math.abs(Math.cos(pt.latitude));
                Projector.Vec3 p = transform.toVec3(pt);
                points[pIndex++] = -p.x * sy;
                points[pIndex++] = p.z * sy;
                points[pIndex++] = p.y * sy;
                // The flags come out as (1,1), (0,1), (1,0), (0,0) for the four corners in order.
                flags[fIndex++] = (points2[i][0] < 0) ? 1.0f : 0.0f;
                flags[fIndex++] = (points2[i][1] > 0) ? 1.0f : 0.0f;
            }
            ByteBuffer buff = ByteBuffer.allocateDirect(points.length * Float.SIZE / 8).order(ByteOrder.nativeOrder());
            vertexBuffers[quadNum] = buff.asFloatBuffer();
            vertexBuffers[quadNum].put(points);
            vertexBuffers[quadNum].position(0);
            // Always 4, because the loop writes exactly four corners.
            vertexCount = pIndex / 3;
            buff = ByteBuffer.allocateDirect(flags.length * Float.SIZE / 8).order(ByteOrder.nativeOrder());
            flagBuffers[quadNum] = buff.asFloatBuffer();
            flagBuffers[quadNum].put(flags);
            flagBuffers[quadNum].position(0);
            return appear;
        }
    }

    // 影のポリゴンを更新し、最後に生成したポリゴンの結果を返す
    public boolean update(boolean visible, float offX, float offY) {
        this.visible = visible;
        this.offsetX = offX;
        this.offsetY = offY;
        float limb = angularRadius(planet);
        // The Moon's angular radius is the unit, so a body that looks as large as the Moon gives
        // 1.
        float appSize = limb / angularRadius(Ephemeris.Planet.MOON.getIndex());
        boolean status = true;
        // Overwrites status on each pass, so only the last quad built decides the result.
        if (model.count > 0) {
            for (int i = 0; i < model.count; i++) {
                status = shadowQuads.build(model.bodyCache[planet][i], i, limb, appSize);
            }
        } else {
            status = shadowQuads.build(model.bodies[planet], 0, limb, appSize);
        }
        return status;
    }
    // 天体の視半径を求める
    public final float angularRadius(int planetIndex) {
        double[] radii = { // 惑星の半径
                696000.0, // 太陽
                1737.4,   // 月
                2439.7,   // 水星
                6051.8,   // 金星
                3397.2,   // 火星
                71492.0,  // 木星
                60268.0   // 土星
        };
        // Computes atan2(radius, distance × 1.4959787E8). planetIndex must be 0..6, or the radii
        // array access throws.
        return (float)Math.atan2(radii[planetIndex], model.bodies[planetIndex].distance * 1.4959787E8);
    }

    public void setView(Ephemeris ephemeris, float ratio) {
        this.model = ephemeris;
        this.scale = ratio;
        // zoom = 1.5 × ratio, so ratio 2 gives 3.0.
        zoom = baseZoom * ratio;
    }
}
