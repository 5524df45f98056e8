package com.lanvivio.camera_common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerStoreTest {

    @Test
    public void registersASavedPictureAndFindsItByPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Soda");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File picture = new File(folder, "Soda_1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        assertTrue(MediaManager.getInstance().cacheIfPresent(picture.getPath()));

        MediaContent content = MediaManager.getInstance().getContent(picture.getPath());
        assertEquals(MediaTypes.ContentTag.IMAGE, content.getTag());
        assertEquals(picture.getPath(), content.getPath());
        assertEquals(String.valueOf(folder.getPath().toLowerCase().hashCode()), content.getBucketId());
    }
}
