/*
 * Hosts the camera screen: it adds the camera fragment, hides the navigation bar on tall screens,
 * and gates use on the essential permissions. Window focus triggers re-applying the system UI
 * flags and a permission request; a grant shows the camera, a revoke closes the activity, and a
 * permanent denial offers the app settings screen. Returning from settings runs the request again
 * through onActivityResult. Touches are swallowed until the fragment reports the camera as shown,
 * and the lifecycle helper and camera settings follow resume and pause.
 */
package com.lanvivio.soda.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanvivio.camera_common.sensor.LifecycleHelper;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.location.LanguageUtilsKt;
import com.lanvivio.soda.ui.base.BaseActivity;
import com.lanvivio.soda.ui.common.AppState;
import com.lanvivio.soda.ui.home.camera.CameraFragment;
import com.appsflyer.adx.custom.utils.AppUtils;

/**
 * 카메라 및 라이브러리의 메인역할의 액티비티이다.
 *
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";

    @BindView(R.id.root_view)
    public View rootView;
    /**
     * Kept alongside the bound view for id-based lookups.
     */
    private final int rootViewId = R.id.root_view;
    /**
     * 카메라 프래그먼트 컨테이너
     */
    @BindView(R.id.home_camera_container)
    public FrameLayout cameraContainer;
    /**
     * The container id is used to find or add the camera fragment.
     */
    private final int cameraContainerId = R.id.home_camera_container;
    /**
     * 앱 퍼미션 문구
     */
    @BindView(R.id.permission_rational_title)
    public TextView permissionRationalTitle;
    /**
     * 앱 퍼미션 상세문구
     */
    @BindView(R.id.permission_rational_desc)
    public TextView permissionRationalDesc;
    /**
     * 카메라프래그먼트
     */
    private CameraFragment cameraFragment;
    private LifecycleHelper lifecycleHelper;

    private View decorView;
    private int uiVisibility;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.showRate(this);

        lifecycleHelper = LifecycleHelper.create(this);

        decorView = getWindow().getDecorView();
        // The current flags are read first so the hide flags are added to them instead of
        // replacing them.
        uiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        // 0.5625 equals 9 divided by 16, so a ratio such as 0.5625 or 0.6 qualifies and gets the
        // flags.
        if (getAspectRatio() >= 0.5625F) { // 9:16 or wider
            // These flags are only stored here; they take effect when applySystemUiVisibility
            // runs.
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
            // Sticky immersive mode lets a swipe show the bars briefly, after which they hide
            // again.
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The fragment must exist before any focus, touch or result callback reads cameraFragment.
        setupCameraFragment();
        applySystemUiVisibility(); // system ui changeed so apply
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.resume(AppState.create());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is paused and camera settings saved on each pause, so changes survive the
        // activity leaving the foreground.
        lifecycleHelper.pause();
        App.getCameraSettings().save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the app settings screen triggers a new check; a grant shows the
        // camera, and otherwise the activity finishes.
        if (requestCode == RequestCodes.AppSettingsDestination.INSTANCE.getRequestCode()) {
            PermissionGroup.ESSENTIAL.withGrantListener(() -> {
                applySystemUiVisibility();
                cameraFragment.showCameraView();
            }).withRevokeListener(this::finish)
                    .withDoNotRequestListener(permissions -> finish())
                    .request(this);
        }
        // Runs after every activity result, whatever the request code.
        App.startLifecycle();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Nothing is applied when focus is lost or the activity is finishing.
        if (!hasFocus || isFinishing()) {
            return;
        }
        // If the camera fragment exists but is not resumed, the request waits for a later focus
        // change.
        if (cameraFragment != null && !cameraFragment.isResumed()) {
            return;
        }
        // Flags are reapplied on each regained focus, and the permission check runs again each
        // time.
        applySystemUiVisibility();
        requestPermissions();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as consumed, so no view receives touches until the camera
        // is shown.
        if (!cameraFragment.isCameraShown()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setupCameraFragment() {
        // After recreation the existing fragment in the container is reused instead of creating a
        // second one.
        cameraFragment = hasFragment(cameraContainerId) ? (CameraFragment) getFragment(cameraContainerId) : CameraFragment.newInstance();
        addFragment(cameraContainerId, cameraFragment, false);
    }

    private void requestPermissions() {
        // Skips the request while the denial dialog is open, so a focus change cannot stack a
        // second prompt.
        if (PermissionDialog.DENIAL_PERMISSION.isShowing()) {
            return;
        }
        // The rationale text is only shown when essential permissions are missing and the device
        // language is Korean.
        if (PermissionGroup.ESSENTIAL.isMissing(this) && LanguageUtilsKt.isKorean()) {
            permissionRationalTitle.setText(String.format("[%s %s]", getString(R.string.app_name), getString(R.string.permission_essential)));
            permissionRationalDesc.setText(getString(R.string.permission_rational_camera_storage));
            permissionRationalTitle.setVisibility(View.VISIBLE);
            permissionRationalDesc.setVisibility(View.VISIBLE);
        }
        // On grant the rationale is hidden and the coach mark and camera view are shown.
        PermissionGroup.ESSENTIAL.withGrantListener(() -> {
            applySystemUiVisibility();
            permissionRationalTitle.setVisibility(View.INVISIBLE);
            permissionRationalDesc.setVisibility(View.INVISIBLE);
            cameraFragment.showCoachMark();
            cameraFragment.showCameraView();
        }).withRevokeListener(this::finish)
                .withDoNotRequestListener(permissions -> {
                    // Positive opens app settings, whose result comes back through
                    // onActivityResult; negative closes the activity.
                    PermissionDialog.DENIAL_PERMISSION.setPositiveListener((dialog, which) -> Navigator.Companion.launchActivity(this, RequestCodes.AppSettingsDestination.INSTANCE))
                            .setNegativeListener((dialog, which) -> finish())
                            .show(this, permissions);
                })
                .request(this);
    }

    private void applySystemUiVisibility() {
        // Applies the flags built in onCreate to the window's decor view.
        decorView.setSystemUiVisibility(uiVisibility);
    }
}
