package com.lanvivio.camera_common.media;

import b.b.d.f_2;

import java.util.List;

/**
 * Subscriber callback that appends each emitted MediaContent to the given list.
 */
final class ContentCollector implements f_2 {
    private final List items;

    private ContentCollector(List items) {
        this.items = items;
    }

    static f_2 of(List list) {
        return new ContentCollector(list);
    }

    @Override
    public void a(Object o) {
        // The cast throws ClassCastException for any other element type.
        MediaContent item = (MediaContent) o;
        items.add(item);
    }
}
