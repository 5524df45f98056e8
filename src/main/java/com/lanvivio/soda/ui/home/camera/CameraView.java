package com.lanvivio.soda.ui.home.camera;

import android.graphics.Rect;

import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.ui.base.BaseView;
import com.lanvivio.soda.ui.filter.menu.navigation.FilterNavigation;

/**
 * Interface representing the camera screen
 */
public interface CameraView extends BaseView {

    /**
     * Resets the countdown display
     */
    void resetCountdown();

    /**
     * Set the zoom bar level
     *
     * @param level zoom level
     */
    void setZoomLevel(float level);

    /**
     * Show/Hide the countdown display
     */
    void showCountdown(int time, boolean animate);

    /**
     * Pop up filter menu
     */
    void slideFilterMenu(int position, boolean animate, Runnable onStart, Runnable onEnd);

    /**
     * Sets the preview rectangle
     *
     * @param rect the preview rectangle
     */
    void setPreviewRect(Rect rect);

    /**
     * Sets the current filter
     *
     * @param filter the filter
     */
    void setCurrentFilter(Filter filter);

    /**
     * On filter switch
     *
     * @param direction direction of the animation
     */
    void onFilterSwitch(FilterNavigation.Direction direction);

    /**
     * Sets whether the shutter button is enabled
     *
     * @param enabled if true, button is enabled
     */
    void setShutterEnabled(boolean enabled);

    /**
     * Sets whether the menu controls are visible
     *
     * @param visible     if true, controls are visible
     * @param withTimeout if true, controls hide after the timeout
     */
    void setControlsVisible(boolean visible, boolean withTimeout);

    /**
     * Updates the active filter via slide animation
     *
     * @param newPos      new position
     * @param forward     direction of the animation
     * @param onAnimStart runnable for when animation begins
     * @param onAnimEnd   runnable for when animation ends
     */
    void animateFilterChange(int newPos, boolean forward, Runnable onAnimStart, Runnable onAnimEnd);

    /**
     * Sets the touch area rectangle
     *
     * @param touchArea the touch area rectangle
     */
    void setTouchArea(Rect touchArea);

    /**
     * Sets whether left/right swipes are enabled
     *
     * @param enable if true, swipes are enabled
     */
    void setSwipeEnabled(boolean enable);

    /**
     * Sets the focus area rectangle
     *
     * @param focusArea the focus area rectangle
     */
    void setFocusArea(Rect focusArea);

    /**
     * Sets the current zoom level
     *
     * @param level the current zoom level
     */
    void setProgress(int level);

    /**
     * Sets the countdown timer value
     *
     * @param timerValue the countdown timer value
     */
    void setTimerValue(int timerValue);

    /**
     * Hides the settings menu
     */
    void hideSettingsMenu();

    /**
     * Shows the shutter button
     */
    void showShutterButton();

    /**
     * Hides the shutter button
     */
    void hideShutterButton();

    /**
     * Shows the level indicator
     */
    void showLevelIndicator();

    /**
     * Hides the filter menu
     */
    void hideFilterMenu();

    /**
     * Show photo preview
     */
    void showCapturePreview();

    /**
     * Show the camera grid
     */
    void showGrid();

    /**
     * Hide the camera grid
     */
    void hideGrid();

    /**
     * Shows the zoom bar
     */
    void showZoomBar();

    /**
     * Hides the zoom bar
     */
    void hideZoomBar();

    /**
     * Updates the footer gallery button
     */
    void updateGallery();
}
