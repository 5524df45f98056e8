package com.lanvivio.camera_common.media.rx;

import io.reactivex.disposables.Disposable;

public class RxUtils {
    /**
     * Null-safe; a subscription already disposed is left alone.
     */
    public static void dispose(Disposable disposable) {
        // Repeated calls on one subscription dispose it at most once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
