/*
 * Builds and draws a shaded lower hemisphere of radius 0.95. It has eight 45-degree sectors
 * running from the horizon down to −60 degrees, plus a fan closing the cap from −60 degrees to the
 * nadir. The constructor fills every vertex and texture-coordinate buffer and then creates the
 * texture, so it must run with a current GL context. The texture is one uniform color at alpha
 * 102, so the texture coordinates do not change how it looks. draw binds that texture and issues
 * nine draw calls through a program that provides texCoord, position and texSampler handles.
 */
package jp.co.norvirel.StarBookGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SkyGrid {
	
	public final float radius = 0.95f;

	
	/**
	 * One buffer per sector; index j covers azimuth 45j to 45(j+1) degrees.
	 */
	public FloatBuffer[] sectorVertices = new FloatBuffer[8];
	public FloatBuffer[] sectorUvs = new FloatBuffer[8];
	
	public FloatBuffer bottomFan;
	public FloatBuffer bottomUv;
	
	public int textureId;
	
	public SkyGrid() {
		
		// Each sector has 6 vertices of 3 floats: a left and a right point at elevations 0, −30
		// and −60 degrees.
		float[][] point = new float[8][6*3];
		
		// 最下段以外のグリッド頂点の構築
		for(int j=0;j<8;++j) {
			int pi = 0;
	    	// Three passes, i = 0, −30 and −60, each giving a sphere point x = r·cos(el)·cos(az),
	    	// y = r·sin(el), z = r·cos(el)·sin(az). At el −30 and az 0 that is about (0.823,
	    	// −0.475, 0). Writing left then right at each elevation lets GL_TRIANGLE_STRIP form
	    	// two triangles per band, four per sector.
	    	for (int i = 0; i >= -60; i -= 30) {
	    		point[j][pi++] = radius * (float) Math.cos(Math.toRadians(i)) * (float) Math.cos(Math.toRadians(45 * j));
	    		point[j][pi++] = radius * (float) Math.sin(Math.toRadians(i));
	    		point[j][pi++] = radius * (float) Math.cos(Math.toRadians(i)) * (float) Math.sin(Math.toRadians(45 * j));
	    		// Sector 7 wraps to azimuth 0, so its right edge meets sector 0 exactly.
	    		point[j][pi++] = radius * (float) Math.cos(Math.toRadians(i)) * (float) Math.cos(Math.toRadians(45 * (j == 7 ? 0 : j + 1)));
	    		point[j][pi++] = radius * (float) Math.sin(Math.toRadians(i));
	    		point[j][pi++] = radius * (float) Math.cos(Math.toRadians(i)) * (float) Math.sin(Math.toRadians(45 * (j == 7 ? 0 : j + 1)));
	    	}
			ByteBuffer bb = ByteBuffer.allocateDirect(point[j].length * 4).order(ByteOrder.nativeOrder());
	    	sectorVertices[j] = bb.asFloatBuffer();
	    	sectorVertices[j].put(point[j]);
	    	sectorVertices[j].position(0);
		}
    	
    	// 最下段のグリッド頂点を構築
		float bypoints[]= new float[30];
		// Fan layout: the nadir (0, −r, 0) as center, the eight −60-degree points, then the first
		// of them again. That is 10 vertices or 30 floats, giving eight triangles.
		int bi=0;
		bypoints[bi++]=0.0f;
		bypoints[bi++]=-radius;
		bypoints[bi++]=0.0f;
    	for(int i=0;i<8;++i){
    		bypoints[bi++] = radius * (float) Math.cos(Math.toRadians(-60)) * (float) Math.cos(Math.toRadians(45*i));
    		bypoints[bi++] = radius * (float) Math.sin(Math.toRadians(-60));
    		bypoints[bi++] = radius * (float) Math.cos(Math.toRadians(-60)) * (float) Math.sin(Math.toRadians(45 * i));
    	}
    	// 最後の一点は最初と同じ
		bypoints[bi++] = bypoints[3];
		bypoints[bi++] = bypoints[4];
		bypoints[bi++] = bypoints[5];
		ByteBuffer bb = ByteBuffer.allocateDirect(bypoints.length * 4).order(ByteOrder.nativeOrder());
		bottomFan = bb.asFloatBuffer();
		bottomFan.put(bypoints);
    	bottomFan.position(0);

    	// ------------------------------------
		// テクスチャ貼り付け
		// 各座標のテクスチャマッピングをセット
    	// ------------------------------------
    	float[][] uvs = new float[8][4*3];
    	// 最下段以外のグリッド頂点のテクスチャ座標構築
		for(int i=0;i<8;++i) {
			// Per sector, 6 vertices × 2 floats. u is 0 on the left edge and 1 on the right; v is
			// 0 at the horizon, 1 at −30 and 0 again at −60, matching the vertex order above.
			int ui=0;
	    	for(int j=0;j<3;++j){
	    		int flg = (j==1?1:0);	// 段ごとのv座標
	    		uvs[i][ui++] = 0.0f;
	    		uvs[i][ui++] = (float)flg;
	    		uvs[i][ui++] = 1.0f;
	    		uvs[i][ui++] = (float)flg;
	    	}
			bb = ByteBuffer.allocateDirect(uvs[i].length * 4).order(ByteOrder.nativeOrder());
	    	sectorUvs[i] = bb.asFloatBuffer();
	    	sectorUvs[i].put(uvs[i]);
	    	sectorUvs[i].position(0);
    	}
    	
    	// 最下段のグリッドテクスチャ座標を構築
    	float uffs[] = new float[20];
    	
		// Fan coordinates: center (0, 0), then ring points with v = 1 and u alternating 0, 1, 0, 1
		// around the circle, then the first ring value repeated to close the fan.
		bi=0;
		uffs[bi++]=0.0f;
		uffs[bi++]=0.0f;
    	for(int i=0;i<8;++i){
	    	float u=0.0f;
	    	float v=0.0f;
	    	int ff = (i%2==0 ? 0 : 1);
			u = (float)ff;
			v = 1.0f;
			uffs[bi++] = u;
			uffs[bi++] = v;
    	}
    	// 最後の一点は最初と同じ
		uffs[bi++] = uffs[2];
		uffs[bi++] = uffs[3];
		
		// Room for 30 floats; the fan draw reads only the 20 written, as 10 vertices of 2 floats.
		bb = ByteBuffer.allocateDirect(120).order(ByteOrder.nativeOrder());
		bottomUv = bb.asFloatBuffer();
		bottomUv.put(uffs);
    	bottomUv.position(0);
    	
        // テクスチャ情報生成
        createTexture();
    
    }
	
    /**
     * Called from the constructor; it generates one texture name and uploads a 64×64 bitmap filled
     * with black at alpha 102, about 40% opacity.
     */
    public final void createTexture()
    {
        int[] texi = new int[1];
        GLES20.glGenTextures(1, texi, 0);
        textureId = texi[0];
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawARGB(102,0,0,0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texi[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
        // The bitmap can be recycled once texImage2D has copied it into the texture.
        b.recycle();                        
    }
	
	/**
	 * pr must be the textured program, since its texCoord, position and texSampler handles are
	 * used; the sampler reads unit 0.
	 */
	public void draw(ShaderManager.ProgramHandles pr) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUniform1i(pr.texSampler,0);
		
		for (int i = 0; i < 8; ++i) {
	    	// Both attribute pointers are reset per sector because each sector has its own
	    	// buffers.
	    	GLES20.glVertexAttribPointer(pr.texCoord, 2, GLES20.GL_FLOAT, false, 0, sectorUvs[i]);
			GLES20.glVertexAttribPointer(pr.position, 3, GLES20.GL_FLOAT, false, 0, sectorVertices[i]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 6);
		}
    	GLES20.glVertexAttribPointer(pr.texCoord, 2, GLES20.GL_FLOAT, false, 0, bottomUv);
		GLES20.glVertexAttribPointer(pr.position, 3, GLES20.GL_FLOAT, false, 0, bottomFan);
    	// 10 vertices: the center, eight ring points and the repeated first ring point.
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);
	}
	
}
