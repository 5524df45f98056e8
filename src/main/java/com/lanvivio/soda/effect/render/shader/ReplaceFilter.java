package com.lanvivio.soda.effect.render.shader;

import gpu.render.core.filter.operation.LookupBitmapOperation;

/**
 * Keeps the first input's colour and replaces its alpha with the second input's, e.g. a sky image
 * cut to the sky area's alpha mask. The second input is the texture set in textureId.
 */
public class ReplaceFilter extends LookupBitmapOperation {

    public ReplaceFilter() {
        // Each texture is sampled with its own coordinate varying, so the mask need not line up
        // with the base coordinates. The mask's rgb is discarded, and only its alpha reaches the
        // output.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "   \n" +
                "   gl_FragColor = vec4(base.rgb, mask.a);\n" +
                " }");
    }
}
