/*
 * Builds and draws the compass overlay. It has a horizontal ring of radius 0.80 in the y = 0 plane
 * and eight direction labels placed on that ring every 45 degrees. The constructor builds the
 * ring's vertex buffer and makes no GL calls. createLabels must be called later, with a current GL
 * context, to render each label text into its own 128×128 texture and store its point position. At
 * draw time drawRing emits the ring as a line loop through whatever program the caller passes.
 * drawLabels draws each label as a single screen-aligned point sprite whose size comes from a
 * uniform.
 */
package jp.co.norvirel.StarBookGL;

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

public class CompassRenderer {

    /**
     * Filled only by createLabels, in the order of the label table; each call appends eight
     * entries and does not clear earlier ones.
     */
    public ArrayList<CompassLabel> labels;
    public HorizonRing ring;

	/**
	 * Shared by the ring and the labels, so every label sits exactly on the ring line.
	 */
	public final float radius = 0.80f;

    public CompassRenderer()
    {
        // ラベルテクスチャリストの生成
        labels = new ArrayList<CompassLabel>();
        // リングモデルの生成
        ring = new HorizonRing();
    }

    /**
     * language selects the row of the label table: 0 gives the Japanese names and 1 the English
     * ones; any other value throws ArrayIndexOutOfBoundsException at the lookup below. Must run on
     * the thread that owns the current GL context, since it generates and uploads textures.
     */
    public void createLabels(int language){
        // ラベル文字列配列
        final String[][] ls = {
                { "南", "南西", "西", "北西", "北", "北東", "東", "南東"},
                { "S", "SW", "W", "NW", "N", "NE", "E", "SE" }
        };
        String[] s = ls[language];
        // ラベルテクスチャIDの仮生成
        int[] texIds = new int[s.length];
        // All eight texture names are reserved in one call; label i keeps texIds[i], so texture
        // and label stay paired by index.
        GLES20.glGenTextures(s.length, texIds, 0);
        for (int i = 0; i < ls[language].length; i++) {
            // Label i sits at azimuth 45·i degrees on the ring. For example, i = 0 (S) gives
            // (0.80, 0, 0), i = 2 (W) gives (0, 0, 0.80) and i = 4 (N) gives (-0.80, 0, 0), so the
            // array order walks the circle in 45-degree steps.
            float[] labelPointVertex ={
                    radius * (float) Math.cos(Math.toRadians(45 * i)),   // X成分（度をラジアンに変換）
                    0.0f,                                               //上下方向0
                    radius * (float) Math.sin(Math.toRadians(45 * i))    // Z成分
            };
            labels.add(new CompassLabel(texIds[i], labelPointVertex));
            // 現在のラベルのBitmap作成
            Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            // 生成されたBitmapにテキストを描画
            Canvas c = new Canvas(b);
            Paint p = new Paint();
            p.setTextSize(28.0f);                       //文字サイズ
            p.setAntiAlias(true);
            p.setColor(Color.rgb(120, 200, 200));
            float textWidth = p.measureText(ls[language][i]);                                            //文字幅を実測
            // Example: a text 40 px wide starts at x = 64 − 20 = 44. The baseline at y = 100
            // leaves the space above it for the glyph ascent.
            c.drawText(ls[language][i], 64.0f - textWidth / 2f, 100.0f, p);  //文字幅から中央寄せ位置を計算
            // 実際に画像を出力
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // The upload below goes to whichever texture is bound to GL_TEXTURE_2D, so this
            // label's texture must be bound first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIds[i]);
             GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            // texImage2D has already copied the pixels into the GL texture, so the bitmap's native
            // memory can be freed right away.
            b.recycle();
        }

    }
    // リング線の描画
    public void drawRing(ShaderManager.ProgramHandles programHandles)
    {
        ring.draw(programHandles);
    }
    // コンパスラベル用の描画。各ラベルのテクスチャをバインドして描画
    // ラベルはビルボード表示されるのでprogramHandlesのみで制御する
    public void drawLabels(ShaderManager.ProgramHandles programHandles, float pointSizeRate)
    {
        // One draw call per label, since each binds its own texture. The program passed in must
        // provide texSampler and pointSize handles, as the point-sprite program does.
        for(CompassLabel label : labels){
            label.draw(programHandles,pointSizeRate);
        }
    }
    // 水平線リング
    public class HorizonRing {
        /**
         * 24 vertices at 15-degree steps cover the full 360 degrees; GL_LINE_LOOP joins the last
         * vertex back to the first, so no closing vertex is stored.
         */
        public final int CIRCLE_POINT_NUM = 24;        // 円の頂点数
        public FloatBuffer vertices;

        public HorizonRing() {
            // 水平線のリング頂点用に用意
            int pointIndex = 0;
            float[] circlePointVertex = new float[CIRCLE_POINT_NUM * 3];
            // 15度おきに水平面上の頂点を置く
            for (int i = 0; i < CIRCLE_POINT_NUM; i++) {
                circlePointVertex[pointIndex++] = radius * (float) Math.cos(Math.toRadians(15 * i));
                circlePointVertex[pointIndex++] = 0.0f;
                circlePointVertex[pointIndex++] = radius * (float) Math.sin(Math.toRadians(15 * i));
            }
            // OpenGL描画バッファの生成
            ByteBuffer bb = ByteBuffer.allocateDirect(circlePointVertex.length * 4);
            // glVertexAttribPointer needs a direct buffer in native byte order to read the floats:
            // 24 × 3 floats × 4 bytes = 288 bytes.
            bb.order(ByteOrder.nativeOrder());
            this.vertices = bb.asFloatBuffer();
            this.vertices.put(circlePointVertex);
            // Rewinds after put; otherwise GL would start reading at the end of the data.
            this.vertices.position(0);
        }
        public void draw(ShaderManager.ProgramHandles programHandles) {
            // Stride 0 means the three floats per vertex are tightly packed. Only the position
            // attribute is set here, so any color the bound program reads must already be set by
            // the caller.
            GLES20.glVertexAttribPointer(programHandles.position, 3, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glLineWidth(1.0f);
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, CIRCLE_POINT_NUM);
        }
    }
    // コンパスラベル。テクスチャと頂点を持たせて一つの方位マークを構成する
    public class CompassLabel {
        public int textureId;
        public FloatBuffer vertices;        // 一点のみの描画

        /**
         * pointVertex must hold three floats; the 12-byte buffer fits exactly x, y and z, and a
         * longer array makes put throw BufferOverflowException.
         */
        public CompassLabel(int textureId, float[] pointVertex) {
            // 画像IDの割り当て
            this.textureId = textureId;
            // 一点分の頂点定義
            ByteBuffer bb = ByteBuffer.allocateDirect(12);
            bb.order(ByteOrder.nativeOrder());
            this.vertices = bb.asFloatBuffer();
            this.vertices.put(pointVertex);
            this.vertices.position(0);
        }

        /**
         * Selects unit 0 before binding, so the sampler uniform, set to 0, reads this label's
         * texture. With pointSizeRate 1.0 the sprite is 100 pixels square, so the 128-pixel bitmap
         * is scaled down onto it.
         */
        public void draw(ShaderManager.ProgramHandles programHandles, float pointSizeRate) {
            // テクスチャをバインド
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(programHandles.texSampler, 0);
            // 画像サイズ設定
            GLES20.glUniform1f(programHandles.pointSize, 100.0f * pointSizeRate);

            // 頂点設定
            GLES20.glVertexAttribPointer(programHandles.position, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
            // 描画
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

}
