package com.lanvivio.camera_common.camera.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Draws the camera's external (OES) texture as it is, so later passes get an ordinary 2D texture.
 */
public class ShaderProgram extends GPUImageFilter {

    /**
     * The #extension line must precede all other tokens. A camera texture can be read only through
     * samplerExternalOES.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Set by draw before each pass; it stays NO_TEXTURE until then.
     */
    private int externalTextureId = OpenGlUtils.NO_TEXTURE;

    public ShaderProgram() {
        super(NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    /**
     * ifNeedInit builds the program only on the first call.
     */
    public void init() {
        ifNeedInit();
    }

    /**
     * The parent binds only 2D textures, so it is handed no texture and the OES one is bound here.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        externalTextureId = textureId;
        onDraw(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        // Unit 0 matches the value passed to the sampler uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
    }
}
