/*
 * Computes preview rectangles for full, 3:4 and square framing from the screen size, and moves two
 * hider views to mask whatever lies outside the chosen frame. updateLayout must run first: it
 * creates the rectangles and places both hiders out of the frame. setRatio then moves the hiders
 * for the requested ratio and, through callbacks passed to the camera view, switches the preview
 * and touch areas. Every rectangle starts at x 0 and spans the full screen width.
 */
package com.lanvivio.soda.ui.home.camera.control;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.camera_common.util.SizeUtils;
import com.lanvivio.soda.settings.CameraOptions;
import com.lanvivio.soda.ui.home.camera.CameraView;

public class PreviewLayout {
    private static final String TAG = "a";
    private CameraView cameraView;
    private Rect rectFull;
    private Rect rect3_4;
    private Rect squareRect;

    public static PreviewLayout create(CameraView cameraView) {
        PreviewLayout instance = new PreviewLayout();
        instance.cameraView = cameraView;

        return instance;
    }

    public void updateLayout(Point size) {
        // Example: if the 3:4 size is 1440 high for a 1080-wide screen, borderHeight is (1440 -
        // 1080) / 2 = 180, the square spans y 180 to 1260, and the 3:4 frame spans y 0 to 1440.
        final Size size3_4 = SizeUtils.computeSizeWithAspect(size.x, size.y, new Size(3, 4));
        final int screenHeight3_4 = size3_4.getHeight();

        // Height of the bars above and below the square frame inside the 3:4 area
        final int borderHeight = (screenHeight3_4 - size.x) / 2;

        squareRect = new Rect(0, borderHeight, size.x, screenHeight3_4 - borderHeight);
        rect3_4 = new Rect(0, 0, size.x, screenHeight3_4);
        rectFull = new Rect(0, 0, size.x, size.y);
        // The top hider is one bar tall and is placed at -borderHeight, without animation.
        cameraView.setTopHiderHeight(borderHeight);
        cameraView.moveTopHider(-borderHeight, false, null, null);
        // The bottom hider is the 3:4 height minus one bar, 1260 in the example, and starts at the
        // screen's bottom edge, size.y.
        cameraView.setBottomHiderHeight(screenHeight3_4 - borderHeight);
        cameraView.moveBottomHider(size.y, false, null, null);

        LogUtils.logError(TAG, "initialize: \n" +
                "screen1_1 - " + squareRect + "\n" +
                "screen3_4 - " + rect3_4 + "\n" +
                "screenFull - " + rectFull + "\n" +
                "CENTER_1_1 - (" + squareRect.exactCenterX() + ", " + squareRect.exactCenterY() + ")\n" +
                "CENTER_3_4 - (" + rect3_4.exactCenterX() + ", " + rect3_4.exactCenterY() + ")\n");
    }

    public void setRatio(CameraOptions.AspectRatio aspectRatio) {
        applyRatio(aspectRatio);
    }

    private void applyRatio(CameraOptions.AspectRatio aspectRatio) {
        // Recomputed from the stored rectangles, this equals the updateLayout value, 180 in the
        // example.
        final int borderHeight = (rect3_4.height() - squareRect.height()) / 2;
        final Runnable afterCollapse = () -> cameraView.hidePreview();
        // Any ratio other than these three changes nothing.
        switch (aspectRatio) {
            case RATIO_FULL:
                Runnable afterFullCollapse = () -> {
                    cameraView.setPreviewRect(rectFull);
                    cameraView.setTouchArea(rectFull);
                };
                // The focus area changes at once; the preview rect and touch area change only in
                // the callbacks handed to the hider moves.
                cameraView.setFocusArea(rectFull);
                // Full and 3:4 move both hiders back out of the frame, to -borderHeight and to the
                // frame's bottom edge, and pass hidePreview as the other callback.
                cameraView.moveTopHider(-borderHeight, true, afterCollapse, afterFullCollapse);
                cameraView.moveBottomHider(rectFull.height(), true, afterCollapse, afterFullCollapse);
                break;
            case RATIO_3_4:
                Runnable after34Collapse = () -> {
                    cameraView.setPreviewRect(rect3_4);
                    cameraView.setTouchArea(rect3_4);
                };
                cameraView.setFocusArea(rect3_4);
                cameraView.moveTopHider(-borderHeight, true, afterCollapse, after34Collapse);
                cameraView.moveBottomHider(rect3_4.height(), true, afterCollapse, after34Collapse);
                break;
            // Square moves the top hider to 0, covering y 0 to borderHeight, and the bottom hider
            // to the square's lower edge, 1260 in the example; the touch area stays the 3:4 frame,
            // and no hidePreview callback is passed.
            case RATIO_1_1:
                Runnable after11Collapse = () ->{
                    cameraView.setPreviewRect(squareRect);
                    cameraView.setTouchArea(rect3_4);
                };
                cameraView.setFocusArea(squareRect);
                cameraView.moveTopHider(0, true, null, after11Collapse);
                cameraView.moveBottomHider(rect3_4.height() - borderHeight, true, null, after11Collapse);
                break;
        }
    }
}
