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
     * Stops touch handling on the screen
     */
    void disableTouch();

    /**
     * Set the exposure value shown beside the slider
     *
     * @param value exposure value
     */
    void setExposureValue(float value);

    /**
     * Show/Hide the countdown display
     */
    void showCountdown(int value, boolean showUnit);

    /**
     * Move the bar hiding the preview's top
     */
    void moveTopHider(int position, boolean animate, Runnable onStart, Runnable onEnd);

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
     * Hides the exposure slider
     *
     * @param animated if true, the slider fades out
     */
    void hideExposureSlider(boolean animated);

    /**
     * Sets whether the filter menu is visible
     *
     * @param visible     if true, the filter menu is visible
     * @param animated    if true, the change fades
     */
    void setFilterMenuVisible(boolean visible, boolean animated);

    /**
     * Moves the bar hiding the preview's bottom
     *
     * @param newPos      new position
     * @param animated    if true, the bar slides
     * @param onAnimStart runnable for when animation begins
     * @param onAnimEnd   runnable for when animation ends
     */
    void moveBottomHider(int newPos, boolean animated, Runnable onAnimStart, Runnable onAnimEnd);

    /**
     * Sets the touch area rectangle
     *
     * @param touchArea the touch area rectangle
     */
    void setTouchArea(Rect touchArea);

    /**
     * Colours the exposure slider by whether it stands at no compensation
     *
     * @param neutral if true, the slider is at no compensation
     */
    void setExposureNeutral(boolean neutral);

    /**
     * Sets the focus area rectangle
     *
     * @param focusArea the focus area rectangle
     */
    void setFocusArea(Rect focusArea);

    /**
     * Sets the height of the bar hiding the preview's top
     *
     * @param height the height in pixels
     */
    void setTopHiderHeight(int height);

    /**
     * Sets the height of the bar hiding the preview's bottom
     *
     * @param height the height in pixels
     */
    void setBottomHiderHeight(int height);

    /**
     * Keeps the screen on
     */
    void keepScreenOn();

    /**
     * Lets the screen turn off again
     */
    void clearKeepScreenOn();

    /**
     * Starts touch handling on the screen
     */
    void enableTouch();

    /**
     * Shows the camera preview
     */
    void showPreview();

    /**
     * Hides the camera preview
     */
    void hidePreview();

    /**
     * Blink the screen for a taken picture
     */
    void showShutterEffect();

    /**
     * Show the camera grid
     */
    void showGrid();

    /**
     * Hide the camera grid
     */
    void hideGrid();

    /**
     * Shows the exposure slider
     */
    void showExposureSlider();

    /**
     * Moves the exposure value beside the slider's thumb
     */
    void placeExposureValue();

    /**
     * Shows the camera error dialog
     */
    void showCameraError();
}
