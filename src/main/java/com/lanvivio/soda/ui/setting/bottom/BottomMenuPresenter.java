/*
 * Builds the feedback mail's subject and device-details body and passes them, with the contact
 * line, to the attached view.
 */
package com.lanvivio.soda.ui.setting.bottom;

import android.os.Build;

import com.lanvivio.soda.App;
import com.lanvivio.soda.ui.base.BasePresenter;

public class BottomMenuPresenter extends BasePresenter<BottomMenuView> {

    public void showAppInfo(String contractHeader, String email, String descTitle, String descAppVersion,
                            String descAndroidVersion, String descManufacturer, String descDeviceModel) {

        // Uppercased app name in brackets, then the title: app name "app" and title "Feedback"
        // give "[APP] Feedback".
        String subject = "[" + App.getAppName().toUpperCase() + "] " + descTitle;
        String content = "\n\n"
                + descAppVersion + " " + App.getVersionName(false) + "\n"
                + descAndroidVersion + " " + Build.VERSION.RELEASE + "\n"
                + descManufacturer + " " + Build.MANUFACTURER + "\n"
                + descDeviceModel + " " + Build.MODEL;

        // Passing email.length() makes the view underline exactly the email at the end.
        getView().showContractLink(contractHeader + " : " + email, email.length());
        getView().setFeedbackAction(subject, content, email);
    }
}
