package com.lanvivio.camera_common.media.util;

import android.database.Cursor;

import io.reactivex.Flowable;

public class CursorQuery {
    /**
     * Emits the cursor once per row, moved to that row, and closes it when the rows run out or the
     * subscriber cancels. A null cursor (no permission) emits nothing.
     */
    public static Flowable<Cursor> fromCursor(final Cursor cursor) {
        if (cursor == null) return Flowable.empty();
        return Flowable.<Cursor>generate(emitter -> {
            if (cursor.moveToNext()) {
                emitter.onNext(cursor);
            } else {
                cursor.close();
                emitter.onComplete();
            }
        }).doOnCancel(cursor::close);
    }
}
