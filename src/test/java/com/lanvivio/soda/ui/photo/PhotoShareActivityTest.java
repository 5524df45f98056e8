/*
 * Robolectric tests of PhotoShareActivity when another app sends it an image content URI with
 * ACTION_SEND. Before each test the storage permissions are granted and one JPEG is put into
 * DCIM/Made through the media store. share() resolves the send intent through the package manager,
 * starts the activity with it and idles the main looper. The tests then edit, save and share the
 * image onward, open a missing file, deny storage permission, and return from the app settings
 * screen. Background work is awaited with PhotoTestKit.waitFor, which runs the main looper until a
 * condition holds or 20 s pass.
 */
package com.lanvivio.soda.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvivio.camera_common.util.FileUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.provider.PicnicFileProvider;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.filter.preview.PhotoGLTView;
import com.lanvivio.soda.ui.photo.common.SaveView;
import com.lanvivio.soda.ui.photo.share.PhotoShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.lanvivio.soda.ui.photo.PhotoTestKit.addPhotos;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.addShareTarget;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.idleFor;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.showSurface;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {
    /**
     * Both read and write are granted in makeAnImage; the permission tests deny them again before
     * share(), so the activity finds them missing when it starts.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final App app = (App) RuntimeEnvironment.getApplication();
    private File made;

    @Before
    public void makeAnImage() throws Exception {
        Hosts.install();
        shadowOf(app).grantPermissions(STORAGE);
        // The path of the single photo addPhotos returns once the media store lists it under the
        // folder "Made".
        made = new File(addPhotos("Made", 1).get(0).getPath());
    }

    /**
     * Another app sends a content URI of the image; the system picks this app's screen for it.
     */
    private ActivityController<PhotoShareActivity> share(File file) {
        Uri uri = PicnicFileProvider.getUriForFile(app, file.getPath());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        // Flags 0 resolve the implicit intent as the system would, so the assertion checks that
        // the manifest sends image/jpeg shares to PhotoShareActivity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(PhotoShareActivity.class.getName(), handler.activityInfo.name);
        // setClassName turns the resolved intent into an explicit one, and setup() takes the
        // activity through create, start and resume.
        ActivityController<PhotoShareActivity> controller = Robolectric.buildActivity(PhotoShareActivity.class,
                send.setClassName(app, handler.activityInfo.name)).setup();
        idleFor(100);
        return controller;
    }

    @Test
    public void aSharedImageIsEditedSavedToTheAppFolderAndSharedOnwards() {
        ActivityController<PhotoShareActivity> controller = share(made);
        PhotoShareActivity activity = controller.get();
        ViewGroup gls = activity.findViewById(R.id.glsContainer);
        // waitFor keeps returning null until the preview view has been added to glsContainer.
        PhotoGLTView preview = waitFor(() -> (PhotoGLTView) gls.getChildAt(0));
        // The screen works on a copy of the stream in the app's cache.
        String copy = preview.getWorkingImagePath();
        assertTrue(copy.startsWith(app.getExternalCacheDir().getPath()));
        idleFor(50);
        // Robolectric never makes a surface for a TextureView, so the test calls its listener as
        // the window system would; the preview has nothing to draw into until then.
        showSurface(preview);
        waitFor(() -> activity.findViewById(R.id.photoViewPager).getVisibility() == View.INVISIBLE);

        ((RecyclerView) activity.findViewById(R.id.filter_menu_recycler)).getChildAt(1).performClick();
        idleFor(100);
        // Child 1 is the second filter in the menu, so the label must change from "Original".
        assertFalse("Original".equals(((TextView) activity.findViewById(R.id.filterNameE)).getText().toString()));
        SaveView save = activity.findViewById(R.id.saveIcon);
        save.performClick();
        // Saving runs in the background; the icon's state reaching SUCCESS marks the end.
        waitFor(() -> save.getState() == SaveView.State.SUCCESS);
        File[] saved = FileUtils.getAppPicturesDirectory().listFiles();
        assertEquals(1, saved.length);

        addShareTarget();
        activity.findViewById(R.id.shareIcon).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT; its stream must be the
        // provider URI of the saved file, not of the cache copy.
        Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PicnicFileProvider.getUriForFile(app, saved[0].getPath()), sent);

        controller.pause().stop().destroy();
        // Destroying the activity removes its working copy from the cache.
        assertFalse(new File(copy).exists());
    }

    @Test
    public void aMissingFileClosesTheScreen() {
        // The file is never written, but it lies in the same folder, so the provider can still
        // build a URI for it.
        PhotoShareActivity activity = share(new File(made.getParent(), "gone.jpg")).get();
        waitFor(activity::isFinishing);
    }

    @Test
    public void withoutStoragePermissionTheDenialIsShown() {
        shadowOf(app).denyPermissions(STORAGE);
        PhotoShareActivity activity = share(made).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_deny_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the denial dialog closes the screen.
        waitFor(activity::isFinishing);
    }

    @Test
    public void backFromTheAppSettingsTheImageOpensIfGrantedAndTheScreenClosesIfNot() {
        // Each pass starts a new activity; permissions are denied at the top of every pass because
        // the first pass grants them.
        for (boolean granted : new boolean[]{true, false}) {
            shadowOf(app).denyPermissions(STORAGE);
            PhotoShareActivity activity = share(made).get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(100);
            // The positive button opens this app's details screen in the system settings.
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            if (granted) shadowOf(app).grantPermissions(STORAGE);
            // The settings screen answers RESULT_CANCELED in both cases, so the activity has to
            // check the permission again on its own.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            if (granted) {
                waitFor(() -> activity.findViewById(R.id.glsContainer) != null
                        && ((ViewGroup) activity.findViewById(R.id.glsContainer)).getChildCount() == 1);
                assertFalse(activity.isFinishing());
            } else {
                waitFor(activity::isFinishing);
            }
        }
    }
}
