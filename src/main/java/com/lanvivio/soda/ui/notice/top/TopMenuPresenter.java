/*
 * Adds nothing to BasePresenter; it only serves as the target for attaching the TopMenuView and
 * for lifecycle calls.
 */
package com.lanvivio.soda.ui.notice.top;

import com.lanvivio.soda.ui.base.BasePresenter;

public class TopMenuPresenter extends BasePresenter<TopMenuView> {
}
