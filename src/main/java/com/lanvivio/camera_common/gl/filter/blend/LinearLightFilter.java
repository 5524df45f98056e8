/*
 * Supplies ShaderFilter with a linear light shader; ShaderFilter turns the single gl_FragColor
 * assignment into blendColor and mixes that with the first input by mixturePercent.
 */
package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

/**
 * Linear light blend: base + 2 * overlay - 1, i.e. linear burn below mid grey and linear dodge
 * above it.
 */
public class LinearLightFilter extends ShaderFilter {

    /**
     * Each channel is clamped to 0..1: base 0.3 with overlay 0.8 gives 0.9, with overlay 0.2 gives
     * -0.3, so 0. The overlay's alpha weights the result, so a transparent overlay leaves the
     * base, whose alpha is kept.
     */
    private static final String LINEAR_LIGHT_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     \n" +
            "     mediump vec3 result = clamp(base.rgb + 2.0 * overlay.rgb - 1.0, 0.0, 1.0);\n" +
            "     \n" +
            "     gl_FragColor = vec4(mix(base.rgb, result, overlay.a), base.a);\n" +
            " }";

    public LinearLightFilter() {
        super(LINEAR_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}
