/*
 * A daemon worker thread that loads one bitmap from a file path, sampled toward the requested
 * size, and hands it to a callback on this worker thread. An interruption before or after the load
 * ends the run quietly with no callback.
 */
package com.lanvivio.soda.ui.filter.preview.source;

import android.graphics.Bitmap;
import android.util.Size;

import com.lanvivio.soda.cache.BitmapLoader;

import java.util.concurrent.atomic.AtomicInteger;

public class FilterRenderThread extends Thread {

    private static final String TAG = "com.lanvivio.soda.ui.filter.a.a.a";

    public interface FilterRenderCallback {
        void onLoaded(Bitmap bitmap);
        void onFailed(String message);
    }

    private static AtomicInteger threadCounter = new AtomicInteger();
    private FilterRenderCallback callback;
    private String path;
    private Size size;

    public FilterRenderThread(String path, Size size, FilterRenderCallback callback) {
        this.path = path;
        this.size = size;
        this.callback = callback;
        setDaemon(true);
        // The counter is shared across all instances, so the first thread is named
        // GLS-bit-thread-1 and the next one GLS-bit-thread-2.
        setName("GLS-bit-thread-" + threadCounter.incrementAndGet());
    }

    @Override
    public void run() {
        try {
            if (isInterrupted()) {
                return;
            }
            Bitmap bitmap = BitmapLoader.loadSampledFileBitmap(path, size.getWidth(), size.getHeight());
            if (isInterrupted()) {
                return;
            }
            if(callback != null) {
                callback.onLoaded(bitmap);
            }
        } catch (Exception e){
            if(callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }
}
