/*
 * Exercises the gallery screen under Robolectric with native graphics. Pictures are written as
 * JPEG files under the public Pictures directory and indexed in the media store; the activity is
 * then opened with FrontActivity as its caller and permission answers are given through Hosts. The
 * tests check the all-pictures grid and the folder list, the intent a thumbnail tap sends, the
 * empty state, permanent refusal leading to the app settings screen, and refusal closing the
 * screen. open() sets the gallery field that every view helper reads, so it must run before them.
 * tearDown restores the default locale that one test changes.
 */
package com.lanvivio.soda.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.stubs.Hosts;
import com.lanvivio.soda.ui.front.FrontActivity;
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The locale in force when the test starts, put back in tearDown after a test switches to
     * Korean.
     */
    private final Locale locale = Locale.getDefault();
    private GalleryActivity gallery;

    @Before
    public void setUp() {
        Hosts.install();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Writes a 120×90 single-colour JPEG into Pictures/folder, then inserts a media-store row with
     * its path and DATE_TAKEN so the gallery's query finds it; returns the path. The taken time
     * sets the order: in the tap test, 2000 is newer than 1000, so the Trip picture comes first.
     */
    private String addImage(String folder, String name, long taken, int color) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private ActivityController<GalleryActivity> open() {
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(GalleryActivity.ExtraKey.CALLER_CLASS.name(), FrontActivity.class);
        // setup() runs create, start and resume; gallery is kept so the view helpers can reach its
        // views.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        gallery = controller.get();
        return controller;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms sleep and a main-looper drain, about 10 s, so background
        // loading can post its results; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T view(int id) {
        return gallery.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView grid() {
        return view(R.id.gallery_thumbnail_recycler);
    }

    private RecyclerView folders() {
        return view(R.id.gallery_folder_recycler);
    }

    /**
     * How many rows the list's adapter has told its view of, kept up from now on.
     */
    private int[] rowsTold(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Starts from the current count. onChanged resets it to the adapter's count, and inserts
        // and removals add or subtract their size: from 0, one insert of 3 gives 3. Moves and item
        // changes leave it unchanged, so this counts only what the view was told.
        int[] told = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int items) {
                told[0] += items;
            }

            @Override
            public void onItemRangeRemoved(int start, int items) {
                told[0] -= items;
            }
        });
        return told;
    }

    /**
     * Counts as shown only when the list is visible and fully slid in; during the slide its
     * translation is not yet 0.
     */
    private boolean folderShown() {
        return view(R.id.gallery_folder_container).getVisibility() == View.VISIBLE
                && view(R.id.gallery_folder_container).getTranslationY() == 0f;
    }

    private void click(View view) {
        view.performClick();
        // Runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        // Advances the main looper one second of virtual time so animations and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean logged(String event) {
        // Matches the event name against every message logged under the analytics tag.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains(event));
    }

    @Test
    public void grantShowsTheAllPicturesGridAndTheFolderListSwitchesFolders() throws Exception {
        // Three pictures: two in the app folder taken at 3000 and 1000, one in Album taken at
        // 2000.
        addImage(App.getAppFolder(), "a.jpg", 3000L, Color.RED);
        addImage(App.getAppFolder(), "b.jpg", 1000L, Color.GREEN);
        addImage("Album", "c.jpg", 2000L, Color.BLUE);
        open();
        // The lists tell their views of each row they gain.
        int[] thumbnails = rowsTold(grid()), rows = rowsTold(folders());
        // Grants storage; the grid only fills after this answer.
        Hosts.answerPermissions(gallery, true, true);

        waitFor(() -> grid().getAdapter().getItemCount() == 3);
        assertEquals(3, thumbnails[0]);
        assertEquals(app.getString(R.string.all_picture), text(R.id.gallery_top_folder_name));
        // The header counts all three pictures in the all-pictures folder.
        assertEquals("3", text(R.id.gallery_top_nums));
        assertEquals(View.GONE, view(R.id.gallery_thumbnail_no_picture).getVisibility());

        // Thumbnails load through Glide; the grid is saved as a picture.
        waitFor(() -> grid().getChildCount() == 3 && ((ImageView) grid().getChildAt(2)
                .findViewById(R.id.gallery_thumbnail_image)).getDrawable() != null);
        settle();
        View root = gallery.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The screenshot goes two directories above the one holding robolectric.properties on the
        // classpath.
        File png = new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI())
                .getParentFile().getParentFile(), "gallery-grid.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The folder list: all pictures first, the app's own folder next, then the others by name.
        click(view(R.id.gallery_top_item_container));
        settle();
        assertTrue(folderShown());
        // Three rows: all pictures, the app folder and Album; rows[0] confirms the view was told
        // of all three.
        assertEquals(3, folders().getAdapter().getItemCount());
        assertEquals(3, rows[0]);
        assertEquals(App.getAppFolder(), ((TextView) folders().getChildAt(1)
                .findViewById(R.id.gallery_folder_name)).getText().toString());

        // The third row is Album; tapping it switches the grid to that folder's single picture and
        // closes the list.
        click(folders().getChildAt(2).findViewById(R.id.gallery_holder_container));
        waitFor(() -> grid().getAdapter().getItemCount() == 1);
        settle();
        assertFalse(folderShown());
        assertEquals("Album", text(R.id.gallery_top_folder_name));
        assertEquals("1", text(R.id.gallery_top_nums));

        // Back closes an open list first, then the close button leaves.
        click(view(R.id.gallery_top_item_container));
        settle();
        // With the list open, back closes the list and leaves the activity running.
        gallery.onBackPressed();
        settle();
        assertFalse(folderShown());
        assertFalse(gallery.isFinishing());
        click(view(R.id.gallery_top_close));
        assertTrue(gallery.isFinishing());
        // Leaving through the close button logs the exit event.
        assertTrue(logged("GA03_Gallery_Exit"));
    }

    @Test
    public void thumbnailTapOpensThePhotoScreenWithItsExtras() throws Exception {
        addImage(App.getAppFolder(), "a.jpg", 1000L, Color.RED);
        String newest = addImage("Trip", "c.jpg", 2000L, Color.BLUE);
        open();
        Hosts.answerPermissions(gallery, true, true);
        // Two pictures: the app folder's at 1000 and Trip's at 2000, so child 0 is the Trip
        // picture.
        waitFor(() -> grid().getChildCount() == 2);

        click(grid().getChildAt(0));
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PhotoMainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The photo screen is started for result with request code 1003; position 0 and the path
        // both point to the newest picture.
        assertEquals(1003, started.requestCode);
        assertEquals(0, started.intent.getIntExtra(PhotoMainActivity.Arg.POSITION.name(), -1));
        assertEquals(newest, started.intent.getStringExtra(PhotoMainActivity.Arg.IMAGE_PATH.name()));
        assertEquals(newest, ((MediaContent) started.intent
                .getParcelableExtra(PhotoMainActivity.Arg.CONTENT.name())).getPath());
        // The all-pictures folder is passed on by its fixed bucket id string.
        assertEquals("self.bucket.total", started.intent.getStringExtra(PhotoMainActivity.Arg.FOLDER_BUCKET_ID.name()));
        // The caller class the gallery received is passed on to the photo screen.
        assertEquals(FrontActivity.class, started.intent.getSerializableExtra(PhotoMainActivity.Arg.CALLER_CLASS.name()));
        assertTrue(logged("GA01_Open_Picture"));
    }

    @Test
    public void emptyStoreShowsNoPictureAndKeepsTheFolderListShut() throws Exception {
        // No pictures are added, so the store query returns nothing.
        open();
        Hosts.answerPermissions(gallery, true, true);
        waitFor(() -> view(R.id.gallery_thumbnail_no_picture).getVisibility() == View.VISIBLE);
        // With nothing to list, the arrow is hidden and tapping the header does not open the
        // folder list.
        assertEquals(View.GONE, view(R.id.gallery_top_arrow).getVisibility());
        assertEquals("0", text(R.id.gallery_top_nums));
        click(view(R.id.gallery_top_item_container));
        settle();
        assertFalse(folderShown());
    }

    @Test
    public void refusedForGoodOffersAppSettingsAndAsksAgainOnReturn() throws Exception {
        // Switches the default locale to Korean; tearDown restores it.
        Locale.setDefault(Locale.KOREAN);
        addImage("Trip", "c.jpg", 2000L, Color.BLUE);
        ActivityController<GalleryActivity> controller = open();
        // Before any answer, the rationale panel shows the storage explanation.
        assertEquals(View.VISIBLE, view(R.id.gallery_permission_rational_container).getVisibility());
        assertEquals(app.getString(R.string.permission_rational_storage), text(R.id.permission_rational_desc));

        // Refused with "ask again" off: a dialog offers the app settings, and its positive button
        // starts the details-settings action.
        Hosts.answerPermissions(gallery, false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult settings = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Storage is allowed in the settings screen; back from it the gallery loads.
        controller.pause().stop();
        // Permission is granted while the gallery is stopped, as if the user changed it in the
        // settings screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.restart();
        // The result is delivered between restart and resume, as on return from settings; it is
        // RESULT_CANCELED, and the gallery still loads.
        shadowOf(gallery).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        waitFor(() -> grid().getAdapter().getItemCount() == 1);
        // Once loaded, the rationale panel is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.gallery_permission_rational_container).getVisibility());
    }

    @Test
    public void refusalEndsTheGallery() throws Exception {
        // Refused with the question still allowed: the gallery closes.
        open();
        // Refused with "ask again" still allowed: no dialog appears and the gallery closes at
        // once.
        Hosts.answerPermissions(gallery, false, true);
        assertTrue(gallery.isFinishing());

        // Refused for good and the dialog declined: the gallery closes too.
        open();
        Hosts.answerPermissions(gallery, false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the dialog's offer of the app settings closes the gallery.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(gallery.isFinishing());
    }
}
