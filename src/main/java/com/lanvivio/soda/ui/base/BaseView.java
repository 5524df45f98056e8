/*
 * Operations a presenter can ask of its view: showing messages and errors, running show and hide
 * animations, finishing the host, dismissing dialogs, reaching the host context and resources, and
 * posting work to the UI thread.
 */
package com.lanvivio.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;

public interface  BaseView {
    String TAG = "d";
    void showToast(String message);
    void showError(Throwable error);
    void showAnimation(Animation anim);
    void hideAnimation(Animation anim);
    void finishActivity();
    void finishTask();
    void dismissDialogs();
    Context getHostContext();
    Resources getHostResources();
    void postToUiThread(Runnable runnable);
}
