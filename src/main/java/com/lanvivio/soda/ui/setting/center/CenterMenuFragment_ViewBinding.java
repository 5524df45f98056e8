/*
 * Connects the layout to CenterMenuFragment: it looks up each view by id, stores it in the
 * fragment's fields, attaches click listeners that call the fragment's handlers, and loads the two
 * switch drawables. Every view that gets a listener is also kept in a private field so that unbind
 * can remove the listener later. unbind reverses this work and may run only once per binding.
 */
package com.lanvivio.soda.ui.setting.center;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.soda.R;
import com.lanvivio.soda.ui.base.BaseFragment_ViewBinding;

public class CenterMenuFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The target is cleared in unbind, and a null target marks the binding as already released.
   */
  private CenterMenuFragment target;

  /**
   * These hold the clickable views only so that unbind can detach their listeners; the fragment's
   * fields are cleared separately.
   */
  private View positionSaveView;
  private View waterMarkView;
  private View silentModeView;
  private View picnicNewsView;
  private View reviewView;
  private View noticeView;
  private View helpView;
  private View specialThanksView;
  private View programInfoView;
  private View termsView;

  public CenterMenuFragment_ViewBinding(CenterMenuFragment target, View source) {
    super(target, source.getContext());
    this.target = target;

    View view;


    // findRequiredView fails with an error naming the field and method from the description string
    // when the id is missing from the layout, so a layout change shows up at bind time.
    view = Utils.findRequiredView(source, R.id.setting_center_position_save_btn, "field 'positionSave' and method 'onPositionSaveClick'");
    // castView checks that the found view is an ImageView before it is stored in the fragment
    // field.
    target.positionSave = Utils.castView(view, R.id.setting_center_position_save_btn, "field 'positionSave'", ImageView.class);
    positionSaveView = view;
    // DebouncingOnClickListener gathers rapid repeated taps into a single handler call, so one tap
    // cannot run a toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositionSaveClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.setting_center_water_mark_btn, "field 'waterMark' and method 'onWaterMarkClick'");
    target.waterMark = Utils.castView(view, R.id.setting_center_water_mark_btn, "field 'waterMark'", ImageView.class);
    waterMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWaterMarkClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.setting_center_silent_take_picture_btn, "field 'silentTakePicture' and method 'onSilentModeClick'");
    target.silentTakePicture = Utils.castView(view, R.id.setting_center_silent_take_picture_btn, "field 'silentTakePicture'", ImageView.class);
    silentModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSilentModeClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.setting_center_picnic_news_btn, "field 'picnicNews' and method 'onPicnicNewsClick'");
    target.picnicNews = Utils.castView(view, R.id.setting_center_picnic_news_btn, "field 'picnicNews'", ImageView.class);
    picnicNewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPicnicNewsClick();
      }
    });

    // These marks and the version text only need field binding and get no click listener.
    target.reviewNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_review_new_mark, "field 'reviewNewMark'", ImageView.class);
    target.noticeNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_notice_new_mark, "field 'noticeNewMark'", ImageView.class);
    target.helpNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_help_new_mark, "field 'helpNewMark'", ImageView.class);
    target.specialThanksToNewMark = Utils.findRequiredViewAsType(source, R.id.setting_center_special_thanks_to_new_mark, "field 'specialThanksToNewMark'", ImageView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.setting_center_program_info_version, "field 'version'", TextView.class);

    // The clickable rows are bound only for their click handlers, since the fragment keeps no
    // field for them.
    view = Utils.findRequiredView(source, R.id.setting_center_review, "method 'onReviewClick'");
    reviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_center_notice, "method 'onNoticeClick'");
    noticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoticeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_center_help, "method 'onHelpTranslateClick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpTranslateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_center_special_thanks_to, "method 'onSpecialThanksToClick'");
    specialThanksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpecialThanksToClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_center_program_info, "method 'onProgramInfoClick'");
    programInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_center_terms_of_service, "method 'onTermsOfService'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfService();
      }
    });

    // The drawables are loaded last through ContextCompat with the layout's own context, and the
    // fragment uses them as switch images and tag markers.
    Context context = source.getContext();
    target.switchOn = ContextCompat.getDrawable(context, R.drawable.btn_switch_on);
    target.switchOff = ContextCompat.getDrawable(context, R.drawable.btn_switch_off);
  }

  @Override
  public void unbind() {
    CenterMenuFragment target = this.target;
    // A second unbind fails here instead of dereferencing listener views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled first, so later calls that use them fail instead of
    // acting on views that are gone.
    target.positionSave = null;
    target.waterMark = null;
    target.silentTakePicture = null;
    target.picnicNews = null;
    target.reviewNewMark = null;
    target.noticeNewMark = null;
    target.helpNewMark = null;
    target.specialThanksToNewMark = null;
    target.version = null;

    // Each listener is removed before its reference is dropped, so the detached views stop calling
    // into the fragment.
    positionSaveView.setOnClickListener(null);
    positionSaveView = null;
    waterMarkView.setOnClickListener(null);
    waterMarkView = null;
    silentModeView.setOnClickListener(null);
    silentModeView = null;
    picnicNewsView.setOnClickListener(null);
    picnicNewsView = null;
    reviewView.setOnClickListener(null);
    reviewView = null;
    noticeView.setOnClickListener(null);
    noticeView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    specialThanksView.setOnClickListener(null);
    specialThanksView = null;
    programInfoView.setOnClickListener(null);
    programInfoView = null;
    termsView.setOnClickListener(null);
    termsView = null;

    // The base binding is released last, after all of this class's own references are cleared.
    super.unbind();
  }
}
