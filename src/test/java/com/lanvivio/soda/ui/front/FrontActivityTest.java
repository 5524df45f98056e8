/*
 * Drives the front screen under Robolectric and checks three things: its title is one of nine
 * string resources and its buttons start the camera, gallery and settings screens for result; the
 * settings button's badge follows whether the server's newest notice is newer than the last check;
 * and the background video starts once prepared, stops on an error and releases its texture when
 * the activity is destroyed. Each test calls Hosts.install() before building the activity. The
 * helpers opens and badgeIs act on a built activity and read what its shadow or views record.
 */
package com.lanvivio.soda.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.model.UserAgreement;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.stubs.NoticeServer;
import com.lanvivio.soda.ui.gallery.GalleryActivity;
import com.lanvivio.soda.ui.home.HomeActivity;
import com.lanvivio.soda.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest {

    /**
     * Clicks the view, then takes the next started-for-result intent from the activity's shadow
     * and checks its target class and request code. It returns the intent so a caller can check
     * its extras. If the click started nothing, started is null and the next line throws.
     */
    private static Intent opens(Activity front, int viewId, Class<?> target, int requestCode) {
        front.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(front).getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        // A fragment's request code carries the fragment's index in its upper bits.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    @Test
    public void showsTitleAndOpensCameraGalleryAndSettings() {
        Hosts.install();
        Activity front = Robolectric.buildActivity(FrontActivity.class).setup().get();

        List<String> titles = new ArrayList<>();
        // Each title is looked up by name; if front_title_n does not exist, getIdentifier gives 0
        // and getString throws. This makes the test fail instead of passing on a shorter list.
        for (int i = 1; i <= 9; i++) {
            titles.add(front.getString(front.getResources().getIdentifier("front_title_" + i, "string", front.getPackageName())));
        }
        assertTrue(titles.contains(((TextView) front.findViewById(R.id.title)).getText().toString()));

        opens(front, R.id.camera, HomeActivity.class, 1001);
        Intent gallery = opens(front, R.id.gallery, GalleryActivity.class, 1002);
        // The gallery learns who opened it from a serializable extra keyed by the enum constant's
        // name.
        assertSame(FrontActivity.class, gallery.getSerializableExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name()));
        opens(front, R.id.setting, SettingActivity.class, 1004);
    }

    private static boolean badgeIs(Activity front, int drawable) {
        // Polls for up to 10 s of wall time, draining the main looper each round, because the
        // badge changes only after the notice check has run. Constant states are compared rather
        // than the Drawable objects, which are separate instances per load.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ImageView setting = front.findViewById(R.id.setting);
            if (setting.getDrawable().getConstantState() == front.getDrawable(drawable).getConstantState()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Reached only at the deadline; the caller's assertTrue then fails.
        return false;
    }

    @Test
    public void settingsBadgeShowsOnlyWhileTheServerHasANewerNotice() {
        Hosts.install();
        // Marks these three agreement types as agreed before the screen is built, so only the
        // notice decides the badge here.
        for (UserAgreement.AgreeType seen : new UserAgreement.AgreeType[]{UserAgreement.AgreeType.HelpTranslations,
                UserAgreement.AgreeType.Review, UserAgreement.AgreeType.SpecialThanksTo}) {
            App.getUserSettings().setAgreement(seen, true);
        }
        long now = System.currentTimeMillis();
        // The notice is one hour old (3,600,000 ms) and the last check two hours old (7,200,000
        // ms), so the notice is newer and the badge should show.
        NoticeServer.add(null, "Spring update", "New skies", new Date(now - 3_600_000));
        App.getCameraSettings().setLastNoticeCheckDate(now - 7_200_000);
        ActivityController<FrontActivity> controller = Robolectric.buildActivity(FrontActivity.class).setup();
        assertTrue(badgeIs(controller.get(), R.drawable.btn_setting_new));

        // Checked since: the next visit shows no badge.
        App.getCameraSettings().setLastNoticeCheckDate(now);
        // Pausing and resuming repeats the check against the new date, which is now later than the
        // notice.
        controller.pause().resume();
        assertTrue(badgeIs(controller.get(), R.drawable.btn_setting));
    }

    @Test
    public void backgroundVideoStartsOncePreparedStopsOnAnErrorAndItsTextureIsReleased() {
        Hosts.install();
        // A player that errors on calls its state does not allow, as a device's does, and takes 100 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from here on emulates invalid-state errors and is collected; the
        // first one is taken as the video's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        ActivityController<FrontActivity> controller = Robolectric.buildActivity(FrontActivity.class).setup();
        TextureView video = controller.get().findViewById(R.id.video);
        // A one-element array lets the anonymous subclass record that release() was called.
        boolean[] released = {false};
        SurfaceTexture texture = new SurfaceTexture(0) {
            @Override
            public void release() {
                released[0] = true;
            }
        };
        // First layout: the view gets its texture while the player is still preparing.
        video.setSurfaceTexture(texture);
        // Calls the view's listener directly with a 320×240 size, as a layout would.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        // 100 ms of looper time matches the 100 ms preparation set above, so the prepared callback
        // runs and the player is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // A playback error stops the video; the errored player is not started again.
        player.invokeErrorListener(1, 0);
        // After the error the player must not be playing.
        assertFalse(player.isReallyPlaying());

        controller.pause().stop().destroy();
        // Destroying the activity must release the texture that the test handed to the view.
        assertTrue(released[0]);
    }
}
