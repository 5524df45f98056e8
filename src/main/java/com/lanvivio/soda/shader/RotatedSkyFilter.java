/*
 * Draws a stored sky bitmap instead of the incoming frame, cropped to the output's aspect ratio
 * and rotated about its center by a tilt angle, with sensitivity as the output alpha. setBitmap
 * queues a one-time texture upload onto the GL thread, and output size changes feed the width and
 * height uniforms. Before every draw, onDrawArraysPre picks the angle: 0 when disabled, a fixed
 * angle captured from SkyConfig, or the live SkyConfig tilt eased a third of the way per frame.
 */
package com.lanvivio.soda.shader;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Size;

import com.lanvivio.soda.cache.SkyConfig;

import gpu.render.core.filter.operation.Operation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.FloatBuffer;

public class RotatedSkyFilter extends GPUImageFilter implements Operation {
    private static final String logTag = "e";

    /**
     * Only the ratio of x to y reaches the shader; null is replaced by 1x1, a ratio of 1.
     */
    private Point outputSize;

    private int widthLocation;
    private int heightLocation;
    private int tiltLocation;

    private int sensitivityLocation;
    private float sensitivity;

    /**
     * Angle last sent to the shader, in degrees; it is reused when smoothTilt declines to move.
     */
    private float tiltDegree;
    /**
     * Eased angle that smoothTilt advances. It isn't wrapped to 0-360, which does no harm because
     * the shader only takes its cosine and sine.
     */
    private float currentTilt;
    private float fixedTilt;
    private boolean enabled = true;
    private boolean fixedMode = false;
    private int smoothDivisor = 3;

    protected Bitmap bitmap;
    /**
     * Sky texture that onDraw samples in place of the incoming texture.
     */
    protected int textureId = OpenGlUtils.NO_TEXTURE;

    public RotatedSkyFilter() {
        // Crop example for a 1080x1920 output: the ratio is 0.5625, so x spans 0.275..0.725 and y
        // spans 0.1..0.9 of the sky before the rotation about (0.5, 0.5).
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "uniform mediump float width;\n" +
                "uniform mediump float height;\n" +
                "uniform mediump float tiltDegree;\n" +
                " uniform mediump float sensitivity;\n" +
                "\n" +
                "mediump vec4 getRotatedSky()\n" +
                "{\n" +
                "   mediump float zoom = 0.8;\n" +
                "   mediump float ratio = width / height;\n" +
                "   mediump float xRatio = ratio < 1.0 ? ratio : 1.0;\n" +
                "   mediump float yRatio = ratio < 1.0 ? 1.0 : 1.0 / ratio;\n" +
                "   mediump float x = textureCoordinate.x * zoom * xRatio;\n" +
                "   mediump float y = textureCoordinate.y * zoom * yRatio;\n" +
                "   x += (1.0 - zoom * xRatio) / 2.0;\n" +
                "   y += (1.0 - zoom * yRatio) / 2.0;\n" +
                "   mediump vec2 uv = vec2(x, y);\n" +
                "   mediump float rot = radians(tiltDegree);\n" +
                "   uv -= 0.5;\n" +
                "   mediump mat2 m = mat2(cos(rot), sin(rot), -sin(rot), cos(rot));\n" +
                "   uv = m * uv;\n" +
                "   uv += 0.5;\n" +
                "   return texture2D(inputImageTexture, uv);\n" +
                "}\n" +
                "void main() \n" +
                "{\n" +
                "   mediump vec4 skyRotated = getRotatedSky();\n" +
                "   gl_FragColor = vec4(skyRotated.rgb, 1.0 * sensitivity);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();

        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        tiltLocation = GLES20.glGetUniformLocation(getProgram(), "tiltDegree");

        sensitivityLocation = GLES20.glGetUniformLocation(getProgram(), "sensitivity");
        // Seeds both the sent and the eased angle from SkyConfig, so easing starts from the
        // current tilt rather than from 0.
        tiltDegree = SkyConfig.instance.getTilt();
        currentTilt = tiltDegree;

        setFloat(sensitivityLocation, sensitivity);
    }

    /**
     * A recycled bitmap is rejected. Upload happens on the GL thread and only while no texture
     * exists yet; later bitmaps are stored but not uploaded until the texture is deleted in onDestroy().
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        this.bitmap = bitmap;

        if (this.bitmap == null) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (textureId == OpenGlUtils.NO_TEXTURE) {
                    // The bitmap may have been recycled by releaseBitmap between queueing and this
                    // run, so it is checked again.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    // The upload goes to unit 3; false leaves the bitmap unrecycled, so
                    // releaseBitmap stays responsible for it.
                    textureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }});
    }

    public void releaseBitmap() {

        // Only the CPU bitmap is freed; the GL texture survives until onDestroy.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setPoint(new Point(width, height));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        // Pending tasks run first, so a bitmap queued by setBitmap is uploaded before this draw
        // binds this.textureId.
        super.onDraw(this.textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to NO_TEXTURE re-arms the upload branch in setBitmap.
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        textureId = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if(enabled) {
            if(fixedMode) {
                tiltDegree = fixedTilt;
            } else {
                tiltDegree = smoothTilt(SkyConfig.instance.getTilt());
            }
        }
        else {
            tiltDegree = 0;
        }
        // Set directly because setFloat only queues a task, and the pending tasks for this draw
        // have already run.
        GLES20.glUniform1f(tiltLocation, tiltDegree);
    }

    private void updateSizeUniforms() {
        if (outputSize == null) {
            outputSize = new Point(1, 1);
        }
        setFloat(widthLocation, outputSize.x);
        setFloat(heightLocation, outputSize.y);
    }

    public void setSize(Size size) {
        setPoint(new Point(size.getWidth(), size.getHeight()));
    }

    public void setPoint(Point point) {
        outputSize = point;
        updateSizeUniforms();
    }

    // Eases the current tilt toward the target angle; differences under one degree are ignored.
    private float smoothTilt(float tiltDegree) {
        // A negative target is ignored and the previous angle is kept.
        if(tiltDegree < 0) {
            return this.tiltDegree;
        }

        float gap = tiltDegree - currentTilt;

        // Takes the shorter way round, e.g. current 350 and target 10 gives gap = -340, which
        // becomes +20.
        if (gap>180f) gap-=360f;
        if (gap<-180f) gap+=360f;

        // For example, gap 20 gives a step of 6.67, moving current from 350 to 356.67. The next
        // frame's gap to 10 is 13.33 after wrapping, so the step is 4.44 and current becomes
        // 361.11.
        float step = gap / smoothDivisor;

        if(Math.abs(gap)<1) {
            return this.tiltDegree;
        } else {
            currentTilt += step;
            return currentTilt;
        }
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public void setFixedMode(boolean mode) {
        this.fixedMode = mode;
        if(mode) {
            // The fixed angle is captured now, so later SkyConfig changes need another call.
            // Leaving fixed mode resumes easing from currentTilt, which fixed mode did not
            // advance.
            fixedTilt = SkyConfig.instance.getFixedTilt();
        }
    }

    public void setSensitivity(float newSensitivity) {
        if (newSensitivity < 0.0f) {
            newSensitivity = 0.0f;
        }
        // Clamped to [0, 1] and used as the alpha of every output pixel.
        sensitivity = newSensitivity > 1.0f ? 1.0f : newSensitivity;
        setFloat(sensitivityLocation, sensitivity);
    }

}
