// Stand-in for the compositor's part of a TextureView under Robolectric, which draws in software only: Android draws a TextureView as a hardware layer holding the frames a producer (video player, camera, GL) sends it, and with no frame yet, nothing. Robolectric has no such layer and would paint the view as an opaque blank bitmap, so here it draws nothing over what lies behind it.
package com.lanvivio.soda.stubs;

import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(TextureView.class)
public class TextureViewStandIn extends ShadowView {

    /**
     * No layer: the view goes through its own draw, which draws nothing off the hardware path.
     */
    @Implementation
    protected int getLayerType() {
        // Android's TextureView always returns LAYER_TYPE_HARDWARE, but this returns none.
        return View.LAYER_TYPE_NONE;
    }
}
