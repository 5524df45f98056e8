/*
 * Caches decoded bitmaps on disk as JPEG files in a DiskLruCache under the app cache folder, keyed
 * by the hash of the source path. One process-wide instance is created on first use; reads decode
 * synchronously through BitmapDecoder, while writes are queued on a thread pool. A write goes
 * through a DiskLruCache editor: the bitmap is encoded with JpegHelper into the editor's file,
 * then the edit is committed on success or aborted on failure.
 */
package com.lanvivio.soda.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvivio.camera_common.util.LogUtils;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.dorvira.turbojpegwrapper.JpegHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskBitmapCache {

    /**
     * Created lazily by getInstance; the Context passed on that first call is the one the cache
     * uses.
     */
    public static DiskBitmapCache instance;
    private static final String TAG = "com.lanvivio.soda.a.b.b";
    private Context context;
    private DiskLruCache diskCache;
    private ExecutorService executor;

    public static DiskBitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new DiskBitmapCache(context);
        }
        return instance;
    }

    private DiskBitmapCache(Context context) {
        this.context = context;
        // A cached pool, so each queued write can get its own thread when none are idle.
        executor = Executors.newCachedThreadPool();
        try {
            // Opened with app version 18, one value file per key (index 0, the only index used
            // below) and a 10 MiB size limit. If opening throws, diskCache stays null.
            diskCache = DiskLruCache.open(getCacheFolder(context), 18, 1, 1024 * 1024 * 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //if there is the bitmap in cache return it
    public Bitmap getBitmap(String path) {
        // Hashes the path to get the key, which must match the one putBitmap used to write the
        // entry.
        String key = toKey(path);
        Bitmap output = null;
        try {
            DiskLruCache.Value snapshot = diskCache.get(key);
            if (snapshot != null) {
                File file = snapshot.getFile(0);
                // The bounds pass supplies the size and JPEG mime type, so decodeFile can decode
                // the stored JPEG through JpegHelper.
                BitmapFactory.Options opts = BitmapDecoder.readFileBounds(file.getPath());
                opts.inJustDecodeBounds = false;
                output = BitmapDecoder.decodeFile(file.getPath(), opts);
            }
        } catch (IOException e) {
        }
        // Any IOException from the lookup or the decode leaves output null, so callers treat it as
        // a miss.
        return output;
    }

    //put a bitmap to the cache
    public void putBitmap(final Bitmap bitmap, final String path) {
        final String key = toKey(path);

        //make cache
        Runnable cachingRunnable = () -> {

            DiskLruCache.Editor editor = null;
            try {
                editor = diskCache.edit(key);
                //check if the editor is null, in that case there is already another caching process
                if (editor == null) {
                    return;
                }
                boolean writeSucceed = writeBitmapToFile(bitmap, editor);
                if (writeSucceed == true) {
                    // The journal is flushed before commit; on success the entry becomes readable
                    // by getBitmap.
                    diskCache.flush();
                    editor.commit();
                    LogUtils.logError(TAG, "putBitmap: making cache for " + path + " is succeed");
                } else {
                    // Aborting discards the partly written file, so no entry exists for the key
                    // until a later write succeeds.
                    editor.abort();
                    LogUtils.logInfo(TAG, "putBitmap: making cache for " + path + " is failed");
                }
            } catch (Exception e) {
                LogUtils.logWarning(TAG, "putBitmap: caching failed for " + path, e);
                // Any other exception also aborts the edit, so the key is not left locked by an
                // open editor; a failure of the abort itself is ignored.
                if(editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException abortFailure) {
                    }
                }
            }
        };
        // Runs asynchronously, so a getBitmap right after this call may still miss.
        executor.execute(cachingRunnable);
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) {
        OutputStream os = null;
        try {
            // The bitmap is encoded to JPEG in memory first; if that throws, the file is never
            // opened and false is returned.
            ByteBuffer jpegBuffer = JpegHelper.getJpegResult(bitmap, 90, true);
            File f = editor.getFile(0);
            os = new FileOutputStream(f);
            // Writes the bytes from index 0 of the buffer's backing array up to its limit.
            os.write(jpegBuffer.array(), 0, jpegBuffer.limit());
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "writeBitmapToFile: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closed in finally, so the file handle is released whether the write succeeded or
            // not; a failed close still returns the earlier result.
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.logDebug(TAG, "writeBitmapToFile: os closing failed");
                }
            }
        }
        return false;
    }

    //get the cache folder
    private File getCacheFolder(Context context) {
        // Entries live in a filter_cache subfolder of the app's cache directory.
        File cacheFolder = context.getCacheDir();
        return new File(cacheFolder, "filter_cache");
    }


    private String toKey(String path) {
        // The key is the hex form of String.hashCode, so two paths with equal hash codes share one
        // cache entry.
        return Integer.toHexString(path.hashCode());
    }
}
