/*
 * Supplies the front layout to its base class, obtains a FirebaseAnalytics instance on creation,
 * and finishes itself at once when started as a launcher relaunch.
 */
package com.lanvivio.soda.ui.front

import android.content.Intent
import android.os.Bundle
import com.lanvivio.soda.R
import com.lanvivio.soda.ui.base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics

class FrontActivity : BaseActivity() {

  private lateinit var analytics: FirebaseAnalytics

  override fun getLayoutResId() = R.layout.activity_front

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.analytics = FirebaseAnalytics.getInstance(this)
    if (isLauncherRelaunch()) {
      finish()
    }
  }

  /**
   * True only for a MAIN/LAUNCHER intent to an activity that is not the task root, so a first
   * launch, which is the root, is never finished.
   */
  private fun isLauncherRelaunch(): Boolean {
    return !isTaskRoot &&
        intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
        Intent.ACTION_MAIN == intent.action
  }
}
