/*
 * Lists the calls the presenter makes back into the screen: switch states, "new" mark visibility,
 * version text, and the two location prompts. CenterMenuFragment implements it.
 */
package com.lanvivio.soda.ui.setting.center;

import com.lanvivio.soda.ui.base.BaseView;

public interface CenterMenuView extends BaseView {
  void setPositionSaveChecked(boolean checked);

  void setWaterMarkChecked(boolean checked);

  void setSilentModeChecked(boolean checked);

  void setPicnicNewsChecked(boolean checked);

  void setReviewNewMarkVisible(boolean visible);

  void setNoticeNewMarkVisible(boolean visible);

  void setHelpNewMarkVisible(boolean visible);

  void setSpecialThanksNewMarkVisible(boolean visible);

  void setVersionText(String ver);

  void requestGpsPermission();
  void showLocationServiceDialog();

}
