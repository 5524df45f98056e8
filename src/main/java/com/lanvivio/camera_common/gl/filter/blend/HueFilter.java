package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;

/**
 * Hue blend: the second input's hue with the first input's saturation and luminosity.
 */
public class HueFilter extends ShaderFilter {

    public HueFilter() {
        // The library shader is passed through ShaderFilter unchanged except for the final
        // intensity mix.
        super(GPUImageHueBlendFilter.HUE_BLEND_FRAGMENT_SHADER);
    }
}
