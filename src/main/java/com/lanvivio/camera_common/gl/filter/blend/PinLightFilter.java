/*
 * Gives ShaderFilter a pin light shader. The helper function sits before main, so ShaderFilter's
 * mixturePercent uniform lands between them and lastIndexOf('}') still finds the end of main.
 */
package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

/**
 * Pin light blend: below mid grey the darker of base and 2 * overlay, above it the lighter of base
 * and 2 * overlay - 1.
 */
public class PinLightFilter extends ShaderFilter {

    /**
     * Overlay 0.2 gives min(base, 0.4), so base 0.6 drops to 0.4. Overlay 0.8 gives max(base,
     * 0.6), so base 0.3 rises to 0.6 and base 0.7 stays. Overlay exactly 0.5 takes the second
     * branch, max(base, 0), and leaves the base as it is. The overlay's alpha weights the result.
     */
    private static final String PIN_LIGHT_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " mediump float pinLight(mediump float base, mediump float overlay) {\n" +
            "     return overlay < 0.5 ? min(base, 2.0 * overlay) : max(base, 2.0 * overlay - 1.0);\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     mediump vec3 result = vec3(pinLight(base.r, overlay.r), pinLight(base.g, overlay.g), pinLight(base.b, overlay.b));\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(base.rgb, result, overlay.a), base.a);\n" +
            " }";

    public PinLightFilter() {
        super(PIN_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}
