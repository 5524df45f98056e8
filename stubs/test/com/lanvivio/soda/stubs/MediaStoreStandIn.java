// Stand-in for Android's MediaStore provider (authority "media") as an app targeting SDK 28 finds it, file paths and all (Robolectric's own fake refuses _data): images and videos of external storage in an in-memory SQLite table, queried, inserted, updated and deleted with the callers' own selections, arguments and sort orders, telling observers of each change.
package com.lanvivio.soda.stubs;

import android.app.ApplicationPackageManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows fill in what the media scanner would from the file at _data: name, title, bucket, MIME
 * type, dates, size and EXIF orientation. A selection is placed last in the WHERE clause and in
 * parentheses, as the platform provider does, so selections that close the parenthesis to add a
 * GROUP BY work as they do there.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * The device's media package, which serves the authority: Robolectric creates the provider on
     * first use, so each test starts with an empty store and the app finds one from its start.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class MediaPackage extends ShadowApplicationPackageManager {

        @Implementation
        protected ProviderInfo resolveContentProvider(String name, int flags) {
            ProviderInfo info = super.resolveContentProvider(name, flags);
            if (info == null && MediaStore.AUTHORITY.equals(name)) {
                info = new ProviderInfo();
                info.authority = name;
                info.name = MediaStoreStandIn.class.getName();
                info.packageName = "com.android.providers.media";
                info.exported = true;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
            }
            return info;
        }
    }

    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO = 4;
    private static final int FILES = 5;
    private static final int FILE = 6;

    private static final String TABLE = "files";

    /**
     * The previous test's store, closed once the next test's is made.
     */
    private static SQLiteDatabase previous;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        matcher.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE);
        matcher.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
        matcher.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO);
        matcher.addURI(MediaStore.AUTHORITY, "external/file", FILES);
        matcher.addURI(MediaStore.AUTHORITY, "external/file/#", FILE);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, orientation INTEGER DEFAULT 0, _size INTEGER)");
        synchronized (MediaStoreStandIn.class) {
            if (previous != null) {
                previous.close();
            }
            previous = db;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + TABLE
                + (where.isEmpty() ? "" : " WHERE " + where)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == IMAGES) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEOS) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else if (match != FILES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            describePath(row, path);
            describeFile(row, new File(path));
        }
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            describePath(row, path);
        }
        int count = db.update(TABLE, row, where.isEmpty() ? null : where, args.toArray(new String[0]));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /**
     * Only rows are removed; the platform provider also deletes the media file at _data.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        int count = db.delete(TABLE, where.isEmpty() ? null : where, args.toArray(new String[0]));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    /**
     * Collection URIs give null in this stub, whereas the platform provider answers them with a
     * directory type such as vnd.android.cursor.dir/image.
     */
    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return isItem(matcher.match(uri)) && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The file is opened with no storage-permission check, unlike the platform provider, which
     * enforces one.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!isItem(matcher.match(uri)) || !cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No media file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * The rows the uri names, then the caller's selection; their arguments go to args in the same
     * order.
     */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        int match = matcher.match(uri);
        List<String> terms = new ArrayList<>();
        if (match == IMAGES || match == IMAGE) {
            terms.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        } else if (match == VIDEOS || match == VIDEO) {
            terms.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        } else if (match != FILES && match != FILE) {
            // Any URI other than external images, video and files throws here, while the platform
            // provider also serves audio, thumbnails and the internal volume.
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        if (isItem(match)) {
            terms.add(MediaStore.MediaColumns._ID + "=?");
            args.add(uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            terms.add("(" + selection + ")");
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        return TextUtils.join(" AND ", terms);
    }

    private static boolean isItem(int match) {
        return match == IMAGE || match == VIDEO || match == FILE;
    }

    /**
     * Columns that follow from the path alone, names where the caller gave none; the bucket id is
     * the lower-cased folder path's hash.
     */
    private static void describePath(ContentValues row, String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(row, MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        File folder = file.getParentFile();
        if (folder != null) {
            row.put(MediaStore.MediaColumns.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
    }

    /**
     * What the scanner reads off the file, where the caller gave no value.
     */
    private static void describeFile(ContentValues row, File file) {
        long now = System.currentTimeMillis() / 1000;
        long modified = file.exists() ? file.lastModified() / 1000 : now;
        putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, now);
        putIfAbsent(row, MediaStore.MediaColumns.DATE_MODIFIED, modified);
        putIfAbsent(row, MediaStore.Images.ImageColumns.DATE_TAKEN, modified * 1000);
        putIfAbsent(row, MediaStore.MediaColumns.SIZE, file.length());
        if (file.exists() && !row.containsKey(MediaStore.Images.ImageColumns.ORIENTATION)) {
            try {
                int orientation = new ExifInterface(file.getPath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                row.put(MediaStore.Images.ImageColumns.ORIENTATION,
                        orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            } catch (IOException e) {
                row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            }
        }
    }

    private static void putIfAbsent(ContentValues row, String column, Object value) {
        if (!row.containsKey(column) && value != null) {
            if (value instanceof Long) {
                row.put(column, (Long) value);
            } else {
                row.put(column, value.toString());
            }
        }
    }

    /**
     * Tells observers of the collection the uri is in.
     */
    private void changed(Uri uri) {
        String collection = uri.toString();
        if (isItem(matcher.match(uri))) {
            collection = collection.substring(0, collection.lastIndexOf('/'));
        }
        getContext().getContentResolver().notifyChange(Uri.parse(collection), null);
    }
}
