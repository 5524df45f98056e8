package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;

/**
 * Multiply blend: multiplies the inputs, which only darkens.
 */
public class MultiplyFilter extends ShaderFilter {

    public MultiplyFilter() {
        // Intensity scales the darkening: at 0.5 the result lies halfway between base and product.
        super(GPUImageMultiplyBlendFilter.MULTIPLY_BLEND_FRAGMENT_SHADER);
    }
}
