/*
 * Base fragment that implements BaseView for presenters. It inflates and binds the subclass layout
 * and records the root view's size and position after the first layout pass. While resumed, it
 * receives device orientation updates from OrientationHub and turns each one into an accumulated
 * rotation angle that is passed to the onRotate hooks. Each instance takes an id from a static
 * counter and uses it as its key in OrientationHub. It registers with AppStateHolder in onCreate
 * and unregisters in onDestroy, guarded by a flag.
 */
package com.lanvivio.soda.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.BindInt;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanvivio.camera_common.sensor.Orientation;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.location.AppStateHolder;
import com.lanvivio.soda.location.AppStateHolder.StateFlag;
import com.lanvivio.soda.ui.common.OrientationHub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnWindowFocusChangeListener, BaseView, OrientationHub.OrientationListener {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Shared by every fragment instance, so ids are unique in the process and start at 1.
     */
    private static AtomicInteger nextId = new AtomicInteger();
    private Unbinder unbinder;
    /**
     * Filled from the integer resource by ButterKnife binding in onCreateView, and stays 0 before
     * that.
     */
    public @BindInt(R.integer.photo_image_rotate_anim_duration) int rotateDuration;

    private View rootView;
    private int fragmentId;

    /**
     * Both points stay null until onGlobalLayout has run once.
     */
    private Point size;
    private Point position;

    private List<Object> observers = new ArrayList<>();
    private List<Object> listeners = new ArrayList<>();

    private boolean autoRegister = true;
    private StateFlag busSubscription = new StateFlag();

    /**
     * Last angle in degrees, kept between updates so the next angle is chosen relative to it; the
     * switch keeps it between -360 and 360.
     */
    private float rotation = 0;

    protected abstract int getLayoutResId();

    public Point getSize() {
        return size;
    }

    protected boolean hasFragment(int fragmentId) {
        return getFragmentManager().findFragmentById(fragmentId) != null;
    }

    public void onRotate(float rotation, int rotateDuration) {
    }

    public void onRotateAnimated(float rotation, int rotateDuration, boolean animated) {
    }

    protected BaseFragment getFragment(int fragmentId) {
        return (BaseFragment) getFragmentManager().findFragmentById(fragmentId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets a new id, so its OrientationHub entry never clashes with the
        // old one.
        fragmentId = nextId.incrementAndGet();
        AppStateHolder.getInstance().register(this);
        busSubscription.setValue(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // The layout listener removes itself after the first pass, and the focus listener is
        // removed in onDestroyView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; onPause removes the entry by the same id.
        OrientationHub.getInstance().addListener(this, fragmentId);
    }

    @Override
    public void onPause() {
        super.onPause();
        OrientationHub.getInstance().removeListener(fragmentId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busSubscription.isValue()) {
            AppStateHolder.getInstance().unregister(this);
            busSubscription.setValue(false);
        }
    }

    public boolean isAttached() {
        // True only while the fragment is added, not being removed and not detached.
        return isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * The fragment's view; throws while it has none.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view.");
        }
        return view;
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public Resources getHostResources() {
        // Needs an attached fragment, because getActivity() is null otherwise.
        return getActivity().getResources();
    }

    @Override
    public void postToUiThread(Runnable runnable) {
        // When detached, the runnable is dropped without running.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(runnable);
    }
    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Throwable error) {
        showToast(error.getMessage());
    }

    @Override
    public void showAnimation(Animation anim) {
        if (!isAttached() || rootView == null) return;
        if (anim != null) rootView.startAnimation(anim);
        // The visibility change comes after the animation starts, so the animation plays on the
        // view as it becomes visible.
        rootView.setVisibility(View.VISIBLE);
        // An extra layout pass is requested only on Lollipop and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout();
        }
    }

    @Override
    public void hideAnimation(Animation anim) {
        if (!isAttached() || rootView == null) return;
        if (anim != null) rootView.startAnimation(anim);
        rootView.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rootView.requestLayout();
        }
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void finishTask() {
        getActivity().finishAndRemoveTask();
    }

    @Override
    public void dismissDialogs() {
        PermissionDialog.DialogHelper.dismissAll();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener makes this a one-shot, so size and position reflect the first
        // layout only.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        size = new Point(rootView.getWidth(), rootView.getHeight());
        // getX and getY are relative to the parent and truncated to whole pixels.
        position = new Point((int) rootView.getX(), (int) rootView.getY());
    }

    @Override
    public final void onOrientationUpdate(Orientation orientation, float degree, boolean animated) {
        // Each case picks the angle one 90 degree step from the current one, so continued turning
        // keeps the same direction. For example, starting at 0, LEFT gives -90, BOTTOM gives -180,
        // RIGHT gives -270 and TOP gives -360.
        switch (orientation) {
            case LANDING:
            case TOP:
                // Going upright from 270 or -270 continues to 360 or -360, one step on; from any
                // other angle it returns to 0.
                if (rotation == 270) {
                    rotation = 360;
                } else if (rotation == -270) {
                    rotation = -360;
                } else {
                    rotation = 0;
                }
                break;
            case LEFT:
                if (rotation == 0) {
                    rotation = -90;
                } else if (rotation == -180) {
                    rotation = -90;
                } else if (rotation == 180 || rotation == 360) {
                    // From 180 or 360 the view turns to 270 instead of to -90, a 90 degree step.
                    rotation = 270;
                } else {
                    rotation = -90;
                }
                break;
            case RIGHT:
                if (rotation == 0) {
                    rotation = 90;
                } else if (rotation == -180 || rotation == -360) {
                    // From -180 or -360 the view turns to -270, a 90 degree step, rather than
                    // swinging to +90.
                    rotation = -270;
                } else if (rotation == 180) {
                    rotation = 90;
                } else {
                    rotation = 90;
                }
                break;
            case BOTTOM:
                // From 90 or 270 it goes to 180, and from -90, -270 or -360 it goes to -180, each
                // a single step where possible.
                if (rotation == 90) {
                    rotation = 180;
                } else if (rotation == -90) {
                    rotation = -180;
                } else if (rotation == 270) {
                    rotation = 180;
                } else if (rotation == -270 || rotation == -360) {
                    rotation = -180;
                } else {
                    rotation = 180;
                }
                break;
            // An unknown orientation leaves the angle unchanged, but both hooks below are still
            // called with it.
            default: break;
        }

        // The method is final, so subclasses react by overriding either hook, which both get the
        // same angle and duration.
        onRotate(rotation, rotateDuration);
        onRotateAnimated(rotation, rotateDuration, animated);
    }

}
