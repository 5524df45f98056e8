package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

/**
 * Soft light blend: a gentle darken or lighten by the second input.
 */
public class SoftLightFilter extends ShaderFilter {

    public SoftLightFilter() {
        // Intensity 1.0 gives the library's soft light result unmixed.
        super(GPUImageSoftLightBlendFilter.SOFT_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}
