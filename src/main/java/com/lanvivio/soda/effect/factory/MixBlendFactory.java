/*
 * Turns a mix-blend description into a new render filter chosen by its name. Names are matched
 * exactly and case-sensitively, so "overlay" or "HardLight" reach the exception. Most names map
 * one-to-one to a blend filter. "Dissolve" also reads the description's mix type, and "Alpha"
 * returns the same class as a sky-type "Dissolve".
 */
package com.lanvivio.soda.effect.factory;

import gpu.render.core.filter.operation.Operation;
import com.lanvivio.camera_common.gl.filter.blend.ColorBurnFilter;
import com.lanvivio.camera_common.gl.filter.blend.ColorFilter;
import com.lanvivio.camera_common.gl.filter.blend.HardLightFilter;
import com.lanvivio.camera_common.gl.filter.blend.HueFilter;
import com.lanvivio.camera_common.gl.filter.blend.LinearLightFilter;
import com.lanvivio.camera_common.gl.filter.blend.MultiplyFilter;
import com.lanvivio.camera_common.gl.filter.blend.OpacityFilter;
import com.lanvivio.camera_common.gl.filter.blend.OverlayFilter;
import com.lanvivio.camera_common.gl.filter.blend.PinLightFilter;
import com.lanvivio.camera_common.gl.filter.blend.ScreenFilter;
import com.lanvivio.camera_common.gl.filter.blend.SoftLightFilter;
import com.lanvivio.camera_common.gl.filter.blend.VividLightFilter;
import com.lanvivio.soda.shader.AlphaOverlayFilter;
import com.lanvivio.soda.shader.OverlayMixFilter;

public class MixBlendFactory {

    private static final String TAG = "b";


    public Operation create(com.lanvivio.soda.data.model.Operation operation) {
        String blendName = operation.getName();

        switch (blendName) {
            case "Overlay":
                return new OverlayFilter();

            case "Hardlight":
                return new HardLightFilter();

            case "Softlight":
                return new SoftLightFilter();

            case "Vividlight":
                return new VividLightFilter();

            case "Linearlight":
                return new LinearLightFilter();

            case "Pinlight":
                return new PinLightFilter();

            case "Colorburn":
                return new ColorBurnFilter();

            case "Hue":
                return new HueFilter();

            case "Color":
                return new ColorFilter();

            case "Opacity":
                return new OpacityFilter();

            case "Screen":
                return new ScreenFilter();

            case "Multiply":
                return new MultiplyFilter();

            // The mix type picks the shader here: a sky mix gets the alpha overlay, while image
            // and normal mixes share the overlay-mix filter.
            case "Dissolve":
                switch (operation.getMixType()) {
                    case Sky:
                        return new AlphaOverlayFilter();

                    case Image:
                    case Normal:
                        return new OverlayMixFilter();

                    // Other mix type values throw here instead of falling back to a default
                    // filter.
                    default:
                        throw new RuntimeException("[" + TAG + "]Not defined operation mix type.");
                }

            case "Alpha":
                return new AlphaOverlayFilter();

            // Unknown names throw with the tag prefix rather than return a default blend.
            default:
                throw new RuntimeException("[" + TAG + "]Not defined operation name.");
        }
    }

}
