/*
 * Singleton that reads image and video rows from the Android MediaStore, groups them into a total
 * folder plus one folder per bucket, and keeps them in a FolderStore. initialize builds a worker
 * HandlerThread, a main-thread Handler, the change watcher and a one-thread executor, then runs a
 * first folder scan synchronously. Every scan starts a Crawler on the executor that loads the
 * contents of dirty folders into the store through its crawl buffer. Change callbacks rescan on
 * the worker thread and then notify registered BucketChangeListeners on the main thread. Every
 * query first checks the read-storage permission and yields null without it.
 */
package com.lanvivio.camera_common.media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import com.lanvivio.camera_common.listener.BucketChangeListener;
import com.lanvivio.camera_common.media.rx.RxUtils;
import com.lanvivio.camera_common.media.util.CursorQuery;
import com.lanvivio.camera_common.media.util.NamedThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaManager implements MediaChangeWatcher.ChangeListener {
    private static final String TAG = "j";

    /**
     * initLock guards creation and getInstance; listenerLock guards the listener set during add,
     * remove and notification, so those calls wait while listeners are being notified.
     */
    private static final Object initLock = new Object();
    private static final Object listenerLock = new Object();

    /* for singleton - START */
    private static MediaManager instance;
    /**
     * Set only at the end of initialize, so getInstance keeps throwing until the first scan has
     * finished.
     */
    private boolean initialized;
    /* for singleton - END */

    private Context context;
    /**
     * A HashSet, so registering the same listener twice keeps one entry.
     */
    private Set<BucketChangeListener> listeners;
    private SparseArray<Object> tags;
    private HandlerThread handlerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    private MediaChangeWatcher contentObserver;
    private ExecutorService executor;
    private Crawler crawler;


    private FolderStore folderStore;

    private Disposable crawlDisposable;

    /**
     * Static method to initialize MediaManager.
     *
     * @param context context used for media queries
     */
    public static void initialize(Context context, MediaConfig.ConfigBuilder config) {
        // A call after a successful initialize returns here, so a later config is never applied.
        if (isInitialized()) return;
        // Applied before the first scan because startCrawl reads MediaConfig.enabled during that
        // scan.
        MediaConfig.apply(config);
        synchronized (initLock) {
            instance = new MediaManager();
            instance.context = context;
            instance.listeners = new HashSet<>();
            instance.tags = new SparseArray<>();

            instance.handlerThread = new HandlerThread("media-thread", 5);
            instance.handlerThread.start();
            // Rescans posted by refreshFolders and refreshFolderContents run on this thread's
            // looper, one at a time.
            instance.workerHandler = new Handler(instance.handlerThread.getLooper());
            instance.mainHandler = new Handler(Looper.getMainLooper());

            // This manager is passed as the watcher's ChangeListener, which makes onChanged the
            // entry point for media changes.
            instance.contentObserver = new MediaChangeWatcher(instance.context,
                    null, instance.workerHandler, instance);

            // One thread means crawls run strictly in submission order; a new Crawler waits until
            // the previous run returns.
            instance.executor = Executors.newFixedThreadPool(1, new NamedThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));

            // The first folder scan runs synchronously on the calling thread while initLock is
            // held. It also starts a crawl, so the store is assigned before the scan.
            instance.folderStore = new FolderStore(null);
            instance.folderStore.swapFolders(instance.scanFolders());

            instance.initialized = true;
        }
    }


    /**
     * While the last permission check failed, every call rescans under initLock, so folders appear
     * once the permission is granted without reinitializing.
     */
    public static MediaManager getInstance() {
        synchronized (initLock) {
            if (!isInitialized())
                throw new IllegalStateException(
                        "Not initialized. init with static initialize(Context)");
            if (noPermission) {
                instance.folderStore.swapFolders(instance.scanFolders());
            }
            return instance;
        }
    }

    private static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Static flag overwritten by each hasStoragePermission call, so it reflects only the most
     * recent query's check.
     */
    private static boolean noPermission;

    private static boolean hasStoragePermission(Context context) {
        boolean has = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        noPermission = !has;
        return has;
    }

    private MediaManager() {
    }

    public List<MediaFolder> getFolders() {
        return folderStore.snapshotFolders();
    }

    public MediaFolder getFolder(String bucketId) {
        return folderStore.matchFolder(folderStore.findFolder(bucketId), bucketId);
    }

    public boolean hasContent(String bucketId) {
        // True only for a non-null tag other than EMPTY and ERROR, e.g. a NORMAL or TOTAL folder.
        MediaTypes.FolderTag tag = folderStore.findFolder(bucketId).getTag();
        return tag != null && tag != MediaTypes.FolderTag.EMPTY && tag != MediaTypes.FolderTag.ERROR;
    }

    public Flowable<MediaContent> loadContents(String bucketId) {
        MediaFolder folder = folderStore.findFolder(bucketId);
        Log.d(TAG, "getContents: loadContent ... " + folder.getFolderName() + " / " + folder.getContents().size());
        return loadContents(folder);
    }

    /**
     * The list is returned as soon as subscribe returns, so it is complete only when the Flowable
     * emits on this thread, as fromIterable does for a clean folder; errors are just logged and
     * can leave a partial list.
     */
    public List<MediaContent> getContentsAsList(String bucketId) {
        MediaFolder folder = folderStore.findFolder(bucketId);
        final ArrayList<MediaContent> result = new ArrayList<>();
        loadContents(folder).subscribe(ContentCollector.of(result), t -> {
            Log.d(TAG, "getContentsAsList: " + t);
        }, () -> {
            Log.d(TAG, "getContentsAsList: ");
        });
        return result;
    }

    /**
     * Looks up one row by its exact _data path. With no row or no cursor (no permission) the
     * result is ERROR, but if the file still exists on disk it becomes a supportable GHOST
     * carrying the path and its parent, e.g. a file written but not yet indexed.
     */
    public MediaContent getContent(String path) {
        Cursor cursor = queryByPath(path);
        MediaContent content;
        if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            content = MediaContent.createForTag(MediaTypes.ContentTag.ERROR);
        } else {
            content = readContent(cursor);
        }

        // Closed before the fallback check, because only the built content is needed from here on.
        if (cursor != null) cursor.close();

        if (content.getTag() == MediaTypes.ContentTag.ERROR) {
            File file = new File(path);
            if (file.exists()) {
                content = MediaContent.createForTag(MediaTypes.ContentTag.GHOST)
                        .setParentPath(file.getParent())
                        .setPath(path)
                        .setSupportable(true);
            }
        }

        return content;
    }

    /**
     * A dirty folder is read from a fresh cursor: beginPending runs on subscribe before any row,
     * each row goes to the pending set, and flushPending runs only on completion, so an errored
     * load never flushes. A clean folder just replays what the store holds.
     */
    private Flowable<MediaContent> loadContents(MediaFolder folder) {
        if (folder.isDirty()) { //load remains
            return CursorQuery.fromCursor(queryContents(folder.getBucketId()))
                    .map(cursor -> {
                        MediaContent item = readContent(cursor);
                        folderStore.addToPending(folder, item);
                        return item.copy(); //protect from upper mod
                    })
                    .doOnSubscribe(subscription -> folderStore.beginPending(folder))
                    .doOnComplete(() -> folderStore.flushPending(folder));
        } else {
            return Flowable.fromIterable(folderStore.getContents(folder));
        }
    }

    /**
     * Same cursor pattern as loadContents but through the crawl buffer, emitting the stored items
     * themselves; clean folders emit nothing because the crawler only needs to fill the store.
     */
    private Flowable<MediaContent> loadCachedContents(MediaFolder folder) {
        if (folder.isDirty()) {
            return CursorQuery.fromCursor(queryContents(folder.getBucketId()))
                    .map(cursor -> {
                        MediaContent item = readContent(cursor);
                        folderStore.addToCrawlBuffer(folder, item);
                        return item;
                    })
                    .doOnSubscribe(subscription -> folderStore.beginCrawlBuffer(folder))
                    .doOnComplete(() -> folderStore.flushCrawlBuffer(folder));
        } else {
            return Flowable.empty();
        }
    }

    /**
     * Reads the cursor's current row by column name; a MEDIA_TYPE other than image or video keeps
     * the ERROR tag but still fills every field. The parent path comes from _data, e.g.
     * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
     */
    private MediaContent readContent(Cursor cursor) {
        String mediaId;
        String bucketId;
        String path;
        String parentPath;
        long modifiedDate;
        int orientation;
        int mediaType;
        MediaTypes.ContentTag tag = MediaTypes.ContentTag.ERROR;
        mediaId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        bucketId = cursor.getString(
                cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
        path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        parentPath = new File(path).getParent();
        modifiedDate = cursor.getLong(
                cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
        orientation = cursor.getInt(
                cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));
        mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                tag = MediaTypes.ContentTag.IMAGE;
                break;
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                tag = MediaTypes.ContentTag.VIDEO;
                break;
            default:
                Log.e(TAG, "createAndStoreContent: MEDIA_TYPE ERROR " + mediaType + " / " + path);
                break;
        }
        return MediaContent.createForTag(tag)
                .setId(mediaId)
                .setBucketId(bucketId)
                .setPath(path)
                .setParentPath(parentPath)
                .setModifiedDate(modifiedDate)
                .setOrientation(orientation)
                .setSupportable(true);
    }

    //proper on worker Thread
    private List<MediaFolder> scanFolders() {
        // The total folder always sits at index 0, followed by the bucket folders in display-name
        // order.
        long time = System.currentTimeMillis();
        List<MediaFolder> folderList = new ArrayList<>();
        folderList.add(getTotalFolder());
        folderList.addAll(getBucketFolders());
        Log.d(TAG, "scanFolderList: CURRENT THREAD " + Thread.currentThread().getName());
        Log.d(TAG, "scanFolderList: CONSUMED TIME " + (System.currentTimeMillis() - time) / 1000f + "s ");
        // The crawl receives this same list object before the caller hands it to the store.
        startCrawl(folderList);
        return folderList;
    }

    /**
     * Runs inline when already on the worker thread, otherwise posts there; in both cases the
     * callback runs only after the store holds the new scan.
     */
    private void refreshFolders(Runnable callback) {
        if (Thread.currentThread() == handlerThread) { //already in worker Thread
            folderStore.swapFolders(scanFolders());
            callback.run();
        } else {
            workerHandler.post(() -> {
                folderStore.swapFolders(scanFolders());
                callback.run();
            });
        }
    }

    /**
     * Same as refreshFolders except the scan goes to updateFolders rather than swapFolders.
     */
    private void refreshFolderContents(Runnable callback) {
        if (Thread.currentThread() == handlerThread) { //already in worker Thread
            folderStore.updateFolders(scanFolders());
            callback.run();
        } else {
            workerHandler.post(() -> {
                folderStore.updateFolders(scanFolders());
                callback.run();
            });
        }
    }

    /**
     * Count is the row count of the full query and the first image path is the first row's _data,
     * i.e. the newest by datetaken; with no permission or no rows the folder has count 0 and a
     * null path.
     */
    private MediaFolder getTotalFolder() {
        int total = 0;
        String total_path = null;
        Cursor cursorTotal = queryAll();
        if (cursorTotal != null && cursorTotal.moveToFirst()) {
            total = cursorTotal.getCount();
            total_path = cursorTotal.getString(cursorTotal.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursorTotal.close();
        }
        return MediaFolder.createForTag(MediaTypes.FolderTag.TOTAL)
                .setFirstImagePath(total_path)
                .setContentCount(total);
    }

    /**
     * Builds one NORMAL folder per bucket row. Rows with a null id or name, a zero count, or no
     * newest path are skipped; the folder path is the parent directory of the newest file.
     */
    private List<MediaFolder> getBucketFolders() {
        String bucketId;
        String bucketName;
        String firstPath;
        String folderPath;
        int count;
        List<MediaFolder> folderList = new ArrayList<>();
        Cursor cursor = queryBuckets();
        //  BUCKET_FOLDER
        if (cursor != null && cursor.moveToFirst()) {
            int colIndex_id = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
            int colIndex_name = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            // The bucket projection must expose an aggregate column named exactly "COUNT(*)" for
            // this lookup.
            int colIndex_count = cursor.getColumnIndex("COUNT(*)");
            do {
                bucketId = cursor.getString(colIndex_id);
                bucketName = cursor.getString(colIndex_name);
                count = cursor.getInt(colIndex_count);
                // continue in a do-while jumps to the while condition, so the cursor still
                // advances past a skipped row.
                if (bucketId == null || bucketName == null || count == 0) continue;
                firstPath = getLatestPath(bucketId);
                if (firstPath != null) {
                    folderPath = new File(firstPath).getParent();
                    folderList.add(MediaFolder.createForTag(MediaTypes.FolderTag.NORMAL)
                            .setBucketId(bucketId)
                            .setFolderName(bucketName)
                            .setFolderPath(folderPath)
                            .setFirstImagePath(firstPath)
                            .setContentCount(count));
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        return folderList;
    }

    /**
     * Adds the content to both the total bucket and its own bucket; returns false when no row
     * matches the path.
     */
    private boolean cacheContent(String path) {
        Cursor cursor = queryByPath(path);

        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
            return false;
        }

        MediaContent content = readContent(cursor);
        folderStore.addContent("self.bucket.total", content);
        folderStore.addContent(content.getBucketId(), content);
        cursor.close();
        return true;
    }

    private Cursor queryContents(String bucketId) {
        if (!hasStoragePermission(context)) return null;

        // This id has no bucket row of its own, so it is served by the unfiltered query.
        if (bucketId.equals("self.bucket.total")) { //special for total content;
            return queryAll();
        }
        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaQuery.getInstance().baseUri;
        String[] projection = MediaQuery.getInstance().contentProjection;
        // The bucket placeholder and its argument pass through MediaQuery's type helpers together
        // so placeholders and arguments stay in matching order; newest comes first by datetaken,
        // with the path breaking ties.
        String selection = MediaQuery.getInstance().appendTypeSelection("bucket_id=?");
        String[] argument = MediaQuery.getInstance().appendTypeArgs(new String[]{bucketId});
        String order = "datetaken DESC, _data DESC";
        // What about sort by Date modified/added?
        return cr.query(baseUri, projection, selection, argument, order);
    }

    private String getLatestPath(String bucketId) {
        if (!hasStoragePermission(context)) return null;

        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaQuery.getInstance().baseUri;
        String[] projection = MediaQuery.getInstance().contentProjection;
        String selection = MediaQuery.getInstance().appendTypeSelection("bucket_id=?");
        String[] argument = MediaQuery.getInstance().appendTypeArgs(new String[]{bucketId});
        // LIMIT 1 rides on the sort-order string, so the provider returns at most the single
        // newest row.
        String order = "datetaken DESC, _data DESC" + " LIMIT 1";
        Cursor cursor = cr.query(baseUri, projection, selection, argument, order);
        if (cursor != null && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            cursor.close();
            return path;
        }
        return null;
    }


    private Cursor queryAll() {
        if (!hasStoragePermission(context)) return null;

        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaQuery.getInstance().baseUri;
        String[] projection = MediaQuery.getInstance().contentProjection;
        String selection = MediaQuery.getInstance().typeSelection;
        String[] argument = MediaQuery.getInstance().typeArgs;
        String order = "datetaken DESC, _data DESC";
        return cr.query(baseUri, projection, selection, argument, order);
    }

    private Cursor queryBuckets() {
        if (!hasStoragePermission(context)) return null;

        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaQuery.getInstance().baseUri;
        String[] projection = MediaQuery.getInstance().bucketProjection;
        String selection = MediaQuery.getInstance().selection;
        String[] argument = MediaQuery.getInstance().selectionArgs;
        // Case-insensitive name order decides the order of bucket folders after the total folder.
        String order = "bucket_display_name COLLATE NOCASE";
        return cr.query(baseUri, projection, selection, argument, order);
    }

    private Cursor queryByPath(String path) {
        if (!hasStoragePermission(context)) return null;

        ContentResolver cr = context.getContentResolver();
        Uri baseUri = MediaQuery.getInstance().baseUri;
        String[] projection = MediaQuery.getInstance().contentProjection;
        // An exact match on the stored file path, used by getContent and cacheContent.
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] argument = new String[]{path};
        String order = "datetaken DESC, _data DESC";
        return cr.query(baseUri, projection, selection, argument, order);
    }

    @Override
    public void onChanged(final boolean contentOnly) {
        Runnable runnable = () -> {
            synchronized (listenerLock) {
                for (BucketChangeListener listener : listeners)
                    listener.onBucketChanged(contentOnly);
            }
        };
        if (contentOnly) {
            refreshFolderContents(() -> mainHandler.post(runnable));
        } else {
            refreshFolders(() -> mainHandler.post(runnable));
        }
    }

    /**
     * onRegistered is called under listenerLock even when the listener was already in the set.
     */
    public void addListener(BucketChangeListener listener) {
        synchronized (listenerLock) {
            if (listeners == null) return;
            listeners.add(listener);
            listener.onRegistered();
        }
    }

    public void removeListener(BucketChangeListener listener) {
        synchronized (listenerLock) {
            if (listeners == null) return;
            listeners.remove(listener);
        }
    }

    /**
     * The watcher inserts and scans the path first; a null URI returns false without querying,
     * otherwise the result of caching the new row.
     */
    public boolean cacheIfPresent(String path) {
        Uri newUri = contentObserver.insertAndScan(context, path);
        if (newUri == null) return false;
        return cacheContent(path);
    }

    /**
     * Does nothing before initialize; afterwards it only unregisters the watcher from the context.
     */
    public static void release() {
        if (instance == null) return;
        if (instance.contentObserver != null) {
            instance.contentObserver.unregisterObserver(instance.context);
        }
        //TODO CLEAR INSTANCE
    }

    /**
     * With crawling disabled no Crawler starts. Otherwise the previous Crawler is flagged
     * cancelled and its last subscription disposed before the new one is queued.
     */
    private void startCrawl(List<MediaFolder> folderList) {
        if (!MediaConfig.enabled) return;
        if (crawler != null) crawler.cancel();
        RxUtils.dispose(crawlDisposable);

        crawler = new Crawler(folderList);
        executor.execute(crawler);
    }


    /**
     * Walks the folders in scan order and loads each dirty one through loadCachedContents; an
     * error logs and cancels, so the remaining folders are skipped.
     */
    private class Crawler implements Runnable {
        private boolean cancelled = false;
        private List<MediaFolder> folders;

        public Crawler(List<MediaFolder> folders) {
            this.folders = folders;
        }

        /**
         * The flag is read before each folder, so a folder already loading is not interrupted.
         */
        private synchronized void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            Log.d(TAG, "backgroundSubscribe: Crawling Start! " + Thread.currentThread().getName());
            long time = System.currentTimeMillis();
            for (MediaFolder folder : folders) {
                if (Thread.currentThread().isInterrupted() || cancelled) break;
                if (folder.isDirty()) {
                    // Holds only the latest folder's subscription, which is what startCrawl
                    // disposes.
                    crawlDisposable = MediaManager.this.loadCachedContents(folder).subscribe(content -> {
                    }, error -> {
                        Log.e(TAG, "run: " + error.getMessage());
                        cancel();
                    }, () -> {
                    });
                }
            }
            Log.d(TAG, "backgroundSubscribe: CONSUMED TIME " + (System.currentTimeMillis() - time) / 1000f + "s " + cancelled);
        }
    }
}
