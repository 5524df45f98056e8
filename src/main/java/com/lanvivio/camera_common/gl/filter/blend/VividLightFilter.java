/*
 * Gives ShaderFilter a vivid light shader, whose per-channel helper is declared before main, so
 * the mixturePercent uniform and the final mix are added around main alone.
 */
package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

/**
 * Vivid light blend: color burn by 2 * overlay below mid grey, color dodge by 2 * overlay - 1
 * above it.
 */
public class VividLightFilter extends ShaderFilter {

    /**
     * The burn <= 0 and dodge >= 1 checks keep the divisors from reaching zero, at overlay 0 and
     * 1. Overlay 0.25 gives burn 0.5, so base 0.8 becomes 1 - 0.2 / 0.5 = 0.6. Overlay 0.75 gives
     * dodge 0.5, so base 0.3 becomes 0.3 / 0.5 = 0.6. Overlay 0.5 gives dodge 0 and leaves the
     * base unchanged.
     */
    private static final String VIVID_LIGHT_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " mediump float vividLight(mediump float base, mediump float overlay) {\n" +
            "     if (overlay < 0.5) {\n" +
            "         mediump float burn = 2.0 * overlay;\n" +
            "         return burn <= 0.0 ? 0.0 : max(1.0 - (1.0 - base) / burn, 0.0);\n" +
            "     }\n" +
            "     mediump float dodge = 2.0 * overlay - 1.0;\n" +
            "     return dodge >= 1.0 ? 1.0 : min(base / (1.0 - dodge), 1.0);\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     mediump vec3 result = vec3(vividLight(base.r, overlay.r), vividLight(base.g, overlay.g), vividLight(base.b, overlay.b));\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(base.rgb, result, overlay.a), base.a);\n" +
            " }";

    public VividLightFilter() {
        super(VIVID_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}
