package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;

/**
 * Opacity: the second input laid over the first (normal blend), as opaque as the intensity.
 */
public class OpacityFilter extends ShaderFilter {

    public OpacityFilter() {
        // Intensity here acts as the overlay's opacity, on top of the overlay's own alpha.
        super(GPUImageNormalBlendFilter.NORMAL_BLEND_FRAGMENT_SHADER);
    }
}
