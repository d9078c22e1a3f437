/*
 * Compiles and links three GLSL ES programs and records each one's uniform and attribute locations
 * in a ProgramHandles object. init must run once, on the thread holding the GL context, before any
 * handles are used. It builds a flat-color program, a point-sprite program and a textured-geometry
 * program. The point-sprite program samples a texture over gl_PointCoord with a size from
 * u_PointSize; the textured one interpolates per-vertex texture coordinates. linkProgram looks up
 * only the names the given kind uses, so the other handles keep -1. Drawing code picks the program
 * whose handles it needs; the compass labels, for example, use texSampler and pointSize.
 */
package jp.co.norvirel.StarBookGL;

import android.opengl.GLES20;

// シェーダー管理クラス
public class ShaderManager {

	// ProgramHandleクラス
	// シェーダーで使う変数用のIDを纏めたクラス
	public class ProgramHandles {
		public int program;
		/**
		 * -1 marks a location that was not looked up for this kind of program.
		 */
		public int mvpMatrix = -1;
		public int position = -1;
		public int pointSize = -1;
		public int texSampler = -1;
		public int color = -1;
		public int texCoord = -1;
	}

	// 各シェーダー
	public ProgramHandles colorProgram;             // 単純描画用（頂点のみ）
	/**
	 * Draws each vertex as a square of u_PointSize pixels, textured across its whole area.
	 */
	public ProgramHandles pointProgram;             // 単点描画用（ポイントスプライト指定）
	public ProgramHandles texturedProgram;    // テクスチャ貼り付け用

    // シェーダーをコンパイル
    public final int compileShader(int type, String src)
    {
        // Returns the shader object name for linkProgram to attach.
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, src);
        GLES20.glCompileShader(s);
        return s;
    }

    // 全プログラムを初期化
    public void init()
    {
        // 通常OpenGL API使用時はバーテックスシェーダー、フラグメントシェーダーのtype引数が「GL_VERTEX_SHADER」、「GL_FRAGMENT_SHADER」だったが、ESではこの2定数
        // はそれぞれ35633、35632地になっている。（ES2.0定数参照）

        // 単色描画用のシェーダー用
        colorProgram = new ProgramHandles();
        linkProgram( colorProgram, 0,
                // 頂点シェーダーソース
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "}\n"
                ,
                // フラグメントシェーダーソース
                "precision mediump float;\n"
                        + "uniform vec4 u_Color;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_FragColor = u_Color;\n"
                        + "}\n"
        );

        // 単点スプライト描画用のシェーダー用（画像付き）
        pointProgram = new ProgramHandles();
        // gl_PointCoord runs from 0 to 1 across each point, so the whole texture is mapped onto
        // every point.
        linkProgram( pointProgram, 1,
                // 頂点シェーダーソース
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "varying float v_NdotL;\n"
                        + "uniform float u_PointSize;\n"
                        + "attribute vec2 a_TexCoord;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "    gl_PointSize = u_PointSize;\n"
                        + "}\n"
                ,
                // フラグメントシェーダーソース
                "precision mediump float;\n"
                        + "uniform sampler2D u_Tex;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_FragColor = texture2D(u_Tex, gl_PointCoord);\n"
                        + "}\n"
        );

        // テクスチャ貼り付け用のシェーダー
        texturedProgram = new ProgramHandles();
        // Texture coordinates arrive per vertex through a_TexCoord and are interpolated across
        // each triangle.
        linkProgram( texturedProgram, 2,
                // 頂点シェーダーソース
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "attribute vec2 a_TexCoord;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "    v_TexCoord = a_TexCoord;\n"
                        + "}\n"
                ,
                // フラグメントシェーダーソース
                "precision mediump float;\n"
                        + "uniform sampler2D u_Tex;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main()"
                        + "{\n"
                        + "    gl_FragColor = texture2D(u_Tex, v_TexCoord);\n"
                        + "}\n"
        );

        // OpenGL-ESの初期値設定
        GLES20.glUseProgram(colorProgram.program);
    }

    // シェーダーのリンク
    /**
     * @param pr プログラムをセット
     * @param flg シェーダー種別　0:単色、1:点、2:テクスチャ
     * @param vsh バーテックスシェーダーソース
     * @param fsh フラグメントシェーダーソース
     */
    public void linkProgram(ProgramHandles pr, int flg, String vsh, String fsh)
    {
        // Both shaders are compiled and attached before linking, and the location queries come
        // after linking because they only have meaning on a linked program.
        int vshader = compileShader(GLES20.GL_VERTEX_SHADER, vsh);
        int fshader = compileShader(GLES20.GL_FRAGMENT_SHADER, fsh);
        pr.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(pr.program, vshader);
        GLES20.glAttachShader(pr.program, fshader);
        GLES20.glLinkProgram(pr.program);
        // Every kind gets the matrix and position locations.
        pr.mvpMatrix = GLES20.glGetUniformLocation(pr.program, "u_MVPMatrix");
        pr.position = GLES20.glGetAttribLocation(pr.program, "a_Position");
        if( flg == 0 ){
            // 単色用
            pr.color = GLES20.glGetUniformLocation(pr.program, "u_Color");
        } else {
            // テクスチャ用
            pr.texSampler = GLES20.glGetUniformLocation(pr.program, "u_Tex");
            // Kinds 1 and 2 both look up the sampler and the texture-coordinate attribute; only
            // kind 1 also gets u_PointSize.
            pr.texCoord = GLES20.glGetAttribLocation(pr.program, "a_TexCoord");
            if( flg == 1 ){
                // 点用
                pr.pointSize = GLES20.glGetUniformLocation(pr.program, "u_PointSize");
            }
        }
    }
    
}
