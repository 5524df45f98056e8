/*
 * Carries one gallery top-menu command over the event bus, with an optional folder id that only
 * the folder-refresh case reads.
 */
package com.lanvivio.soda.ui.gallery.top;

public class TopMenuEvent {
    private EventType type;
    private String folderId;

    public EventType getType() {
        return type;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }

    public TopMenuEvent(EventType type) {
        this.type = type;
    }

    /**
     * FOLDER_REFRESH uses folderId; the other four change only the drop-down arrow and whether
     * clicks are allowed.
     */
    public enum EventType {
        FOLDER_REFRESH,
        DROP_BOX_DISABLE,
        DROP_BOX_ENABLE,
        ARROW_UP,
        ARROW_DOWN
    }
}
