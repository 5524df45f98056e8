/*
 * Calls the more-menu presenter makes: timer icon per mode, flash and grid on/off icons, enabling
 * all icons, and showing or hiding flash.
 */
package com.lanvivio.soda.ui.home.camera.more;

import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.base.BaseView;

public interface MoreMenuView extends BaseView {

    void setTimerMode(CameraOptions.StartPosition timerMode);

    void setFlashOn(boolean on);

    void setGridOn(boolean on);

    void setIconsEnabled(boolean enabled);

    void showFlash();

    void hideFlash();
}
