/*
 * Builds the operation for filter and sky descriptions. The name "SkyArea" yields the sky-mask
 * filter, and every other name, unexpected ones included, yields a rotated sky filter instead of
 * failing.
 */
package com.lanvivio.soda.effect.factory;

import gpu.render.core.filter.operation.Operation;
import com.lanvivio.soda.shader.BlueAlphaFilter;
import com.lanvivio.soda.shader.RotatedSkyFilter;

public class SkyAreaFactory {

    private static final String TAG = "d";


    public Operation create(com.lanvivio.soda.data.model.Operation operation) {
        String filterName = operation.getName();

        switch (filterName) {
            case "SkyArea":
                return new BlueAlphaFilter();

            default:
                return new RotatedSkyFilter();
        }
    }

}
