/*
 * Starts activities for a result on behalf of an Activity or a Fragment, using the request code
 * carried by the given RequestCodes destination. Each call asks the destination for its Intent,
 * with or without an extra, and passes it to startActivityForResult, so the result reaches the
 * caller's onActivityResult under that code.
 */
package com.lanvivio.soda.dialog

import android.app.Activity
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment

class Navigator {
  companion object {
    fun <T : ActivityExtra> launchActivity(activity: Activity, callee: RequestCodes<in T>) {
      activity.startActivityForResult(callee.createIntent(activity), callee.requestCode)
    }

    fun <T : ActivityExtra> launchActivityWithOptions(
        activity: Activity,
        callee: RequestCodes<in T>,
        extra: T,
        options: ActivityOptionsCompat) {
      activity.startActivityForResult(
          callee.createIntentWithExtra(activity, extra),
          callee.requestCode,
          options.toBundle())
    }

    fun <T : ActivityExtra> launchFromFragment(fragment: Fragment, callee: RequestCodes<in T>) {
      // The !! throws when the fragment has no host activity, such as before it is attached or
      // after it is detached.
      val parentActivity = fragment.activity!!
      fragment.startActivityForResult(callee.createIntent(parentActivity), callee.requestCode)
    }

    fun <T : ActivityExtra> launchFromFragmentWithExtra(
        fragment: Fragment,
        callee: RequestCodes<in T>,
        extra : T) {
      val parentActivity = fragment.activity!!
      fragment.startActivityForResult(
          callee.createIntentWithExtra(parentActivity, extra),
          callee.requestCode)
    }
  }
}
