/*
 * Keeps each pixel's RGB and replaces its alpha with a mask of how blue it is, scaled by a
 * sensitivity from 0 to 1. The value is clamped in Java, kept in a field and pushed to the shader
 * uniform, and onInit pushes it again once the program exists.
 */
package com.lanvivio.soda.shader;

import android.opengl.GLES20;

import com.lanvivio.camera_common.util.LogUtils;

import gpu.render.core.filter.operation.Operation;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Adjusts the alpha channel of the incoming image
 */
public final class BlueAlphaFilter extends GPUImageFilter implements Operation {
    private static final String logTag = "c";

    private int sensitivityLocation;
    /**
     * Starts at 0, which makes every output alpha 0 until setSensitivity or setEnabled runs.
     */
    private float sensitivity;

    public BlueAlphaFilter() {
        // Blueness is b divided by the length of all four RGBA components. (0.2, 0.3, 0.8, 1.0)
        // gives 0.8/1.33 = 0.60, above 0.52, so alpha equals sensitivity. Grey (0.5, 0.5, 0.5,
        // 1.0) gives 0.38, below 0.44, so alpha is 0.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " \n" +
                " uniform mediump float sensitivity;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    \n" +
                "    mediump float blueAdjustedAlpha = smoothstep(0.44, 0.52, textureColor.b / length(textureColor)) * sensitivity;\n" +
                "    \n" +
                "    gl_FragColor = vec4(textureColor.rgb, blueAdjustedAlpha);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        sensitivityLocation = GLES20.glGetUniformLocation(getProgram(), "sensitivity");
        // Re-sends the stored value so one chosen before the program existed reaches the new
        // program.
        setFloat(sensitivityLocation, sensitivity);
    }

    @Override
    protected void runPendingOnDrawTasks() {
        try {
            super.runPendingOnDrawTasks();
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "runPendingOnDrawTasks: " + e.getMessage());
        }
    }

    public void setEnabled(boolean isEnabled) {
        setSensitivity(isEnabled ? 1.0f : 0.0f);
    }

    public void setSensitivity(float newSensitivity) {
        if (newSensitivity < 0.0f) {
            newSensitivity = 0.0f;
        }
        // Clamped to [0, 1], so 1.7 becomes 1.0 and -0.2 becomes 0.0.
        sensitivity = newSensitivity > 1.0f ? 1.0f : newSensitivity;
        setFloat(sensitivityLocation, sensitivity);
    }
}
