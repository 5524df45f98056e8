/*
 * Holds the logic for the centre settings screen: it reads camera and user settings, passes switch
 * and mark states to the view, and on each tap writes the new setting and records an event. Toggle
 * methods receive the switch's current state and set its opposite, except position saving, which
 * goes through permission and location checks. bindSettings starts a notice-count fetch whose
 * subscription is kept until onViewDestroyed. Settings are saved on onStop.
 */
package com.lanvivio.soda.ui.setting.center;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.lanvivio.soda.App;
import com.lanvivio.soda.dialog.PermissionGroup;
import com.lanvivio.soda.events.PreferenceEvents;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.api.NoticeRepository;
import com.lanvivio.soda.ui.base.BasePresenter;

public class CenterMenuPresenter extends BasePresenter<CenterMenuView> {

  private static final String TAG = CenterMenuFragment.class.getSimpleName();

  /**
   * Set in bindSettings and disposed in onViewDestroyed, so the notice callback never reaches a
   * destroyed view.
   */
  private Disposable unreadDisposable;

  /**
   * picnicNewsOn is the picnic news switch state. Version text gets a "v." prefix, so "1.2" shows as
   * "v.1.2".
   */
  public void bindSettings(boolean picnicNewsOn) {
    StringBuilder ver = new StringBuilder(App.getVersionName(false));

    getView().setWaterMarkChecked(App.getCameraSettings().getWaterMarkSave());
    getView().setSilentModeChecked(App.getCameraSettings().getSilentTakePicture());
    getView().setPicnicNewsChecked(picnicNewsOn);
    // New marks stay visible until the item has been opened once
    getView().setReviewNewMarkVisible(!App.getUserSettings().getReview());
    getView().setHelpNewMarkVisible(!App.getUserSettings().getHelpTranslations());
    getView().setSpecialThanksNewMarkVisible(!App.getUserSettings().getSpecialThanksTo());
    getView().setVersionText(ver.insert(0, "v.").toString());

    // The result is delivered on the main thread because it changes a view; a count above zero
    // shows the notice mark, and any error hides it.
    unreadDisposable = NoticeRepository.getInstance().fetchNotices(getView().getHostContext())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            noticeInfo -> getView().setNoticeNewMarkVisible(noticeInfo.getCount() > 0),
            throwable -> getView().setNoticeNewMarkVisible(false)
        );
  }

  public void onViewDestroyed() {
    disposeUnreadSubscription();
  }

  public void refreshSystemSwitches(boolean picnicNewsOn) {
    // Position saving shows as on only when the stored setting, the permission and the location
    // service are all on.
    getView().setPositionSaveChecked(hasLocationAndPermissions());
    getView().setPicnicNewsChecked(picnicNewsOn);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Camera settings are saved here, so changes made by the toggles last even though the toggle
    // methods do not save them themselves.
    App.getCameraSettings().save();
    App.startLifecycle();
  }

  // active is the current switch state: turning off always works, turning on needs permission and location service
  public void onPositionSaveToggled(boolean active) {
    boolean enabled = PermissionGroup.LocationChecker.isLocationEnabled(getView().getHostContext());
    // For example, when the switch is on, the tap turns it off with no checks; when it is off, a
    // missing permission opens the request first, then location being off opens the service
    // dialog, and only with both in place does it turn on.
    if (active) {
      getView().setPositionSaveChecked(false);
      App.getCameraSettings().setPositionInfoSave(false);
    } else if (PermissionGroup.LOCATION.isMissing(getView().getHostContext())) {
      getView().requestGpsPermission();
    } else if (!enabled) {
      getView().showLocationServiceDialog();
    } else {
      getView().setPositionSaveChecked(true);
      App.getCameraSettings().setPositionInfoSave(true);
    }
  }

  public void onWaterMarkToggled(boolean active) {
    // The stored setting and the shown switch both take the opposite of the current state, so a
    // switch shown as on becomes off.
    App.getCameraSettings().setWaterMarkSave(!active);
    getView().setWaterMarkChecked(!active);
  }

  public void onSilentModeToggled(boolean active) {
    App.getCameraSettings().setSilentTakePicture(!active);
    getView().setSilentModeChecked(!active);
  }

  // The switch follows the notification channel state, which is read again on resume
  public void onPicnicNewsToggled(boolean active) {
  }

  public void onReviewClicked() {
    getView().setReviewNewMarkVisible(false);
    // Recording the agreement keeps the review mark hidden on later screens, since bindSettings
    // shows it only while this flag is false.
    App.getUserSettings().setAgreement(UserAgreement.AgreeType.Review, true);
    PreferenceEvents.Companion.trackReview(getView().getHostContext());
  }

  public void onNoticeClicked(boolean isVisible) {
    if (isVisible)
      getView().setNoticeNewMarkVisible(false);
    // The time of the tap is stored as the last time the notices were checked.
    App.getCameraSettings().setLastNoticeCheckDate(System.currentTimeMillis());
    PreferenceEvents.Companion.trackNotice(getView().getHostContext());
  }

  public void onHelpTranslateClicked() {
    getView().setHelpNewMarkVisible(false);
    App.getUserSettings().setAgreement(UserAgreement.AgreeType.HelpTranslations, true);
    PreferenceEvents.Companion.trackHelp(getView().getHostContext());
  }

  public void onSpecialThanksClicked() {
    getView().setSpecialThanksNewMarkVisible(false);
    App.getUserSettings().setAgreement(UserAgreement.AgreeType.SpecialThanksTo, true);
    PreferenceEvents.Companion.trackThanks(getView().getHostContext());
  }

  private boolean hasLocationAndPermissions() {
    boolean isTrueSettings = App.getCameraSettings().getPositionInfoSave();
    boolean isHadPermissions = PermissionGroup.LOCATION.isGranted(getView().getHostContext());
    boolean isActivatedLocation = PermissionGroup.LocationChecker.isLocationEnabled(getView().getHostContext());
    // All three conditions must hold; a stored "on" with the permission revoked reads as off.
    return isTrueSettings && isHadPermissions && isActivatedLocation;
  }

  private void disposeUnreadSubscription() {
    // The reference is cleared only when an active subscription is disposed, and a second call
    // does nothing.
    if (unreadDisposable != null && !unreadDisposable.isDisposed()) {
      unreadDisposable.dispose();
      unreadDisposable = null;
    }
  }
}
