package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;

/**
 * Hard light blend: overlay with the roles swapped, the second input decides multiply or screen.
 */
public class HardLightFilter extends ShaderFilter {

    public HardLightFilter() {
        // At intensity 0 the output is the first input, whatever the second input holds.
        super(GPUImageHardLightBlendFilter.HARD_LIGHT_BLEND_FRAGMENT_SHADER);
    }
}
