package com.lanvivio.soda.ui.photo;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import com.lanvivio.camera_common.media.MediaContent;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.dialog.PhotoActivityExtra;
import com.lanvivio.soda.dialog.RequestCodes;
import com.lanvivio.soda.ui.filter.preview.PhotoGLTView;
import com.lanvivio.soda.ui.gallery.GalleryActivity;
import com.lanvivio.soda.ui.photo.main.PhotoMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import java.util.List;
import static com.lanvivio.soda.ui.photo.PhotoTestKit.*;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
public class ShotTmpTest {
  static void shot(android.app.Activity a, String name) throws Exception {
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream out = new FileOutputStream("/tmp/photo-scratch/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
  }
  @Test public void shot() throws Exception {
    App app = (App) RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    List<MediaContent> trip = addPhotos("Trip", 3);
    MediaContent tapped = trip.get(1);
    Intent intent = RequestCodes.PhotoMainDestination.INSTANCE.createIntentWithExtra(app,
        new PhotoActivityExtra(1, tapped.getBucketId(), tapped.getPath(), tapped, GalleryActivity.class));
    PhotoMainActivity activity = Robolectric.buildActivity(PhotoMainActivity.class, intent).setup().get();
    idleFor(300);
    shot(activity, "start");
    activity.findViewById(R.id.coachMarkWall).performClick();
    android.view.ViewGroup gls = activity.findViewById(R.id.glsContainer);
    PhotoGLTView preview = waitFor(() -> (PhotoGLTView) gls.getChildAt(0));
    idleFor(50); showSurface(preview);
    waitFor(() -> activity.findViewById(R.id.photoViewPager).getVisibility() == View.INVISIBLE);
    ((RecyclerView) activity.findViewById(R.id.filter_menu_recycler)).getChildAt(1).performClick();
    idleFor(1000);
    shot(activity, "edit");
    activity.findViewById(R.id.filterIcon).performClick();
    idleFor(1000);
    shot(activity, "dialog_or_view");
  }
}
