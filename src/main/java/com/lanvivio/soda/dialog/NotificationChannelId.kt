/*
 * Reports whether notifications for a channel can be shown, and cancels all of the app's posted
 * notifications. On Android O and later, a channel counts as enabled only when app-level
 * notifications are on and the channel's importance is not IMPORTANCE_NONE. Earlier versions have
 * no channels, so there the app-level switch alone decides.
 */
package com.lanvivio.soda.dialog

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat

import com.lanvivio.soda.R

/**
 * Each constant carries a string resource, and its localized text is used as the channel id.
 */
enum class NotificationChannelId(private val labelResId: Int) {
  GENERAL(R.string.notification_channel_general);

  fun getChannelId(context: Context): String = context.getString(labelResId)

  fun isEnabled(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Checking the app-level switch first skips the channel lookup entirely when the app's
      // notifications are blocked.
      return when (areAppNotificationsEnabled(context)) {
        false -> false
        true -> isChannelEnabled(context)
      }
    }

    return areAppNotificationsEnabled(context)
  }

  private fun areAppNotificationsEnabled(context: Context) =
      NotificationManagerCompat.from(context).areNotificationsEnabled()

  @TargetApi(Build.VERSION_CODES.O)
  private fun isChannelEnabled(context: Context) =
      getManager(context).getNotificationChannel(getChannelId(context)).importance != NotificationManager.IMPORTANCE_NONE

  companion object {
    private fun getManager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun cancelAll(context: Context) {
      getManager(context).cancelAll()
    }
  }
}
