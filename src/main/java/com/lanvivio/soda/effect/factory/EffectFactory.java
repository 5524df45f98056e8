/*
 * Sends an operation description to the factory for its type and returns that factory's new
 * operation. Filter and Sky share the sky-area factory, and any type not listed throws instead of
 * returning null.
 */
package com.lanvivio.soda.effect.factory;

import gpu.render.core.filter.operation.Operation;

public class EffectFactory {

    private static final String TAG = "c";


    public static Operation create(com.lanvivio.soda.data.model.Operation operation) {
        switch (operation.getType()) {
            case Filter:
            case Sky:
                return new SkyAreaFactory().create(operation);

            case Blend:
                return new BlendFactory().create(operation);

            case MixBlend:
                return new MixBlendFactory().create(operation);

            default:
                throw new RuntimeException("Operation type is not defined");
        }
    }

}
