/*
 * Robolectric tests of SettingActivity: switches saved to preferences and shown again after a
 * restart, location tagging guarded by a permission dialog and a location-services dialog, and
 * rows that start other screens or system intents. start() builds a fresh activity and resumes it,
 * click() taps a view and drains the main looper, and isOn() reads a switch from the drawable it
 * shows. next() and confirm() read what the activity started and press the dialog on screen, so
 * each test runs as a sequence of taps, dialogs and started intents.
 */
package com.lanvivio.soda.ui.setting;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.model.SettingConfig;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.help.HelpActivity;
import com.lanvivio.soda.ui.info.InfoActivity;
import com.lanvivio.soda.ui.notice.NoticeActivity;
import com.lanvivio.soda.ui.thanks.ThanksActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Kept to drive pause, stop, destroy and resume; start() replaces it along with settings.
     */
    private ActivityController<SettingActivity> controller;
    private Activity settings;

    @Before
    public void installHosts() {
        Hosts.install();
    }

    private void start() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // Lets the debounced rows take the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isOn(int id) {
        ImageView view = settings.findViewById(id);
        // Drawables loaded from one resource share a ConstantState, so equality means the switch
        // shows btn_switch_on; any other drawable counts as off.
        return view.getDrawable().getConstantState() == settings.getDrawable(R.drawable.btn_switch_on).getConstantState();
    }

    private Intent next() {
        // Each call takes the next intent the activity started, so successive calls read them in
        // start order.
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }

    /**
     * Taps the positive button of the dialog on screen, after checking its message.
     */
    private void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checked with contains, so the dialog text may hold more than the given string.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(settings.getString(message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets whatever the button posted run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void locationServices(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The location setting and both providers are set together, so any of them the activity
        // checks reports the same state.
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void watermarkAndSilentSwitchesAreSavedAndShownWithTheVersion() {
        start();
        // The version label is "v." followed by the version name.
        assertEquals("v." + App.getVersionName(false),
                ((TextView) settings.findViewById(R.id.setting_center_program_info_version)).getText().toString());
        assertFalse(isOn(R.id.setting_center_water_mark_btn));
        click(R.id.setting_center_water_mark_btn);
        click(R.id.setting_center_silent_take_picture_btn);
        // The preferences are read only after teardown, so values written on pause or destroy are
        // included.
        controller.pause().stop().destroy();

        assertTrue(SettingConfig.Companion.getPreferences().getBoolean("watermark_15", false));
        assertTrue(SettingConfig.Companion.getPreferences().getBoolean("silentTakePicture", false));
        // A second activity has to read the saved values; the position switch was never tapped and
        // stays off.
        start();
        assertTrue(isOn(R.id.setting_center_water_mark_btn));
        assertTrue(isOn(R.id.setting_center_silent_take_picture_btn));
        assertFalse(isOn(R.id.setting_center_position_save_btn));
    }

    @Test
    public void locationTaggingAsksForPermissionThenForLocationServices() {
        // Location services are off from the start, so granting the permission leads to the second
        // dialog.
        locationServices(false);
        start();
        click(R.id.setting_center_position_save_btn);
        confirm(R.string.permission_rational_gps);
        // After the permission answer the next dialog is about system location services, which are
        // still off.
        Hosts.answerPermissions(settings, true, true);

        confirm(R.string.permission_deny_system_gps_desc);
        // The whole IntentForResult is kept so the result can be delivered for that same request.
        IntentForResult locationSettings = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationSettings.intent.getAction());
        // The switch stays off while location services are off.
        assertFalse(isOn(R.id.setting_center_position_save_btn));

        locationServices(true);
        // Services are turned on first, and then the location settings screen returns RESULT_OK.
        shadowOf(settings).receiveResult(locationSettings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOn(R.id.setting_center_position_save_btn));
        // Pausing is enough for the "position" preference to be stored.
        controller.pause();
        assertTrue(SettingConfig.Companion.getPreferences().getBoolean("position", false));

        // Turning it off needs nothing.
        controller.resume();
        // Turning the switch off opens no dialog and is written straight to the camera settings.
        click(R.id.setting_center_position_save_btn);
        assertFalse(isOn(R.id.setting_center_position_save_btn));
        assertFalse(App.getCameraSettings().getPositionInfoSave());
    }

    @Test
    public void deniedLocationPermissionOffersTheAppSettings() {
        start();
        click(R.id.setting_center_position_save_btn);
        confirm(R.string.permission_rational_gps);
        Hosts.answerPermissions(settings, false, true);

        confirm(R.string.permission_deny_gps_desc);
        Intent appSettings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // The app details screen is opened for this package through a package: URI.
        assertEquals("package:" + settings.getPackageName(), appSettings.getDataString());
        assertFalse(isOn(R.id.setting_center_position_save_btn));
    }

    @Test
    public void eachRowOpensItsPlace() {
        start();
        String pkg = settings.getPackageName();

        click(R.id.setting_center_picnic_news_btn);
        Intent news = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, news.getAction());
        // The notification settings screen is given this package through EXTRA_APP_PACKAGE.
        assertEquals(pkg, news.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        click(R.id.setting_center_review);
        // The review row opens the Play Store page of this package, hides the new mark and stores
        // that the user reviewed.
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, next().getDataString());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.setting_center_review_new_mark).getVisibility());
        assertTrue(App.getUserSettings().getReview());

        // Taken before the tap, so the stored notice check time must be at or after it.
        long before = System.currentTimeMillis();
        click(R.id.setting_center_notice);
        assertEquals(NoticeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(App.getCameraSettings().getLastNoticeCheckDate() >= before);

        click(R.id.setting_center_help);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.setting_center_special_thanks_to);
        assertEquals(ThanksActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.setting_center_program_info);
        assertEquals(InfoActivity.class.getName(), next().getComponent().getClassName());

        click(R.id.setting_center_terms_of_service);
        Intent terms = next();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms row opens the address stored in the string resource with ACTION_VIEW.
        assertEquals(settings.getString(R.string.address_terms_of_service), terms.getDataString());

        click(R.id.setting_bottom_contract);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{settings.getString(R.string.help_contract)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the upper-cased app name in brackets followed by the contact title.
        assertEquals("[" + App.getAppName().toUpperCase() + "] " + settings.getString(R.string.contract_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body goes in as the message so a failure shows it; it must name the app version,
        // device model and manufacturer.
        assertTrue(body, body.contains(App.getVersionName(false)) && body.contains(Build.MODEL) && body.contains(Build.MANUFACTURER));

        click(R.id.setting_top_move_back);
        // The back row finishes the activity.
        assertTrue(settings.isFinishing());
    }
}
