package com.lanvivio.camera_common;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

/**
 * Values the camera module reads from anywhere: the context, the folder names for saved and
 * cached pictures, the main handler and the screen ratio. Each screen sets them on creation.
 */
public class CameraGlobals {
    /**
     * Every field is static, so the last setter call wins for every reader, whichever screen made
     * it.
     */
    private static Context context;
    private static String cachePath;
    private static String tempPath;
    private static Handler handler;
    private static Point screenSize;

    /**
     * Replaces any earlier value; nothing here clears it.
     */
    public static void setContext(Context context) {
        CameraGlobals.context = context;
    }

    public static void setCachePath(String cachePath) {
        CameraGlobals.cachePath = cachePath;
    }

    public static void setTempPath(String tempPath) {
        CameraGlobals.tempPath = tempPath;
    }

    public static void setHandler(Handler handler) {
        CameraGlobals.handler = handler;
    }

    /**
     * The Point is stored as passed, so later changes to that object show here.
     */
    public static void setScreenSize(Point screenSize) {
        CameraGlobals.screenSize = screenSize;
    }

    /**
     * Null until a screen has set it.
     */
    public static String getCachePath() {
        return cachePath;
    }

    /**
     * Like getCachePath, this is null until set.
     */
    public static String getTempPath() {
        return tempPath;
    }
}
