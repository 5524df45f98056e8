/*
 * Callbacks the presenter uses to show the contact line and set its tap-to-mail action.
 */
package com.lanvivio.soda.ui.setting.bottom;

import com.lanvivio.soda.ui.base.BaseView;

public interface BottomMenuView extends BaseView {

    void showContractLink(String header, int len);

    void setFeedbackAction(String subject, String content, String email);
}
