package com.lanvivio.camera_common.listener;

/**
 * Hears once when it is registered, then of every change to the media buckets, with whether the
 * change came from this app.
 */
public interface BucketChangeListener {
    void onRegistered();
    void onBucketChanged(boolean fromSelf);
}
