/*
 * Blends a second image over the input on the GPU, with the overlay's own alpha scaling how far
 * each pixel moves toward it. The runPendingOnDrawTasks override keeps a failing queued GL task
 * from escaping the draw call.
 */
package com.lanvivio.soda.shader;

import com.lanvivio.camera_common.util.LogUtils;

import gpu.render.core.filter.operation.IntensityOperation;

public class AlphaOverlayFilter extends IntensityOperation {

    private static final String logTag = "b";

    public AlphaOverlayFilter() {

        // The mix() weight is mixturePercent * overlay.a * noMean, so an overlay pixel with alpha
        // 0 leaves base untouched. With alpha 0.5, mixturePercent 1.0 and noMean 1.0, the result
        // lands halfway between the two colors.
        super (" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                " uniform highp float mixturePercent;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   \n" +
                "   mediump vec3 trash; \n" +
                "    if (overlay.r < 1000.0 && base.r < 1000.0) { trash.r = base.r + overlay.r; }\n" +
                "    if (overlay.g < 1000.0 && base.g < 1000.0) { trash.g = base.g + overlay.g; }\n" +
                "    if (overlay.b < 1000.0 && base.b < 1000.0) { trash.b = base.b + overlay.b; }\n" +
                "   mediump float noMean = max(min(trash.r + trash.b + trash.g, 0.0), 1.0);\n" +
                "    \n" +
                "   gl_FragColor = mix(base, overlay, mixturePercent * overlay.a * noMean);\n" +
                " }", 1.0f);

    }

    @Override
    protected void runPendingOnDrawTasks() {
        try {
            // Exceptions from queued tasks are caught and only logged, so the draw that called
            // this carries on.
            super.runPendingOnDrawTasks();
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "runPendingOnDrawTasks: " + e.getMessage());
        }
    }
}
