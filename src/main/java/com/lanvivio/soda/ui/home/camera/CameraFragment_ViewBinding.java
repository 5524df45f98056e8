/*
 * Butter Knife binding for CameraFragment. The constructor looks up each view by id in the source
 * view, checks its type and stores it in the fragment's public fields; a missing view or a wrong
 * type makes Butter Knife throw. The coach mark wall's click is routed to onCoachMarkWallClick.
 * unbind clears every field and the click listener, and it may run only once per binding.
 */
package com.lanvivio.soda.ui.home.camera;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.camera_common.camera1.view.CameraViewEx;
import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;
import com.lanvivio.soda.ui.common.VerticalSeekBar;

public class CameraFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept until unbind so the fields can be cleared; unbind sets it to null.
   */
  private CameraFragment target;

  /**
   * Holds the wall view on its own so unbind can remove the click listener after the fragment's
   * field is cleared.
   */
  private View coachMarkWallView;

  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.topContainer = Utils.findRequiredViewAsType(source, R.id.camera_top_menu_container, "field 'topContainer'", FrameLayout.class);
    target.moreContainer = Utils.findRequiredViewAsType(source, R.id.camera_more_menu_container, "field 'moreContainer'", FrameLayout.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.camera_bottom_menu_container, "field 'bottomContainer'", FrameLayout.class);
    target.filterContainer = Utils.findRequiredViewAsType(source, R.id.camera_filter_menu_container, "field 'filterContainer'", FrameLayout.class);
    target.topHiderContainer = Utils.findRequiredView(source, R.id.camera_top_hider_container, "field 'topHiderContainer'");
    target.bottomHiderContainer = Utils.findRequiredView(source, R.id.camera_bottom_hider_container, "field 'bottomHiderContainer'");
    target.cameraViewContainer = Utils.findRequiredViewAsType(source, R.id.camera_view_container, "field 'cameraViewContainer'", ConstraintLayout.class);
    target.filterNameContainer = Utils.findRequiredViewAsType(source, R.id.camera_filter_name_container, "field 'filterNameContainer'", ConstraintLayout.class);
    target.exposureSliderContainer = Utils.findRequiredViewAsType(source, R.id.camera_exposure_slider_container, "field 'exposureSliderContainer'", ConstraintLayout.class);
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraViewEx.class);
    target.cameraEffect = Utils.findRequiredView(source, R.id.camera_effect, "field 'cameraEffect'");
    target.focusView = Utils.findRequiredViewAsType(source, R.id.camera_focus, "field 'focusView'", FocusImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.camera_grid, "field 'gridView'", ImageView.class);
    target.filterCloud = Utils.findRequiredViewAsType(source, R.id.camera_filter_cloud, "field 'filterCloud'", ImageView.class);
    target.filterNameE = Utils.findRequiredViewAsType(source, R.id.camera_filter_name_e, "field 'filterNameE'", TextView.class);
    target.filterNameK = Utils.findRequiredViewAsType(source, R.id.camera_filter_name_k, "field 'filterNameK'", TextView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.camera_exposure_slider, "field 'slider'", VerticalSeekBar.class);
    target.sliderVal = Utils.findRequiredViewAsType(source, R.id.camera_exposure_slider_value, "field 'sliderVal'", TextView.class);
    target.navigationHeightView = Utils.findRequiredView(source, R.id.camera_navigation_bar_height, "field 'navigationHeightView'");
    target.timer = Utils.findRequiredViewAsType(source, R.id.camera_timer, "field 'timer'", TextView.class);
    // The description string names the field and the method in the error when the view is missing.
    View view = Utils.findRequiredView(source, R.id.camera_coach_mark_wall, "field 'coachMarkWall' and method 'onCoachMarkWallClick'");
    target.coachMarkWall = view;
    coachMarkWallView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCoachMarkWallClick();
      }
    });
    target.skyCoachMark = Utils.findRequiredViewAsType(source, R.id.camera_sky_coach_mark, "field 'skyCoachMark'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topContainer = null;
    target.moreContainer = null;
    target.bottomContainer = null;
    target.filterContainer = null;
    target.topHiderContainer = null;
    target.bottomHiderContainer = null;
    target.cameraViewContainer = null;
    target.filterNameContainer = null;
    target.exposureSliderContainer = null;
    target.cameraView = null;
    target.cameraEffect = null;
    target.focusView = null;
    target.gridView = null;
    target.filterCloud = null;
    target.filterNameE = null;
    target.filterNameK = null;
    target.slider = null;
    target.sliderVal = null;
    target.navigationHeightView = null;
    target.timer = null;
    target.coachMarkWall = null;
    target.skyCoachMark = null;

    // Removing the listener stops the view from keeping a reference to the fragment after unbind.
    coachMarkWallView.setOnClickListener(null);
    coachMarkWallView = null;

    super.unbind();
  }
}
