/*
 * Event for the thumbnail presenter's bus subscriber: a type plus optional string data, which the
 * presenter reads as the folder id for FOLDER_SELECT and FOLDER_REFRESH.
 */
package com.lanvivio.soda.ui.gallery.thumbnail;

public class ThumbnailEvent {
    public enum EventType {
        FOLDER_SELECT, FOLDER_REFRESH, SCROLL_UP, SHOW_SHADOW, HIDE_SHADOW
    }

    private EventType type;
    private String data;

    public EventType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ThumbnailEvent(EventType type) {
        this.type = type;
    }
}
