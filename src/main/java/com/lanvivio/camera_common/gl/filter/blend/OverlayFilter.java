package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;

/**
 * Overlay blend: multiplies the dark parts of the first input and screens its light parts.
 */
public class OverlayFilter extends ShaderFilter {

    public OverlayFilter() {
        // Reuses the library shader text; ShaderFilter adds mixturePercent around it.
        super(GPUImageOverlayBlendFilter.OVERLAY_BLEND_FRAGMENT_SHADER);
    }
}
