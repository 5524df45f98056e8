package com.lanvivio.camera_common.camera.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * A filter that draws into a given framebuffer (0, the default, is the screen) and can take a
 * second texture on unit 3 (sampler "inputImageTexture2"). Subclasses replace draw with their own
 * passes; every other way to draw ends there.
 */
public class TwoInputFilter extends GPUImageFilter {

    /**
     * The framebuffer the last pass draws into.
     */
    private int targetFramebuffer;
    /**
     * While this is NO_TEXTURE, onDrawArraysPre binds no second texture.
     */
    private int secondTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * This is -1 when the shader has no inputImageTexture2, and GL ignores glUniform1i on -1.
     */
    private int secondTextureLocation;

    public TwoInputFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    /**
     * Builds the program on the current context, whether or not it was built before.
     */
    public void init() {
        // This skips the initialized check, so every call builds a new program.
        onInit();
        onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Read only after super.onInit, because the program must exist first.
        secondTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    public int getTargetFramebuffer() {
        return targetFramebuffer;
    }

    public void setTargetFramebuffer(int framebufferId) {
        this.targetFramebuffer = framebufferId;
    }

    public void setSecondTextureId(int secondTextureId) {
        this.secondTextureId = secondTextureId;
    }

    public void setSize(int width, int height) {
        // Only records the output size in the parent; no framebuffer is resized here.
        onOutputSizeChanged(width, height);
    }

    public void render(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Routes the parent's draw calls through draw, so the framebuffer binding and any subclass
        // passes apply.
        draw(textureId, cubeBuffer, textureBuffer);
    }

    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Bound on every call because an earlier pass may have left another framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.targetFramebuffer);
        // This must be super.onDraw; onDraw would call draw again and recurse.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        if (secondTextureId == OpenGlUtils.NO_TEXTURE) {
            return;
        }
        // Unit 3 stays clear of unit 0, where the parent binds the first input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glUniform1i(secondTextureLocation, 3);
    }
}
