/*
 * Receives save lifecycle callbacks from ImageSaver and relays them to the object from
 * App.getPhotoCommon(). Each relay is posted to the handler from App.getMainHandler(), so it runs
 * on that handler's thread rather than the caller's. On start it reports the new path and then
 * writes four analytics logs; on completion it reports the saved path, and on error the path with
 * the message.
 */
package com.lanvivio.soda.ui.photo.common;

import com.lanvivio.soda.App;
import com.lanvivio.soda.cache.ImageSaver;
import com.lanvivio.soda.events.AdjustEvent;
import com.lanvivio.soda.events.EditEvent;

public class PhotoSaveProcess implements ImageSaver.SaveListener {
    private static final String TAG = "c";

    public static PhotoSaveProcess create() {
        return new PhotoSaveProcess();
    }

    @Override
    public void onStart(final String savedFile) {
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                App.getPhotoCommon().notifyPathChanged(savedFile);
                EditEvent.EditEventLogger.logSave(App.getAppContext());
                EditEvent.EditEventLogger.logSkySs(App.getAppContext());
                AdjustEvent.logger.logAdjustSave(App.getAppContext());
                AdjustEvent.logger.logAdjustSelect(App.getAppContext());
            }
        });
    }

    @Override
    public void onComplete(final String savedFile, final long size) {
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                App.getPhotoCommon().notifySavePathChanged(savedFile);
            }
        });
    }

    @Override
    public void onError(final String savedFile, final String error) {
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                App.getPhotoCommon().notifySaveFailed(savedFile, error);
            }
        });
    }

    /**
     * Filtering and encoding stages are ignored; nothing is posted.
     */
    @Override
    public void onFiltering(String savedFile) {
    }

    @Override
    public void onEncoding(String savedFile) {
    }
}
