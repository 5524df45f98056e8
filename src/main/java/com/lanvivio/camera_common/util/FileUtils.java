/*
 * Turns a content or file Uri into a readable filesystem path, copying the data into an app cache
 * folder when no direct path can be used. getPathFromUri asks the content resolver for the DATA
 * and display-name columns, and without a usable path it streams the Uri into a new cache file.
 * Cache files sit in util_cache under the external cache directory. Each is named from the current
 * millisecond time, zero-padded to 19 digits, followed by _stu and the source extension.
 * listCacheFiles picks up only names of that form and sorts them by name, oldest first, which is
 * the order trimCache deletes in.
 */
package com.lanvivio.camera_common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanvivio.camera_common.CameraGlobals;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    private static final String TAG = "n";

    /**
     * Millisecond precision, so two images made within the same second still get different names.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    /**
     * Matches names made by createCacheFileName: 19 digits, "_stu", then the extension, if any.
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("[0-9]{19}_stu(\\..*)?");

    /**
     * A null Uri, or any scheme other than content and file, gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // queryColumns leaves an entry null for any column the provider lacks or fails to
            // return, so both values here can be null.
            String[] columns = queryColumns(context, uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null);
            path = columns[0];
            String fileName = columns[1];

            // For the authorities matched by isGalleryUri the DATA path is ignored and the content
            // is always copied into the cache.
            if (isGalleryUri(uri)) {
                path = null;
            }

            if (path != null) {
                return path;
            }

            // The display name only supplies the extension of the cache file; null here means the
            // copy failed.
            return copyUriToCache(context, uri, fileName);
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();

            // Ordinary file paths are returned as they are. Paths matching isPrivateStorageFile
            // are copied into the cache instead, and the original path is kept if the copy fails.
            if (!isPrivateStorageFile(uri)) {
                return path;
            }

            String fileName = path;
            path = copyUriToCache(context, uri, fileName);
            if (path == null) {
                path = fileName;
            }
        }

        return path;
    }

    /**
     * Reads the first row only and swallows every query or column error, so the result has one
     * slot per requested column, null where nothing was read.
     */
    private static String[] queryColumns(Context context, Uri uri, String[] columns, String selection,
                                         String[] selectionArgs) {
        String[] columnValues = new String[columns.length];
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < columnValues.length; i++) {
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(columns[i]);
                        columnValues[i] = cursor.getString(columnIndex);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
        }
        // Closed after the try so the cursor is released whether or not the query threw.
        if (cursor != null) {
            cursor.close();
        }
        return columnValues;
    }

    /**
     * Trims the cache to 10 MiB before writing, then copies in 2 KiB chunks. On an IOException or
     * NullPointerException, such as a null stream from openInputStream or a null file from
     * createCacheFile, the partial file is deleted and null is returned.
     */
    private static String copyUriToCache(Context context, Uri uri, String fileName) {
        String outPath = null;
        InputStream is = null;
        BufferedOutputStream os = null;

        try {
            trimCache(context, 10 * 1024 * 1024L);

            is = context.getContentResolver().openInputStream(uri);

            outPath = createCacheFile(context, fileName).getPath();
            os = new BufferedOutputStream(new FileOutputStream(outPath));
            byte[] buffer = new byte[2048];
            int read;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();

            if (outPath != null) {
                File file = new File(outPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            outPath = null;
        }

        closeQuietly(is);
        // Closing the BufferedOutputStream flushes its buffered bytes into the file, which must
        // happen before the returned path is read.
        closeQuietly(os);

        return outPath;
    }

    /**
     * Sums the sizes of the cache files, then deletes from the front of the name-sorted list,
     * oldest first, until the total is within sizeLimit. Example: files of 6, 5 and 4 MB total 15
     * MB, so with a 10 MB limit only the 6 MB file is deleted. A file that fails to delete leaves
     * the list without lowering the total.
     */
    public static void trimCache(Context context, long sizeLimit) {
        List<File> cacheFiles = listCacheFiles(context);

        long totalSize = 0;
        for (File cacheFile : cacheFiles) {
            if (cacheFile.exists()) {
                totalSize += cacheFile.length();
            }
        }

        while (totalSize > sizeLimit && cacheFiles.size() != 0) {
            File doomed = cacheFiles.remove(0);
            long size = doomed.length();
            if (doomed.delete()) {
                totalSize -= size;
            }
        }
    }

    /**
     * Compares the bare file name, not a path, and only among names that fit FILE_NAME_PATTERN.
     */
    public static void deleteCacheFile(Context context, String fileInfo) {
        List<File> cacheFiles = listCacheFiles(context);
        for (File cacheFile : cacheFiles) {
            if (cacheFile.exists() && cacheFile.getName().equals(fileInfo)) {
                cacheFile.delete();
            }
        }
    }

    public static boolean hasCacheFile(Context context, String fileInfo) {
        List<File> cacheFiles = listCacheFiles(context);
        for (File cacheFile : cacheFiles) {
            if (cacheFile.exists() && cacheFile.getName().equals(fileInfo)) {
                return true;
            }
        }
        return false;
    }

    public static File getAppPicturesDirectory() {
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(baseDir, CameraGlobals.getTempPath());
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File createImageFile() {
        // The cache path serves as the name prefix, with a literal ERROR when it is null; the file
        // is prefix, underscore, timestamp and .jpg inside the pictures folder.
        String storageDir = CameraGlobals.getCachePath() == null ? "ERROR" : CameraGlobals.getCachePath();
        String imageFileName = storageDir + "_" + DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        return new File(getAppPicturesDirectory(), imageFileName + ".jpg");
    }

    /**
     * Returns null when the cache directory can't be made, and removes any existing file of the
     * same name.
     */
    private static File createCacheFile(Context context, String fileName) {
        File parent = getCacheDirectory(context);
        if (parent == null) {
            return null;
        }

        String localFileName = createCacheFileName(fileName);
        File file = new File(parent, localFileName);

        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    private static File getCacheDirectory(Context context) {
        File parent;
        try {
            // The folder is created on demand; a RuntimeException here gives null, which every
            // caller treats as having no cache.
            parent = new File(context.getExternalCacheDir(), "util_cache");
            if (!parent.exists()) {
                parent.mkdirs();
            }
        } catch (RuntimeException e) {
            parent = null;
        }

        return parent;
    }

    private static List<File> listCacheFiles(Context context) {
        List<File> cacheFiles = new ArrayList<>();

        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return cacheFiles;
        }

        File[] fileList = cacheDir.listFiles();
        if (fileList == null) {
            return cacheFiles;
        }

        for (File file : fileList) {
            Matcher matcher = FILE_NAME_PATTERN.matcher(file.getName());
            if (matcher.matches()) {
                cacheFiles.add(file);
            }
        }

        // Names begin with a fixed-width 19-digit millisecond count, so string order matches
        // creation order.
        Collections.sort(cacheFiles, (lhs, rhs) -> lhs.getName().compareTo(rhs.getName()));

        return cacheFiles;
    }

    @SuppressLint("DefaultLocale")
    private static String createCacheFileName(String fileName) {
        String extension = getFileExtension(fileName);
        String dotExt = extension != null && !extension.equals("") ? "." + extension : "";
        // Example: time 1700000000000 and name photo.JPG give 0000001700000000000_stu.JPG, and a
        // name without an extension gets no dot.
        return String.format("%019d_stu%s", System.currentTimeMillis(), dotExt);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A null name gives null, and a name without a usable dot gives the empty string.
     */
    private static String getFileExtension(String fileName) {
        if (fileName == null) return null;

        int index = lastExtensionSeparatorIndex(fileName);
        return index == -1 ? "" : fileName.substring(index + 1);
    }

    private static int lastExtensionSeparatorIndex(String fileName) {
        if (fileName == null) return -1;

        int extensionPos = fileName.lastIndexOf('.');
        // A dot that comes before the last path separator belongs to a folder name, so /a.b/file
        // has no extension.
        int lastSepPos = fileName.lastIndexOf(File.separator);
        return lastSepPos > extensionPos ? -1 : extensionPos;
    }

    private static boolean isGalleryUri(Uri uri) {
        return "0@com.sec.android.gallery3d.provider".equals(uri.getAuthority()) ||
                "com.sec.android.gallery3d.provider".equals(uri.getAuthority());
    }

    private static boolean isPrivateStorageFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }

        // Matches paths ending in a 3- or 4-character extension, either under external storage
        // Android/data/ or under /data/data, /data/user or /data/user/0, in a folder starting with
        // com. or org.
        return Pattern.compile("" + Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/(com|org)\\..*/.*\\.\\w{3,4}").matcher(uri.getPath()).matches() ||
                Pattern.compile("/data/(data|user)(/0)?/(com|org)\\..*/.*\\.\\w{3,4}").matcher(uri.getPath()).matches();
    }
}
