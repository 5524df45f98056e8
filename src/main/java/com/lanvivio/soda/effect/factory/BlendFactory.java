/*
 * Maps a blend description to a new render operation by exact, case-sensitive name: "Lookup",
 * "SourceOver" and "Replace" each get their own filter, and any other name throws.
 */
package com.lanvivio.soda.effect.factory;

import gpu.render.core.filter.operation.LookupOperation;
import gpu.render.core.filter.operation.Operation;
import com.lanvivio.soda.shader.AlphaOverlayFilter;
import com.lanvivio.soda.effect.render.shader.ReplaceFilter;

public class BlendFactory {

    private static final String TAG = "a";


    public Operation create(com.lanvivio.soda.data.model.Operation operation) {
        String blendName = operation.getName();

        switch (blendName) {
            case "Lookup":
                return new LookupOperation();

            case "SourceOver":
                return new AlphaOverlayFilter();

            case "Replace":
                return new ReplaceFilter();

            default:
                throw new RuntimeException("[" + TAG + "]Not defined operation name.");
        }
    }

}
