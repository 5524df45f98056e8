package com.lanvivio.camera_common.gl.filter.blend;

import com.lanvivio.camera_common.camera.filter.blend.ShaderFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;

/**
 * Screen blend: inverts both inputs, multiplies them and inverts back, which only lightens.
 */
public class ScreenFilter extends ShaderFilter {

    public ScreenFilter() {
        // At full intensity the output is never darker than the first input.
        super(GPUImageScreenBlendFilter.SCREEN_BLEND_FRAGMENT_SHADER);
    }
}
