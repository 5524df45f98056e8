package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;

/**
 * Color blend: the second input's hue and saturation with the first input's luminosity.
 */
public class ColorFilter extends ShaderFilter {

    public ColorFilter() {
        // The shader needs its single final gl_FragColor assignment for ShaderFilter's rewrite.
        super(GPUImageColorBlendFilter.COLOR_BLEND_FRAGMENT_SHADER);
    }
}
