/*
 * Contract that the front presenter uses to turn the settings badge on or off in its view.
 */
package com.lanvivio.soda.ui.front

import com.lanvivio.soda.ui.base.BaseView

interface FrontView : BaseView {
  fun setSettingBadge(hasNew: Boolean)
}
