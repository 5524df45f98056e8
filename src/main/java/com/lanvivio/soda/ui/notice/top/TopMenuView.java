/*
 * Declares no methods beyond BaseView; it exists so TopMenuFragment can be attached to its
 * presenter.
 */
package com.lanvivio.soda.ui.notice.top;

import com.lanvivio.soda.ui.base.BaseView;

public interface TopMenuView extends BaseView {
}
