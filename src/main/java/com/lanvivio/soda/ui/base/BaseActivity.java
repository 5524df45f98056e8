/*
 * Base activity for the app's screens. onCreate locks the screen to portrait, inflates the
 * subclass layout, binds views, registers with AppStateHolder and sets up the shared camera
 * settings. onDestroy undoes the view binding and the registration. onResume cancels all
 * notifications and onPause dismisses open permission dialogs. The fragment helpers look up and
 * add fragments by container id through the support fragment manager.
 */
package com.lanvivio.soda.ui.base;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanvivio.camera_common.CameraGlobals;
import com.lanvivio.camera_common.util.ScreenUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.NotificationChannelId;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.location.AppStateHolder.StateFlag;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "a";

    private Unbinder unbinder;
    private List<Object> pendingFragments = new ArrayList<>();
    private boolean portrait = true;
    private StateFlag busSubscription = new StateFlag();
    private int rootViewId = R.id.root_view;

    protected abstract int getLayoutResId();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is set, so the layout is inflated with the
        // orientation already locked.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        AppStateHolder.getInstance().register(this);
        // The flag records the registration, so onDestroy unregisters only when onCreate got this
        // far, and only once.
        busSubscription.setValue(true);
        // Runs after setContentView and binding, so the camera settings are set for every activity
        // created from this base.
        configureCamera();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
        NotificationChannelId.Companion.cancelAll(this);
    }


    @Override protected void onPause() {
        super.onPause();
        PermissionDialog.DialogHelper.dismissAll();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
        if (busSubscription.isValue()) {
            AppStateHolder.getInstance().unregister(this);
            busSubscription.setValue(false);
        }
    }

    protected float getAspectRatio() {
        Point screenSize = ScreenUtils.getRealScreenSize(this);
        // Width divided by height of the real screen size, for example 1080 by 2340 gives about
        // 0.46, so in portrait the value is below 1.
        return (float) screenSize.x / (float) screenSize.y;
    }

    protected void addFragment(int containerId, BaseFragment fragment, boolean withStateLoss) {
        // If the container already holds a fragment, nothing is added and the passed fragment
        // stays unused, so repeated calls never stack fragments in one container.
        if (getSupportFragmentManager().findFragmentById(containerId) != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment);
        if (withStateLoss) {
            // Allows the commit after the activity state was saved, instead of throwing, at the
            // cost of the change possibly being lost on restore.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    protected boolean hasFragment(int fragmentId) {
        return getSupportFragmentManager()
                .findFragmentById(fragmentId) != null;
    }

    protected BaseFragment getFragment(int fragmentId) {
        // Returns null for an empty container, and the cast throws ClassCastException if the
        // fragment there is not a BaseFragment.
        return (BaseFragment) getSupportFragmentManager()
                .findFragmentById(fragmentId);
    }

    public void finishToFront() {
        this.finish();
        // The launch still uses this activity as its context, because finish() only schedules the
        // end of the activity.
        Navigator.Companion.launchActivity(BaseActivity.this, RequestCodes.Destination.INSTANCE);
    }

    private void configureCamera() {
        // CameraGlobals is static, so each new activity replaces the context and settings left by
        // the previous one.
        CameraGlobals.setContext(this);
        CameraGlobals.setCachePath(App.getAppName());
        CameraGlobals.setTempPath(App.getAppFolder());
        CameraGlobals.setHandler(App.getMainHandler());
        CameraGlobals.setScreenSize(ScreenUtils.getScreenRatio(getWindowManager()));
    }
}
