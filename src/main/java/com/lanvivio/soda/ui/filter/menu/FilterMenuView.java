/*
 * Operations the filter presenter uses to drive the menu: slider placement, visibility, enablement
 * and progress, list scrolling and coach-mark text.
 */
package com.lanvivio.soda.ui.filter.menu;

import com.lanvivio.soda.ui.base.BaseView;

public interface FilterMenuView extends BaseView {
    void setSliderY(float y);

    void scrollToItem(int index, boolean smooth);

    void setSliderEnabled(boolean enabled);

    void showCoachMark(String text);

    void hideSlider(boolean animate);

    void onSliderProgressChanged(int progress);

    void toggleSlider();
}
