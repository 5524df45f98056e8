package com.lanvivio.camera_common.media.util;

import android.database.Cursor;

import io.reactivex.Flowable;

public class CursorQuery {
    /**
     * Emits the cursor once per row, moved to that row, and closes it when the rows run out or the
     * subscriber cancels, on the reading thread after its last read. A null cursor (no permission)
     * emits nothing.
     */
    public static Flowable<Cursor> fromCursor(final Cursor cursor) {
        if (cursor == null) return Flowable.empty();
        // The same cursor object is emitted for every row. Read each row in onNext; a kept
        // reference later points at another row or a closed cursor.
        return Flowable.<Cursor, Cursor>generate(() -> cursor, (state, emitter) -> {
            if (cursor.moveToNext()) {
                emitter.onNext(cursor);
            } else {
                emitter.onComplete();
            }
        }, Cursor::close);
    }
}
