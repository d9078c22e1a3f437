/*
 * Builds the geometry of a sphere of radius 0.5 once, in the constructor, as direct float buffers,
 * and draws it with one flat-coloured texture. The sphere is cut into a fan around the top pole,
 * eight longitude strips running from latitude 60 down to -60, and a fan around the bottom pole.
 * Each of these pieces has a matching buffer of texture coordinates. loadTexture must run on the
 * GL thread before draw, so that textureId names an uploaded texture. draw then points the
 * position and texture-coordinate attributes at each buffer pair in turn and issues ten-vertex
 * draw calls.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Halo {
    // ハローの半径
    public final float radius = 0.5f;
    public int textureId;

    public FloatBuffer topFan,bottomFan;
    public FloatBuffer topUv,bottomUv;
    public FloatBuffer[] sectorBuffers = new FloatBuffer[8];
    public FloatBuffer[] quadBuffers = new FloatBuffer[8];

    public Halo() {
        float[] buff,uv;
        float vertex;
        // 天頂側の扇形のデータ準備
        buff = new float[30];
        // 天頂点
        buff[0] = 0.0f; // x
        buff[1] = radius; // y
        buff[2] = 0.0f; // z
        // n is the next write index into buff; the pole takes floats 0-2.
        int n = 3;
        // 緯度60度の点
        for (int d = 0; d < 360; d += 45) { // 経度
            // The rim ring sits at latitude 60: horizontal radius 0.5·cos60 = 0.25 and height
            // 0.5·sin60 ≈ 0.433, so the d = 0 vertex is (0.25, 0.433, 0).
            vertex = radius * (float)Math.cos(Math.toRadians(60.0f));
            buff[n++] = vertex * (float)Math.cos(Math.toRadians(d)); // x
            buff[n++] = radius * (float)Math.sin(Math.toRadians(60.0f)); // y
            buff[n++] = vertex * (float)Math.sin(Math.toRadians(d)); // z
        }
        // 始終点
        buff[n++] = buff[3];
        buff[n++] = buff[4];
        buff[n] = buff[5];
        // FloatBufferを用意
        topFan = ByteBuffer.allocateDirect(buff.length * Float.SIZE/8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        topFan.put(buff);
        topFan.position(0);

        // 緯度60度から-60度までの四角形のデータ準備
        float[][] quads = new float[8][];
        for (int i = 0; i < 8; i++) {
            quads[i] = new float[30];
            float[] quad = quads[i];
            n = 0;
            // Each strip pairs longitude i·45 with the next longitude at five latitudes: 60, 30,
            // 0, -30, -60. That makes 5 × 2 = 10 vertices in triangle-strip order. Strip 0 starts
            // at (0.25, 0.433, 0), followed by the same latitude at 45°.
            for (int lat = 60; lat >= -60; lat -= 30) {
                vertex = radius * (float)Math.cos(Math.toRadians(lat));
                quad[n++] = vertex * (float)Math.cos(Math.toRadians(i * 45));
                quad[n++] = radius * (float)Math.sin(Math.toRadians(lat));
                quad[n++] = vertex * (float)Math.sin(Math.toRadians(i * 45));
                int indx = i + 1;
                // Wraps strip 7 back to longitude 0, so the last strip meets the first with no
                // gap.
                if (indx == 8) {
                    indx = 0;
                }
                quad[n++] = vertex * (float)Math.cos(Math.toRadians(indx * 45));
                quad[n++] = radius * (float)Math.sin(Math.toRadians(lat));
                quad[n++] = vertex * (float)Math.sin(Math.toRadians(indx * 45));
            }
            ByteBuffer vb = ByteBuffer.allocateDirect(quad.length * Float.SIZE / 8).order(ByteOrder.nativeOrder());
            sectorBuffers[i] = vb.asFloatBuffer();
            sectorBuffers[i].put(quad);
            sectorBuffers[i].position(0);
        }

        // 天底側の扇形のデータ準備
        buff = new float[30];
        // 天底点
        buff[0] = 0.0f; // x
        buff[1] = -radius; // y
        buff[2] = 0.0f; // z
        n = 3;
        // 緯度-60度の点
        for (int d = 0; d < 360; d += 45) { // 経度
            // Mirrors the top ring at latitude -60, with y ≈ -0.433, around the bottom pole at y =
            // -0.5.
            vertex = radius * (float)Math.cos(Math.toRadians(-60));
            buff[n++] = vertex * (float)Math.cos(Math.toRadians(d)); // x
            buff[n++] = radius * (float)Math.sin(Math.toRadians(-60)); // y
            buff[n++] = vertex * (float)Math.sin(Math.toRadians(d)); // z
        }
        // 始終点
        buff[n++] = buff[3];
        buff[n++] = buff[4];
        buff[n] = buff[5];
        // FloatBufferを用意
        bottomFan = ByteBuffer.allocateDirect(buff.length * Float.SIZE/8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        bottomFan.put(buff);
        bottomFan.position(0);

        // テクスチャマッピング座標の設定
        // 天頂側の扇形のデータ準備
        uv = new float[20];
        // 中心点
        uv[0] = 0.0f; // x
        uv[1] = 0.0f; // y
        n = 2;
        // 外周の点
        for (int i = 0; i < 8; i++) {
            // Rim coordinates alternate x between 0 and 1 at y = 1. The closing pair repeats the
            // first rim entry, so the 10 coordinate pairs line up with the 10 fan vertices.
            uv[n++] = (i & 1) == 0 ? 0.0f : 1.0f; // x
            uv[n++] = 1.0f; // y
        }
        // 始終点
        uv[n++] = uv[2];
        uv[n] = uv[3];
        // FloatBufferを用意
        topUv = ByteBuffer.allocateDirect(buff.length * Float.SIZE/8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        topUv.put(uv);
        topUv.position(0);

        // 四角形のテクスチャマッピング座標の準備
        float[][] quadUv = new float[8][];
        for (int i = 0; i < 8; i++) {
            quadUv[i] = new float[20];
            float[] ruv = quadUv[i];
            n = 0;
            for (int j = 0; j < 5; j++) {
                // Rows j = 0..4 get v = 0, 1, 0, 0, 0. Each row pairs u = 0 and u = 1 for the
                // strip's two edges, giving 10 pairs that match the strip's 10 vertices.
                float v = j == 1 ? 1.0f : 0.0f;
                ruv[n++] = 0.0f;
                ruv[n++] = v;
                ruv[n++] = 1.0f;
                ruv[n++] = v;
            }
            ByteBuffer vb = ByteBuffer.allocateDirect(ruv.length * Float.SIZE / 8).order(ByteOrder.nativeOrder());
            quadBuffers[i] = vb.asFloatBuffer();
            quadBuffers[i].put(quadUv[i]);
            quadBuffers[i].position(0);
        }
        // 天底側の扇形のデータ準備
        uv = new float[20];
        // 中心点
        uv[0] = 0.0f; // x
        uv[1] = 0.0f; // y
        n = 2;
        // 外周の点
        for (int i = 0; i < 8; i++) {
            uv[n++] = (i & 1) == 0 ? 0.0f : 1.0f; // x
            uv[n++] = 1.0f; // y
        }
        // 始終点
        uv[n++] = uv[2];
        uv[n] = uv[3];
        // FloatBufferを用意
        bottomUv = ByteBuffer.allocateDirect(buff.length * Float.SIZE/8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        bottomUv.put(uv);
        bottomUv.position(0);
    }

    public void loadTexture() {
        int[] texture = new int[1];

        GLES20.glGenTextures(1, texture, 0);
        textureId = texture[0];
        // テクスチャの作成
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Fills the whole 64x64 bitmap with one ARGB colour at alpha 220. Every texel is therefore
        // the same, and any texture coordinate samples that colour.
        canvas.drawARGB(220, 200, 0, 0);
        // Before the upload, row alignment is set to 1, the texture is bound and a linear
        // minification filter is set. Without that filter, the default mipmapping filter would
        // leave this single-level texture incomplete.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // テクスチャを指定
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Minification type
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // テクスチャの割り当て
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        // テクスチャ用のBitmapオブジェクトは必要ないので破棄
        bmp.recycle();
    }

    /**
     * Expects the caller to have made the handles' program current and enabled its attribute
     * arrays; this method only sets pointers, the sampler unit and draw calls.
     */
    public void draw(ShaderManager.ProgramHandles handles) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Tells the sampler uniform to read texture unit 0.
        GLES20.glUniform1i(handles.texSampler, 0);
        // テクスチャマッピング座標の指定
        GLES20.glVertexAttribPointer(handles.texCoord, 2, GLES20.GL_FLOAT, false, 0, topUv);
        // 頂点座標の指定
        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, topFan);
        // 天頂側の扇形を描画
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);
        // 天球側の四角形を描画
        for (int i = 0; i < 8; i++) {
            // Both pointers are reset for each strip because every strip has its own vertex and
            // coordinate buffers.
            GLES20.glVertexAttribPointer(handles.texCoord, 2, GLES20.GL_FLOAT, false, 0, quadBuffers[i]);
            // 頂点座標の指定
            GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, sectorBuffers[i]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 10);
        }
        // 天底側の放射状三角形ポリゴンの描画
        GLES20.glVertexAttribPointer(handles.texCoord, 2, GLES20.GL_FLOAT, false, 0, bottomUv);
        // 頂点座標の指定
        GLES20.glVertexAttribPointer(handles.position, 3, GLES20.GL_FLOAT, false, 0, bottomFan);
        // Draws the bottom fan last, using the same ten-vertex layout as the top fan.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);
    }

}
