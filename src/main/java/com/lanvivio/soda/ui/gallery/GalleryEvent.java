/*
 * Carries one gallery UI action and its data: the constructor fixes the type, and the picture id,
 * name, media info, shared view and points are set through setters as the action needs.
 * GalleryActivity switches on the type and, for a picture selection, reads id, name, image info
 * and shared view.
 */
package com.lanvivio.soda.ui.gallery;

import android.graphics.Point;
import android.view.View;

import com.lanvivio.camera_common.media.MediaContent;

public class GalleryEvent {

    private EventType type;
    private int pictureId;
    private String pictureName;
    private MediaContent imageInfo;
    private Point startPoint;
    private Point endPoint;
    private View sharedView;

    public EventType getType() {
        return type;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setImageInfo(MediaContent imageInfo) {
        this.imageInfo = imageInfo;
    }

    public MediaContent getImageInfo() {
        return imageInfo;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public void setSharedView(View sharedView) {
        this.sharedView = sharedView;
    }

    public View getSharedView() {
        return sharedView;
    }

    public GalleryEvent(EventType type) {
        this.type = type;
    }

    /**
     * Each value has a case in GalleryActivity.onEvent; a PICTURE_SELECT event must carry image
     * info, because its path is read there.
     */
    public enum EventType {
        TOP_CLICK,
        CLOSE,
        FOLDER_SELECT,
        PICTURE_SELECT,
        SCROLL,
        INVISIBLE
    }
}
