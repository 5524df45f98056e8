/*
 * Contract through which the presenter positions, scales and re-skins the bottom menu; the
 * filter-open flag decides offsets and shutter size, and isAnimated chooses between animating and
 * setting the values at once.
 */
package com.lanvivio.soda.ui.home.camera.bottom;

import com.lanvivio.soda.ui.base.BaseView;

public interface BottomMenuView extends BaseView {
    void setMainOpened(boolean isFilterOpened, boolean isAnimated);
    void setTimerOpened(boolean isFilterOpened);
    void setFilterIcon(boolean newFilterAvailable, boolean isFilterOpened, boolean isFullscreen);
    void setGalleryIcon(boolean isFullscreen);
    void setShutterScaled(boolean isFilterOpened, boolean isAnimated);
    void setIconsEnabled(boolean enabled);
    void startShutterAnimation();
    void stopShutterAnimation();
    void showTimer();
    void showMain();
}
