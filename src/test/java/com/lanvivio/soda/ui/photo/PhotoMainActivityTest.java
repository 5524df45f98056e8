/*
 * Robolectric tests of the photo screen, opened in setup on the third of four photos added to a
 * bucket, with storage permission granted and the coach mark dismissed. The shared activity and
 * trip fields carry that setup into each test. preview waits until the edit preview has replaced
 * the pager, and chooseFirstFilter selects a filter, so the edit tests can begin with an edit in
 * place. The tests cover paging and its index label, double-tap zoom, previewing without the
 * filter while pressed, the sky button and strength slider, and saving. They also cover sharing an
 * unsaved edit and the prompt on back.
 */
package com.lanvivio.soda.ui.photo;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.camera_common.util.FileUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PhotoActivityExtra;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.effect.filters.FilterManager;
import com.lanvivio.soda.data.model.Filter;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.filter.preview.PhotoGLTView;
import com.lanvivio.soda.ui.gallery.GalleryActivity;
import com.lanvivio.soda.ui.photo.common.SaveView;
import com.lanvivio.soda.ui.photo.common.pager.PhotoHolder;
import com.lanvivio.soda.ui.photo.common.pager.PhotoImageView;
import com.lanvivio.soda.ui.photo.common.zoomlayout.ZoomLayoutWrapper;
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity;
import com.lanvivio.soda.ui.photo.main.center.CenterMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static com.lanvivio.soda.ui.photo.PhotoTestKit.addPhotos;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.addShareTarget;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.drag;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.idleFor;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.showSurface;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.tap;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class PhotoMainActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private PhotoMainActivity activity;
    /**
     * The photos in the order addPhotos returns them, which is the order the pager shows: index 2
     * is the one opened and index 3 the next.
     */
    private List<MediaContent> trip;

    @Before
    public void openTheThirdOfFourPhotosFromAllPhotos() throws Exception {
        Hosts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        trip = addPhotos("Trip", 4);
        MediaContent tapped = trip.get(2);
        // Position 2 in the extra matches the index of the photo taken from trip, so the pager
        // opens on that same photo.
        Intent intent = RequestCodes.PhotoMainDestination.INSTANCE.createIntentWithExtra(app,
                new PhotoActivityExtra(2, "self.bucket.total", tapped.getPath(), tapped, GalleryActivity.class));
        activity = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup().get();
        // The looper runs before focus is given by hand, and only then is the coach mark expected
        // on screen.
        idleFor(100);
        activity.onWindowFocusChanged(true);
        // The first visit shows the coach mark over the screen; a tap puts it away for good.
        View coachMark = activity.findViewById(R.id.coachMarkWall);
        assertEquals(View.VISIBLE, coachMark.getVisibility());
        coachMark.performClick();
        assertEquals(View.INVISIBLE, coachMark.getVisibility());
        assertTrue(App.getUserSettings().getPhotoCoachMark());
    }

    /**
     * The screen opens in edit mode: once the photo is decoded and the preview has its surface,
     * the preview replaces the pager.
     */
    private PhotoGLTView preview() {
        ViewGroup gls = activity.findViewById(R.id.glsContainer);
        PhotoGLTView preview = waitFor(() -> (PhotoGLTView) gls.getChildAt(0));
        idleFor(50);
        showSurface(preview);
        waitFor(() -> activity.findViewById(R.id.photoViewPager).getVisibility() == View.INVISIBLE);
        return preview;
    }

    /**
     * Child 1 of the list is clicked, and the edit test checks that it is not the Original filter;
     * the result is read back from the manager.
     */
    private Filter chooseFirstFilter() {
        RecyclerView filters = activity.findViewById(R.id.filter_menu_recycler);
        filters.getChildAt(1).performClick();
        idleFor(100);
        return FilterManager.getOriginal().getSelectedFilter().second;
    }

    /**
     * Reads element 0 of the image matrix, the x scale; it equals the zoom only while the matrix
     * holds no rotation.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[0];
    }

    @Test
    public void opensOnTheTappedPhotoSwipesWithItsIndexAndZooms() {
        // The screen opens in edit mode; the filter button closes it and shows the index.
        activity.findViewById(R.id.filterIcon).performClick();
        ViewPager pager = activity.findViewById(R.id.photoViewPager);
        TextView index = activity.findViewById(R.id.indexIndicator);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals("3 / 4", index.getText().toString());

        // A drag from 90 to 10 percent of the width in 400 ms turns one page, from index 2 to 3,
        // and the label becomes "4 / 4".
        drag(pager, pager.getWidth() * 0.9f, 300, pager.getWidth() * 0.1f, 300, 400);
        idleFor(1000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4 / 4", index.getText().toString());

        CenterMenuFragment center = (CenterMenuFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.photoViewContainer);
        PhotoImageView photo = (PhotoImageView) center.getCurrentPhotoView();
        waitFor(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX && photo.getDrawable() != null);
        float fitted = scale(photo);
        // Two taps at event times 5000 and 5150, 150 ms apart, make a double tap, which zooms the
        // photo to three times its fitted scale.
        tap(photo, 5000, 200, 300);
        tap(photo, 5150, 200, 300);
        idleFor(600);

        assertEquals(3 * fitted, scale(photo), 0.01f);

        // The filter button opens the edit preview on the photo now shown.
        activity.findViewById(R.id.filterIcon).performClick();
        ViewGroup gls = activity.findViewById(R.id.glsContainer);
        // The reopened preview must work on the photo now shown, trip index 3, not the one the
        // screen was opened on.
        assertEquals(trip.get(3).getPath(), waitFor(() -> (PhotoGLTView) gls.getChildAt(0)).getWorkingImagePath());
    }

    @Test
    public void editPreviewsTheChosenFilterAndStrengthAndShowsTheOriginalWhilePressed() {
        PhotoGLTView preview = preview();
        Filter chosen = chooseFirstFilter();
        assertNotEquals("Original", chosen.getNickname());
        assertEquals(chosen.getNickname(), ((TextView) activity.findViewById(R.id.filterNameE)).getText().toString());
        assertEquals(SaveView.State.READY, ((SaveView) activity.findViewById(R.id.saveIcon)).getState());

        // Pressed on the photo, the preview draws without the filter until released.
        Object renderer = getField(preview, "controller");
        View photoArea = activity.findViewById(R.id.photoViewContainer);
        float x = photoArea.getWidth() / 2f;
        // A quarter of the way down the photo area keeps the press well inside it, clear of the
        // menus.
        float y = photoArea.getTop() + photoArea.getHeight() / 4f;
        // The press starts at event time 0 and is held through 300 ms of looper time before
        // release at 400, so it is not taken as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(300);
        assertTrue((Boolean) getField(renderer, "filterBypass"));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse((Boolean) getField(renderer, "filterBypass"));

        // The sky button turns the chosen filter's sky off.
        ImageView sky = activity.findViewById(R.id.skyIcon);
        assertEquals(R.drawable.btn_cloud_on, shadowOf(sky.getDrawable()).getCreatedFromResId());
        sky.performClick();
        assertEquals(R.drawable.btn_cloud_off, shadowOf(sky.getDrawable()).getCreatedFromResId());
        assertFalse((Boolean) getField(FilterManager.getOriginal(), "skyMaskEnabled"));

        // A double tap zooms the preview in.
        activity.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(1000, 1040, MotionEvent.ACTION_UP, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(1150, 1150, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(1150, 1190, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(600);
        assertEquals(3f, ((ZoomLayoutWrapper) activity.findViewById(R.id.glsContainer)).getEngine().getZoom(), 0.01f);

        // A second tap on the chosen filter shows the strength slider.
        ((RecyclerView) activity.findViewById(R.id.filter_menu_recycler)).getChildAt(1).performClick();
        SeekBar slider = activity.findViewById(R.id.filter_menu_slider);
        drag(slider, slider.getWidth() * 0.5f, slider.getHeight() / 2f, slider.getPaddingLeft(), slider.getHeight() / 2f, 200);
        assertEquals(0f, FilterManager.getOriginal().getSelectedFilter().second.getMixLevel(), 0.01f);
    }

    @Test
    public void afterASaveThePagerStaysOnTheEditedPhotoAtItsNewIndex() {
        preview();
        chooseFirstFilter();
        SaveView save = activity.findViewById(R.id.saveIcon);
        save.performClick();
        // Save runs off the looper's immediate turn, so the test polls for SUCCESS; the filter
        // button then leaves edit mode and shows the pager.
        waitFor(() -> save.getState() == SaveView.State.SUCCESS);
        activity.findViewById(R.id.filterIcon).performClick();
        idleFor(100);

        // The new file is listed first, so the edited photo is now the 4th of 5.
        ViewPager pager = activity.findViewById(R.id.photoViewPager);
        // The new file is added at the front, so each old index moves up by one: the edited photo
        // goes from 2 to 3, and the count from 4 to 5.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(trip.get(2), ((PhotoHolder) pager.getAdapter().instantiateItem(pager, 3)).getContent());
        assertEquals("4 / 5", ((TextView) activity.findViewById(R.id.indexIndicator)).getText().toString());
    }

    @Test
    public void shareOfAnUnsavedEditSavesANewJpegToTheAppFolderFirstAndOffersItsContentUri() throws Exception {
        preview();
        chooseFirstFilter();
        // A share target is added so that the chooser has an app to offer.
        addShareTarget();
        activity.findViewById(R.id.shareIcon).performClick();
        Dialog saveFirst = ShadowDialog.getLatestDialog();
        assertTrue(saveFirst.isShowing());
        ((AlertDialog) saveFirst).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SaveView save = activity.findViewById(R.id.saveIcon);
        waitFor(() -> save.getState() == SaveView.State.SUCCESS);

        // The app's pictures folder must hold exactly one new file, and it must decode as a
        // bitmap.
        File[] saved = FileUtils.getAppPicturesDirectory().listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The file must also be listed in the media store under its path, as exactly one row.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream inside the chooser's wrapped intent is a content URI of the app's own
        // provider authority, not a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanvivio.soda.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading through the URI must give byte for byte the file on disk.
            assertArrayEquals(Files.readAllBytes(saved[0].toPath()), readAll(in));
        }
    }

    @Test
    public void backWithAnUnsavedEditAsksBeforeLeaving() {
        preview();
        chooseFirstFilter();
        // With an unsaved edit, back only shows the dialog; the screen keeps running until the
        // positive button is clicked.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    /**
     * Copies the stream in 8192-byte blocks until read returns -1 at its end; a 0 can't come back
     * here, since the buffer is never empty.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
