/*
 * Pairs each screen or outside action the app can start with a fixed request code and a way to
 * build its Intent. The type parameter fixes which extra type createIntentWithExtra accepts. Codes
 * in the 1000s open the app's own activities, while codes from 2000 upward hand off to system
 * settings, a browser, mail, sharing or the store. Navigator passes requestCode to
 * startActivityForResult, so the codes must stay distinct for returned results to be told apart.
 * Destinations without their own createIntentWithExtra ignore the extra and return createIntent.
 */
package com.lanvivio.soda.dialog

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.lanvivio.soda.R
import com.lanvivio.soda.provider.PicnicFileProvider
import com.lanvivio.soda.ui.front.FrontActivity
import com.lanvivio.soda.ui.gallery.GalleryActivity
import com.lanvivio.soda.ui.help.HelpActivity
import com.lanvivio.soda.ui.home.HomeActivity
import com.lanvivio.soda.ui.info.InfoActivity
import com.lanvivio.soda.ui.licence.LicenceActivity
import com.lanvivio.soda.ui.notice.NoticeActivity
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity
import com.lanvivio.soda.ui.setting.SettingActivity
import com.lanvivio.soda.ui.thanks.ThanksActivity

/**
 * T is the extra a destination accepts. Navigator takes RequestCodes<in T>, so a destination
 * declared with ActivityExtra can also be launched with any subtype of ActivityExtra.
 */
sealed class RequestCodes<T : ActivityExtra>(
  private val scope: Scope,
  val requestCode: Int) {

  /**
   * Separates the app's own activities from outside apps and system screens; the value is kept
   * only in the private scope field.
   */
  enum class Scope {
    Internal,
    External,
  }

  /**
   * Restarts the front screen as the root of a fresh task. NEW_TASK together with CLEAR_TASK
   * finishes every activity already in the task before FrontActivity starts.
   */
  object Destination : RequestCodes<ActivityExtra>(Scope.Internal, 1000) {
    override fun createIntent(context: Context): Intent =
        Intent(context, FrontActivity::class.java).apply {
          // CLEAR_TASK takes effect only together with NEW_TASK.
          flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
          // addFlags ORs CLEAR_TOP into the two flags just assigned, whereas the assignment above
          // replaced any flags the Intent already had.
          addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
  }

  object CameraRequest : RequestCodes<ActivityExtra>(Scope.Internal, 1001) {
    override fun createIntent(context: Context): Intent =
        Intent(context, HomeActivity::class.java).apply {
          // Assigning flags replaces any earlier ones. If a HomeActivity is already in the task,
          // CLEAR_TOP finishes the activities above it instead of stacking another copy on top.
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
  }

  object GalleryRequest : RequestCodes<GalleryActivityExtra>(Scope.Internal, 1002) {
    override fun createIntent(context: Context): Intent =
        Intent(context, GalleryActivity::class.java).apply {
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

    override fun createIntentWithExtra(context: Context, extra: GalleryActivityExtra): Intent =
        createIntent(context).apply {
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
          // The key is the enum constant's name, so GalleryActivity must read the value back under
          // the same string, e.g. "CALLER_CLASS".
          putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name, extra.callerClass)
        }
  }

  object PhotoMainDestination : RequestCodes<PhotoActivityExtra>(Scope.Internal, 1003) {
    /**
     * Unlike the other internal screens, the plain Intent carries no flags; CLEAR_TOP is added
     * only when an extra is supplied.
     */
    override fun createIntent(context: Context): Intent =
        Intent(context, PhotoMainActivity::class.java)

    override fun createIntentWithExtra(context: Context, extra: PhotoActivityExtra): Intent =
        createIntent(context).apply {
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
          // Each value is keyed by the name of a PhotoMainActivity.Arg constant; for example,
          // position is stored under "POSITION".
          putExtra(PhotoMainActivity.Arg.POSITION.name, extra.position)
          putExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name, extra.bucketId)
          putExtra(PhotoMainActivity.Arg.IMAGE_PATH.name, extra.firstImagePath)
          putExtra(PhotoMainActivity.Arg.CONTENT.name, extra.firstContent)
          putExtra(PhotoMainActivity.Arg.CALLER_CLASS.name, extra.callerActivity)
        }
  }

  /**
   * This and the following internal screens share one pattern: an explicit Intent for the activity
   * with CLEAR_TOP and no extra.
   */
  object SettingsRequest : RequestCodes<ActivityExtra>(Scope.Internal, 1004) {
    override fun createIntent(context: Context): Intent
        = Intent(context, SettingActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }

  object NoticeDestination : RequestCodes<ActivityExtra>(Scope.Internal, 1005) {
    override fun createIntent(context: Context): Intent
        = Intent(context, NoticeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }

  object InfoDestination : RequestCodes<ActivityExtra>(Scope.Internal, 1006) {
    override fun createIntent(context: Context): Intent
        = Intent(context, InfoActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }

  object LicenceDestination : RequestCodes<ActivityExtra>(Scope.Internal, 1007) {
    override fun createIntent(context: Context): Intent
        = Intent(context, LicenceActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }

  object HelpDestination : RequestCodes<ActivityExtra>(Scope.Internal, 1008) {
    override fun createIntent(context: Context): Intent
        = Intent(context, HelpActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }

  object ThanksDestination : RequestCodes<ActivityExtra>(Scope.Internal, 1009) {
    override fun createIntent(context: Context): Intent
        = Intent(context, ThanksActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
  }


  object AppSettingsDestination : RequestCodes<ActivityExtra>(Scope.External, 2000) {
    override fun createIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
          // Names the app whose details page opens; for a package named com.lanvivio.soda, the
          // data is package:com.lanvivio.soda.
          data = Uri.parse("package:" + context.packageName)
        }
  }

  /**
   * Builds the same Intent as AppSettingsDestination but under its own request code, so its result
   * can be told apart from that destination's.
   */
  object AppDetailsDestination : RequestCodes<ActivityExtra>(Scope.External, 2001) {
    override fun createIntent(context: Context): Intent = AppSettingsDestination.createIntent(context)
  }

  object AppSettingsAliasDestination : RequestCodes<ActivityExtra>(Scope.External, 2002) {
    override fun createIntent(context: Context): Intent = AppSettingsDestination.createIntent(context)
  }

  object NotificationSettingsDestination : RequestCodes<ActivityExtra>(Scope.External, 2003) {
    /**
     * The notification-settings action and EXTRA_APP_PACKAGE are constants from a newer API level,
     * so the lint warning about referencing them on older versions is suppressed.
     */
    @SuppressLint("InlinedApi")
    override fun createIntent(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
          } else {
            // Before O, the package and uid are passed under the plain keys app_package and
            // app_uid instead of EXTRA_APP_PACKAGE.
            putExtra("app_package", context.packageName)
            putExtra("app_uid", context.applicationInfo.uid)
          }
        }
  }

  object LocationSettingsDestination : RequestCodes<ActivityExtra>(Scope.External, 3001) {
    override fun createIntent(context: Context): Intent =
        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
          addCategory(Intent.CATEGORY_DEFAULT)
        }
  }

  object TermsDestination : RequestCodes<ActivityExtra>(Scope.External, 3002) {
    override fun createIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      // The address is read from a string resource at call time and parsed as given.
      data = Uri.parse(context.resources.getString(R.string.address_terms_of_service))
    }
  }

  object HelpLinkDestination : RequestCodes<ActivityExtra>(Scope.External, 3003) {
    override fun createIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW).apply {
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
      data = Uri.parse(context.resources.getString(R.string.help_link_url))
    }
  }

  object ShareDestination : RequestCodes<PhotoShareExtra>(Scope.External, 3004) {
    /**
     * This returns an empty Intent with no action or component, so this destination is meant to be
     * launched through createIntentWithExtra with a PhotoShareExtra.
     */
    override fun createIntent(context: Context): Intent = Intent()

    override fun createIntentWithExtra(context: Context, extra: PhotoShareExtra): Intent =
      PicnicFileProvider.createShareIntent(
        context,
        context.getString(R.string.share),
        extra.uri
      ).apply {
        // Assigning flags discards any flags the returned share Intent carried and keeps only
        // SINGLE_TOP.
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
      }
  }

  object MailDestination : RequestCodes<ContractExtra>(Scope.External, 3005) {
    /**
     * This returns an empty Intent, so mail is meant to go through createIntentWithExtra with a
     * ContractExtra.
     */
    override fun createIntent(context: Context): Intent = Intent()

    override fun createIntentWithExtra(context: Context, extra: ContractExtra): Intent =
        Intent(Intent.ACTION_SENDTO).apply {
          // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle mailto,
          // while the recipient travels in EXTRA_EMAIL instead of the URI.
          data = Uri.parse("mailto:")
          putExtra(Intent.EXTRA_TEXT, extra.text)
          // EXTRA_EMAIL takes a String array, so the single address is wrapped as an array of one
          // element.
          putExtra(Intent.EXTRA_EMAIL, arrayOf(extra.email))
          putExtra(Intent.EXTRA_SUBJECT, extra.subject)
        }
  }

  object StoreDestination : RequestCodes<ActivityExtra>(Scope.External, 3006) {
    override fun createIntent(context: Context): Intent {
      // Maps a test build onto the store listing, e.g. "com.lanvivio.soda.test" becomes
      // "com.lanvivio.soda". replace removes every occurrence, not only a suffix.
      val packageName = context.packageName.replace(".test", "")
      val marketUri = Uri.parse("market://details?id=" + packageName)
      val webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)

      // Open the Play Store app directly if installed, otherwise fall back to the web page
      var intent = Intent(Intent.ACTION_VIEW, marketUri)
      // Flags 0 lists every activity that can view the market URI; the safe call below also
      // handles a null result.
      val activities = context.packageManager.queryIntentActivities(intent, 0)
      val target = activities?.firstOrNull { it.activityInfo.applicationInfo.packageName == "com.android.vending" }
      if (target != null) {
        // Setting the component makes the Intent explicit, so it goes straight to the Play Store
        // activity rather than to another market app or a chooser.
        intent.component = ComponentName(
          target.activityInfo.applicationInfo.packageName,
          target.activityInfo.name
        )
      } else {
        // No Play Store activity matched, so the https listing opens in whatever app handles web
        // links.
        intent = Intent(Intent.ACTION_VIEW, webUri)
      }
      // These flags are added to whichever Intent was chosen above; NEW_TASK opens the store in a
      // task of its own.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      return intent
    }
  }

  /**
   * Each destination must be able to build its Intent from the context alone.
   */
  abstract fun createIntent(context: Context): Intent

  /**
   * The default ignores the extra; destinations whose screen needs data override this with their
   * own T.
   */
  open fun createIntentWithExtra(context: Context, extra: T): Intent {
    return createIntent(context)
  }
}
