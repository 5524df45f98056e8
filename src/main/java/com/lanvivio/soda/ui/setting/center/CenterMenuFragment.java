/*
 * Drives the centre settings screen: it shows the position-save, watermark, silent-shot and
 * picnic-news switches, four "new" marks and the version text, and opens other screens. The
 * fragment forwards each tap to CenterMenuPresenter together with the switch's current state, and
 * the presenter updates camera and user settings and then calls back through the CenterMenuView
 * setters. Turning on position saving can pass through a permission dialog, the app settings
 * screen or the location settings screen. When those screens return, onActivityResult re-runs the
 * toggle. The presenter is created in onCreate and released in onDestroy, and switch states are
 * re-read in onResume.
 */
package com.lanvivio.soda.ui.setting.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.OnClick;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.NotificationChannelId;
import com.lanvivio.soda.dialog.Navigator;
import com.lanvivio.soda.dialog.PermissionDialog;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.events.PreferenceEvents;
import com.lanvivio.soda.ui.base.BaseFragment;

public class CenterMenuFragment extends BaseFragment implements CenterMenuView {

  private static final String TAG = "CenterMenuFragment";

  /**
   * Each switch keeps the drawable it shows in its view tag as well, and the click handlers
   * compare that tag with switchOn to read the current state, so the image and the tag must always
   * be set together.
   */
  @BindView(R.id.setting_center_position_save_btn)
  public ImageView positionSave;

  @BindView(R.id.setting_center_water_mark_btn)
  public ImageView waterMark;

  @BindView(R.id.setting_center_silent_take_picture_btn)
  public ImageView silentTakePicture;

  @BindView(R.id.setting_center_picnic_news_btn)
  public ImageView picnicNews;

  @BindView(R.id.setting_center_review_new_mark)
  public ImageView reviewNewMark;

  @BindView(R.id.setting_center_notice_new_mark)
  public ImageView noticeNewMark;

  @BindView(R.id.setting_center_help_new_mark)
  public ImageView helpNewMark;

  @BindView(R.id.setting_center_special_thanks_to_new_mark)
  public ImageView specialThanksToNewMark;

  @BindView(R.id.setting_center_program_info_version)
  public TextView version;

  /**
   * switchOn and switchOff serve both as the images and as the markers in the switch tags, so a
   * tag counts as "on" only when it equals this drawable.
   */
  @BindDrawable(R.drawable.btn_switch_on)
  public Drawable switchOn;

  @BindDrawable(R.drawable.btn_switch_off)
  public Drawable switchOff;

  private CenterMenuPresenter presenter;

  public static CenterMenuFragment newInstance() {

    Bundle args = new Bundle();

    // The arguments Bundle is empty, so the fragment takes no parameters.
    CenterMenuFragment fragment = new CenterMenuFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.setting_menu_center;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter is created here rather than with the view, so it survives the view being
    // destroyed and rebuilt and is detached only in onDestroy.
    presenter = new CenterMenuPresenter();
    presenter.attach(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // This must run after super.onCreateView, because bindSettings immediately calls setters that
    // dereference the bound views.
    presenter.bindSettings(NotificationChannelId.GENERAL.isEnabled(getHostContext()));

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The user can change the location permission, the location service or the notification
    // channel in system screens while away, so these two switches are read again each time the
    // fragment comes back to the front.
    presenter.refreshSystemSwitches(NotificationChannelId.GENERAL.isEnabled(getHostContext()));
  }

  @Override
  public void onPause() {
    super.onPause();
    // The presenter's onStop is called on pause, not on stop, so camera settings are saved as soon
    // as the screen leaves the foreground.
    presenter.onStop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The notice-count subscription is cancelled here so its callback never touches views that are
    // gone.
    presenter.onViewDestroyed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.detach();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both states are read once, before choosing the branch, and shared by the branches that
    // follow.
    boolean permissionGranted = PermissionGroup.LOCATION.isGranted(getHostContext());
    boolean isActivated = PermissionGroup.LocationChecker.isLocationEnabled(getHostContext());
    // Coming back from the app settings screen with the permission now granted re-runs the toggle;
    // the switch still shows off, so the presenter goes on to check the location service.
    if (requestCode == RequestCodes.AppSettingsDestination.INSTANCE.getRequestCode()) {
      if (permissionGranted)
        onPositionSaveClick();
    } else if (requestCode == RequestCodes.LocationSettingsDestination.INSTANCE.getRequestCode()) {
      // The saved position setting is forced to match whether location is now on, and it is saved
      // at once, before the resume refresh reads it back in hasLocationAndPermissions.
      App.getCameraSettings().setPositionInfoSave(isActivated);
      App.getCameraSettings().save();

      if (permissionGranted && isActivated)
        onPositionSaveClick();

    } else if (requestCode == RequestCodes.NotificationSettingsDestination.INSTANCE.getRequestCode()) {
      // Returning from the notification settings screen only records an event; the switch itself
      // is updated in onResume from the channel state.
      PreferenceEvents.Companion.trackMessage(getHostContext());
    }
  }

  @Override
  public void setPositionSaveChecked(boolean checked) {
    // The tag is written with the same drawable as the image so that onPositionSaveClick can read
    // the state back.
    positionSave.setImageDrawable(checked ? switchOn : switchOff);
    positionSave.setTag(checked ? switchOn : switchOff);
  }

  @Override
  public void setWaterMarkChecked(boolean checked) {
    waterMark.setImageDrawable(checked ? switchOn : switchOff);
    waterMark.setTag(checked ? switchOn : switchOff);
  }

  @Override
  public void setSilentModeChecked(boolean checked) {
    silentTakePicture.setImageDrawable(checked ? switchOn : switchOff);
    silentTakePicture.setTag(checked ? switchOn : switchOff);
  }

  @Override
  public void setPicnicNewsChecked(boolean checked) {
    picnicNews.setImageDrawable(checked ? switchOn : switchOff);
    picnicNews.setTag(checked ? switchOn : switchOff);
  }

  @Override
  public void setReviewNewMarkVisible(boolean visible) {
    // INVISIBLE rather than GONE keeps the mark's space in the layout, so hiding it does not shift
    // the row.
    reviewNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void setNoticeNewMarkVisible(boolean visible) {
    noticeNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void setHelpNewMarkVisible(boolean visible) {
    helpNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void setSpecialThanksNewMarkVisible(boolean visible) {
    specialThanksToNewMark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void setVersionText(String ver) {
    version.setText(ver);
  }

  @Override
  public void requestGpsPermission() {
    // The positive button of the rationale dialog starts the real runtime permission request in
    // onLocationPermissionResult.
    PermissionDialog.RATIONAL_GPS_PERMISSION
        .setPositiveListener((d, w) -> onLocationPermissionResult(d, w))
        .show(getHostContext());
  }

  /**
   * This is reached when the permission is denied or the system will no longer ask, and its button
   * opens the app settings screen, whose result comes back in onActivityResult.
   */
  public void showGpsDenialDialog() {
    PermissionDialog.DENIAL_GPS_PERMISSION
        .setPositiveListener((d, w) -> Navigator.Companion.launchFromFragment(CenterMenuFragment.this, RequestCodes.AppSettingsDestination.INSTANCE))
        .show(getHostContext());
  }

  @Override
  public void showLocationServiceDialog() {
    // Its button opens the location settings screen, and the outcome is handled in the
    // LocationSettingsDestination branch of onActivityResult.
    PermissionDialog.DENIAL_LOCATION_SERVICE
        .setPositiveListener((d, w) -> Navigator.Companion.launchFromFragment(CenterMenuFragment.this, RequestCodes.LocationSettingsDestination.INSTANCE))
        .show(getHostContext());
  }

  /**
   * The notice mark's state is taken from the view's visibility, because no other copy of it is
   * kept.
   */
  private boolean isNoticeNewMarkVisible() {
    return noticeNewMark.getVisibility() == View.VISIBLE;
  }

  private void onLocationPermissionResult(DialogInterface dialog, int which) {
    // A grant re-enters onPositionSaveClick with the switch still off, so the presenter checks the
    // location service next; a revoke or a "do not ask again" both lead to the denial dialog.
    PermissionGroup.LOCATION
        .withGrantListener(() -> onPositionSaveClick())
        .withRevokeListener(() -> showGpsDenialDialog())
        .withDoNotRequestListener(list -> showGpsDenialDialog())
        .request(getHostContext());
  }

  @OnClick(R.id.setting_center_position_save_btn)
  public void onPositionSaveClick() {
    // For example, a tag of switchOff gives false, so the presenter tries to turn position saving
    // on.
    presenter.onPositionSaveToggled(positionSave.getTag().equals(switchOn));
  }

  @OnClick(R.id.setting_center_water_mark_btn)
  public void onWaterMarkClick() {
    presenter.onWaterMarkToggled(waterMark.getTag().equals(switchOn));
  }

  @OnClick(R.id.setting_center_silent_take_picture_btn)
  public void onSilentModeClick() {
    presenter.onSilentModeToggled(silentTakePicture.getTag().equals(switchOn));
  }

  @OnClick(R.id.setting_center_picnic_news_btn)
  public void onPicnicNewsClick() {
    presenter.onPicnicNewsToggled(picnicNews.getTag().equals(switchOn));
    // The presenter changes nothing for this switch; the real state is the system notification
    // channel, which the user sets on the screen opened here.
    Navigator.Companion.launchFromFragment(this, RequestCodes.NotificationSettingsDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_review)
  public void onReviewClick() {
    // The presenter hides the mark and records the visit before navigating away, so the mark is
    // already cleared when the user returns.
    presenter.onReviewClicked();
    Navigator.Companion.launchFromFragment(this, RequestCodes.StoreDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_notice)
  public void onNoticeClick() {
    // The mark's current visibility is passed in so the presenter hides it only when it is shown.
    presenter.onNoticeClicked(isNoticeNewMarkVisible());
    Navigator.Companion.launchFromFragment(this, RequestCodes.NoticeDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_help)
  public void onHelpTranslateClick() {
    presenter.onHelpTranslateClicked();
    Navigator.Companion.launchFromFragment(this, RequestCodes.HelpDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_special_thanks_to)
  public void onSpecialThanksToClick() {
    presenter.onSpecialThanksClicked();
    Navigator.Companion.launchFromFragment(this, RequestCodes.ThanksDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_program_info)
  public void onProgramInfoClick() {
    Navigator.Companion.launchFromFragment(this, RequestCodes.InfoDestination.INSTANCE);
  }

  @OnClick(R.id.setting_center_terms_of_service)
  public void onTermsOfService() {
    Navigator.Companion.launchFromFragment(this, RequestCodes.TermsDestination.INSTANCE);
  }
}
