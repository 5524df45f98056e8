package com.lanvivio.camera_common.camera.filter.blend;

import gpu.render.core.filter.operation.IntensityOperation;

/**
 * A blend mode between two inputs, laid over the first input by the intensity. The second input is
 * a texture set in textureId or the filter's own bitmap.
 * <p>
 * The blend shader is written as a plain blend (GPUImage's form: samples "base" from
 * inputImageTexture, the overlay from inputImageTexture2, one assignment to gl_FragColor at the end
 * of main). Its result is kept and mixed with the first input by "mixturePercent".
 */
public class ShaderFilter extends IntensityOperation {

    public ShaderFilter(String blendShader) {
        // Starts at 1.0, so the blend result is shown unmixed until the intensity changes.
        super(withIntensity(blendShader), 1.0f);
    }

    private static String withIntensity(String blendShader) {
        // Matches the exact text "void main()" and "gl_FragColor ="; other spacing leaves the
        // shader unchanged. With no '}', substring throws StringIndexOutOfBoundsException.
        String body = blendShader.substring(0, blendShader.lastIndexOf('}'))
                .replace("void main()", "uniform lowp float mixturePercent;\n \n void main()")
                .replace("gl_FragColor =", "mediump vec4 blendColor =");
        // mixturePercent 0 gives the first input and 1 gives the blend result.
        return body +
                "     gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), blendColor, mixturePercent);\n" +
                " }";
    }
}
