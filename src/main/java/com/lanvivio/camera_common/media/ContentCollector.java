/*
 * Adapts a List into an RxJava Consumer that casts each received item to MediaContent and appends
 * it, so subscribing fills the list.
 */
package com.lanvivio.camera_common.media;

import io.reactivex.functions.Consumer;

import java.util.List;

final class ContentCollector implements Consumer {
    private final List items;

    private ContentCollector(List items) {
        this.items = items;
    }

    static Consumer of(List list) {
        return new ContentCollector(list);
    }

    @Override
    public void accept(Object item) {
        items.add((MediaContent) item);
    }
}
