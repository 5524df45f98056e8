package com.lanvivio.camera_common.camera;

/**
 * Frame shapes a capture can be cut to.
 */
public class AspectRatios {

    /**
     * ordinal() and values() follow this order, so reordering changes stored ordinals.
     */
    public enum AspectRatio {
        ratio_full,
        ratio_3_4,
        ratio_1_1
    }
}
