/*
 * Lets the presenter hand the built notice address to the fragment for display.
 */
package com.lanvivio.soda.ui.notice.center;

import com.lanvivio.soda.ui.base.BaseView;

public interface CenterMenuView extends BaseView {
    void loadUrl(String url);
}
