/*
 * Presenter for the front view. Each onStart fetches notices and decides whether the settings
 * badge should show. Each onStop disposes the pending fetch so its callbacks do not reach the view
 * after it stops. The three track methods log menu taps using the view's host context.
 */
package com.lanvivio.soda.ui.front

import com.lanvivio.soda.App
import com.lanvivio.soda.api.NoticeRepository
import com.lanvivio.soda.events.MenuEvent
import com.lanvivio.soda.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class FrontPresenter : BasePresenter<FrontView>() {

  private val tag = javaClass.simpleName
  private var subscription: Disposable? = null

  override fun onStart() {
    super.onStart()
    loadSettingBadge()
  }

  override fun onStop() {
    super.onStop()
    cancelSettingBadge()
  }

  // region ── Tracking ──

  fun trackCamera() {
    MenuEvent.MenuEventLogger.logCamera(view.hostContext)
  }

  fun trackGallery() {
    MenuEvent.MenuEventLogger.logGallery(view.hostContext)
  }

  fun trackSettings() {
    MenuEvent.MenuEventLogger.logFrontPreferences(view.hostContext)
  }

  // endregion

  private fun loadSettingBadge() {
    with (App.getUserSettings()) {
      // Any settings flag that is false turns the badge on. For example, helpTranslations and
      // review true with specialThanksTo false gives true.
      val showBadge = !helpTranslations || !review || !specialThanksTo
      // On error the badge reflects only the settings flags. On success, one or more notices also
      // turn it on. Both callbacks run on the main thread.
      subscription = NoticeRepository.getInstance()
          .fetchNotices(view.hostContext)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeBy(
            onError = { view.setSettingBadge(showBadge) },
            onSuccess = { view.setSettingBadge(it.count > 0 || showBadge) }
          )
    }
  }

  private fun cancelSettingBadge() {
    // Only a subscription that is not yet disposed is disposed and cleared here. One that is
    // already disposed stays in the field until the next fetch replaces it.
    subscription?.takeUnless { it.isDisposed }
        ?.run {
          dispose()
          subscription = null
        }
  }
}
