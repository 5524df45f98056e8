/*
 * Watches the media store for image and video changes and tells the listener whether a burst of
 * changes came from this app's own inserts or from elsewhere. insertAndScan raises a counter
 * before inserting a file path, and each external-media notification consumes one count: a
 * positive count makes it SELF, zero makes it OUTSIDE. Each kind feeds its own PublishSubject,
 * debounced separately and delivered to the listener on the main thread. Observers are registered
 * in the constructor for the MediaConfig kind at that moment and stay registered until
 * unregisterObserver is called with a context.
 */
package com.lanvivio.camera_common.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 저장소의 미디어 변화 이벤트를 감지합니다.
 * <br />
 * 앱 내부의 변경 사항과 외부의 변경 사항을 구분하여 알립니다.
 */
@SuppressWarnings({ "deprecation", "unused", "WeakerAccess" })
public class MediaChangeWatcher {
  private static final String TAG = "g";

  // A notification reaches the listener only after this many milliseconds pass with no further
  // notification of the same kind, and it carries the last value.
  private final int debounceMillis = 750;
  private final int selfDebounceMillis = 100;
  private final Object lock = new Object();

  private Handler handler;
  private Uri uri;
  private ContentObserver observer;
  private PublishSubject<Boolean> outsideSubject;
  private PublishSubject<Boolean> selfSubject;
  private ChangeListener listener;

  // Inserts made through insertAndScan whose notification classifyChange has not yet consumed.
  private AtomicInteger selfInsertCount = new AtomicInteger();
  private AtomicInteger pendingCount = new AtomicInteger();

  MediaChangeWatcher(Context context, Uri uri, Handler handler, ChangeListener listener) {
    this.handler = handler;
    this.uri = uri;
    this.listener = listener;

    outsideSubject = PublishSubject.create();
    // Example: five outside notifications 200 ms apart produce one onChanged(false), 750 ms after
    // the last one.
    outsideSubject.debounce(debounceMillis, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(fromSelf -> notifyListener(fromSelf));

    selfSubject = PublishSubject.create();
    selfSubject.debounce(selfDebounceMillis, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(fromSelf -> notifyListener(fromSelf));

    observer = new ContentObserver(this.handler) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        Log.d(TAG, "onChange: " + uri);

        // WAIT matches no case, so notifications for URIs outside external media reach neither
        // subject.
        switch (classifyChange(uri)) {
          case OUTSIDE:
            outsideSubject.onNext(false);
            break;
          case SELF:
            selfSubject.onNext(true);
            break;
        }

      }
    };

    registerObservers(context);
  }

  private void registerObservers(Context context) {
    switch (MediaConfig.kind) {
      case IMAGE:
        // Notified for descendants too, so changes reported on an item URI are seen.
        context.getContentResolver().registerContentObserver(MediaQuery.IMAGE_URI, true, observer);
        break;
      case VIDEO:
        context.getContentResolver().registerContentObserver(MediaQuery.VIDEO_URI, true, observer);
        break;
      case ALL:
      default:
        context.getContentResolver().registerContentObserver(MediaQuery.IMAGE_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaQuery.VIDEO_URI, true, observer);
        break;
    }
  }

  private void notifyListener(boolean fromSelf) {
    Log.d(TAG, "broadcastChange: " + fromSelf);

    listener.onChanged(fromSelf);
  }

  private static class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private String path;

    private ScanClient(Context context, String path) {
      // The client passes itself as callback: connect leads to onMediaScannerConnected, which
      // scans the path with no MIME type, and onScanCompleted then disconnects.
      connection = new MediaScannerConnection(context, this);
      this.path = path;
    }

    private void connect() {
      connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
      connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
      connection.disconnect();
    }
  }

  Uri insertAndScan(Context context, String path) {
    // Counted before the insert, so the notification the insert triggers finds the count already
    // raised.
    selfInsertCount.incrementAndGet();

    ContentValues values = new ContentValues();
    // Only the file path column is set; the scan that follows lets the media scanner process the
    // file.
    values.put(MediaStore.Images.Media.DATA, path);

    Uri uri = context.getContentResolver().insert(MediaQuery.IMAGE_URI, values);

    if (uri != null) {
      new ScanClient(context, path).connect();
    } else {
      // No insert, so no notification comes to take the count back.
      selfInsertCount.decrementAndGet();
    }

    return uri;
  }

  private enum ChangeSource {
    SELF,
    OUTSIDE,
    WAIT
  }

  private ChangeSource classifyChange(Uri uri) {
    // Only URIs containing the external media prefix are classified; any other URI leaves the
    // counter untouched.
    if (!uri.toString().contains("content://media/external")) return ChangeSource.WAIT;

    // Example: after two inserts the count is 2; three notifications give SELF (2 to 1), SELF (1
    // to 0), then OUTSIDE (0 to -1, reset to 0 by the clamp).
    synchronized (lock) {
      // 제일 끝을 1을 뺀 후 원래 값이 0이면 OUTSIDE
      ChangeSource source = selfInsertCount.getAndDecrement() == 0 ? ChangeSource.OUTSIDE : ChangeSource.SELF;
      // 카운터가 음수로 내려가지 않도록 보정
      selfInsertCount.set(selfInsertCount.get() < 0 ? 0 : selfInsertCount.get());
      return source;
    }

  }

  void unregisterObserver(Context context) {
    if (observer == null || context == null) return;
    context.getContentResolver().unregisterContentObserver(observer);
  }

  /**
   * 미디어 변경 알림을 받습니다.
   */
  @Deprecated
  interface ChangeListener {
    void onChanged(boolean fromSelf);
  }
}
