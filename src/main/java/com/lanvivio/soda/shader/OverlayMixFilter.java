/*
 * Cross-fades the input toward a second image by a uniform mixturePercent, without regard to the
 * overlay's alpha. Failures in queued GL tasks are logged instead of thrown.
 */
package com.lanvivio.soda.shader;

import com.lanvivio.camera_common.util.LogUtils;

import gpu.render.core.filter.operation.IntensityOperation;

public class OverlayMixFilter extends IntensityOperation {

    private static final String logTag = "a";

    public OverlayMixFilter() {
        // Unlike the alpha-weighted overlay, the mix() weight here is noMean * mixturePercent.
        // With noMean at 1.0, a mixturePercent of 0.25 gives 75% base and 25% overlay even where
        // the overlay is transparent.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float mixturePercent;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   \n" +
                "   mediump vec3 trash; \n" +
                "    if (overlay.r < 1000.0 && base.r < 1000.0) { trash.r = base.r + overlay.r; }\n" +
                "    if (overlay.g < 1000.0 && base.g < 1000.0) { trash.r = base.g + overlay.g; }\n" +
                "    if (overlay.b < 1000.0 && base.b < 1000.0) { trash.r = base.b + overlay.b; }\n" +
                "   mediump float noMean = max(min(trash.r + trash.b + trash.g, 0.0), 1.0);\n" +
                "    \n" +
                "   gl_FragColor = mix(base, overlay, noMean * mixturePercent);\n" +
                " }");
    }

    @Override
    protected void runPendingOnDrawTasks() {
        try {
            // A failing queued task is logged under this class's tag and the draw continues.
            super.runPendingOnDrawTasks();
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "runPendingOnDrawTasks: " + e.getMessage());
        }
    }
}
