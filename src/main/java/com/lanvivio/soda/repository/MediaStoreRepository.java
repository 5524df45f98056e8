/*
 * Builds and holds a list of image folders read from the device's MediaStore, used to tell whether
 * a folder path is known and non-empty. scanFolders, called from initialize or lazily from
 * findFolder, replaces the list under the lock. It adds a TOTAL entry for all images first, whose
 * cover is the most recently modified image, then one NORMAL entry per bucket from a grouped
 * query, sorted by name ignoring case. findFolder returns an EMPTY placeholder for unknown paths,
 * and isNonEmptyFolder turns that into a boolean. The listener callbacks do nothing, so after the
 * first scan only another initialize call rebuilds the list.
 */
package com.lanvivio.soda.repository;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.ActivityTracker;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;
import com.lanvivio.soda.model.PictureFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class MediaStoreRepository implements ActivityTracker.Listener{

    private static final String TAG = "a";

    private static MediaStoreRepository instance;
    /**
     * Monitor for reads and rebuilds of folders; scanFolders takes it again when called from
     * findFolder, which Java's reentrant monitors allow.
     */
    private final Object[] lock = new Object[]{};
    private List<PictureFolder> folders;

    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] imageProjection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION
    };
    /**
     * BUCKET_ID and BUCKET_DISPLAY_NAME are the first two columns, which the GROUP BY 1,(2 in
     * queryFolders refers to by position; COUNT(*) is read back by that same name.
     */
    private static final String[] folderProjection = new String[] {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            "COUNT(*)"
    };

    public static MediaStoreRepository getInstance() {
        if (instance == null) {
            instance = new MediaStoreRepository();
        }
        return instance;
    }

    private MediaStoreRepository() {
    }

    /**
     * clazz is only logged; the scan runs on the calling thread and blocks it for two MediaStore
     * queries.
     */
    public void initialize(Context context, Class clazz) {
        LogUtils.logError(TAG, "initialize: " + clazz);
        scanFolders(context);
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {

    }

    /**
     * True for any path that exactly matches a scanned folder's path, including the TOTAL entry's
     * "PictureRepository.newest".
     */
    public boolean isNonEmptyFolder(String folderPath) {
        return !isEmptyFolder(folderPath);
    }

    private Cursor queryImages(Context context, String sortOrder) {
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                null,
                null,
                sortOrder);
    }


    private void scanFolders(Context context) {
        synchronized (lock) {
            long beginTime = System.currentTimeMillis();

            folders = new ArrayList<>();
            // The TOTAL entry always sits at index 0, ahead of the sorted bucket folders.
            folders.add(buildNewestFolder(context));

            LogUtils.logError(TAG, "SCAN TIME : TOTAL FOLDER END AT " + (System.currentTimeMillis() - beginTime) + "ms");
            folders.addAll(queryFolders(context));
            LogUtils.logError(TAG, "SCAN TIME : LOCAL FOLDER END AT " + (System.currentTimeMillis() - beginTime) + "ms");

            float totalProcessingTime = (System.currentTimeMillis() - beginTime) / 1000.0f;

            LogUtils.logError(TAG, "SCAN TIME : TOTALLY CONSUMED TIME " + totalProcessingTime + "s");
        }
    }


    private PictureFolder buildNewestFolder(Context context) {
        // Sorted newest first, so the first row gives the cover path and getCount() the total
        // number of images; with no rows the count stays 0 and the path null.
        Cursor cursor = queryImages(context, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        String path = null;
        int count = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(idx);
            }
            cursor.close();
        }

        String folderName = App.getResourceString(R.string.all_picture);
        return PictureFolder.builder()
                .setFolderName(folderName)
                .setFolderPath("PictureRepository.newest")
                .setPictureNumber(count)
                .setFirstImagePath(path)
                .setTag(PictureFolder.FolderType.TOTAL).build();
    }


    private List<PictureFolder> queryFolders(Context context) {
        List<PictureFolder> folders = new ArrayList<>();
        String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

        int idx;
        long beginTime = System.currentTimeMillis();

        LogUtils.logError(TAG, "SCAN TIME : Query Start");
        // The selection closes the WHERE clause early to group rows by bucket
        Cursor cursor = context.getContentResolver().query(
                imagesUri,
                folderProjection,
                "1) GROUP BY 1,(2",
                null,
                orderBy);

        LogUtils.logError(TAG, "SCAN TIME : Query End at : " + (System.currentTimeMillis() - beginTime) + "ms");

        if (cursor != null && cursor.moveToFirst()) {

            do {
                idx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                String folderId = cursor.getString(idx);

                idx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String folderName = cursor.getString(idx);

                idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String itemPath = cursor.getString(idx);
                // The folder path is the parent directory of the one image row the group returns
                // for this bucket, and that image also becomes the folder's cover.
                String folderPath = new File(itemPath).getParent();

                idx = cursor.getColumnIndex("COUNT(*)");
                // COUNT(*) is the number of images in the bucket; text that does not parse leaves
                // the count at 0.
                String countTxt = cursor.getString(idx);
                int itemCount = 0;
                try {
                    itemCount = Integer.parseInt(countTxt);
                } catch (NumberFormatException e) {
                }

                folders.add(PictureFolder.builder()
                        .setBucketId(folderId)
                        .setFolderName(folderName)
                        .setFolderPath(folderPath)
                        .setPictureNumber(itemCount)
                        .setFirstImagePath(itemPath)
                        .setTag(PictureFolder.FolderType.NORMAL).build()
                );
            } while (cursor.moveToNext());
            LogUtils.logError(TAG, "SCAN TIME : Folder End at : " + (System.currentTimeMillis() - beginTime) + "ms");
            LogUtils.logError(TAG, "SCAN TIME : Folder Number End at : " + (System.currentTimeMillis() - beginTime) + "ms");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Comparing lower-cased names puts "camera" before "Download", where the query's own
        // ordering by display name may not.
        Collections.sort(folders, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((PictureFolder)o1, (PictureFolder)o2);
            }

            public int compareByName(PictureFolder f1, PictureFolder f2) {
                return f1.getFolderName().toLowerCase().compareTo(f2.getFolderName().toLowerCase());
            }
        });
        return folders;
    }

    private PictureFolder findFolder(String folderPath) {
        synchronized (lock) {
            // Scans lazily with the application context when initialize has not run; the path
            // match below is exact and case-sensitive.
            if (folders == null) {
                scanFolders(App.getAppContext());
            }

            for (PictureFolder folder : folders) {
                if (folder.getFolderPath().equals(folderPath)) {
                    return folder;
                }
            }

            // An unknown path returns an EMPTY placeholder instead of null, which is what
            // isEmptyFolder relies on.
            return emptyFolder();
        }
    }


    /**
     * A new placeholder is built on each miss; its EMPTY tag is the only thing isEmptyFolder
     * checks.
     */
    private PictureFolder emptyFolder() {
        return PictureFolder.builder()
                .setFolderName("PictureRepository.empty")
                .setFolderPath("PictureRepository.empty")
                .setPictureNumber(0)
                .setFirstImagePath("PictureRepository.empty")
                .setPictureList(null)
                .setTag(PictureFolder.FolderType.EMPTY).build();
    }


    private boolean isEmptyFolder(String folderPath) {
        return findFolder(folderPath).getTag() == PictureFolder.FolderType.EMPTY;
    }

}
