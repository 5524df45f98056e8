/*
 * Calls the top-bar presenter makes to draw each icon, choosing the white variant by flag, and to
 * enable the sky icon or the whole bar.
 */
package com.lanvivio.soda.ui.home.camera.top;

import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BaseView;

public interface TopMenuView extends BaseView {

    void setSkyState(boolean on, boolean white);

    void setMoreMenuState(boolean isOpen, boolean white);

    void setRotateOn(boolean white);

    void setCloseOn(boolean white);

    void setAspectRatio(CameraOptions.AspectRatio aspectRatio, boolean white);

    void setSkyEnabled(boolean enabled);

    void setIconsEnabled(boolean enabled);
}
