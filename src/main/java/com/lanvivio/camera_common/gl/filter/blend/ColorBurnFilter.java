package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;

/**
 * Color burn blend: darkens the first input by dividing its inverse by the second input.
 */
public class ColorBurnFilter extends ShaderFilter {

    public ColorBurnFilter() {
        // Only the library's shader text is reused; ShaderFilter wraps it in the intensity mix.
        super(GPUImageColorBurnBlendFilter.COLOR_BURN_BLEND_FRAGMENT_SHADER);
    }
}
