/*
 * Reads display sizes and the navigation bar height. The real size includes system decorations,
 * while getScreenSize gives the area available to the app. getScreenRatio reduces the real size by
 * its greatest common divisor.
 */
package com.lanvivio.camera_common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    private static final String TAG = "a";

    public static Point getRealScreenSize(Activity activity) {
        return getRealScreenSize(activity.getWindowManager());
    }

    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        return realSize;
    }

    /**
     * Example: 1080×2400 has gcd 120 and gives (9, 20), and 1080×1920 gives (9, 16).
     */
    public static Point getScreenRatio(WindowManager windowManager) {
        Point screenSize = getRealScreenSize(windowManager);
        int gcd = MathUtils.gcd(screenSize.x, screenSize.y);
        return new Point(screenSize.x / gcd, screenSize.y / gcd);
    }

    /**
     * Looks up framework resources by name and returns 0 when the flag or dimension is missing,
     * the flag is false, or the height is not positive.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int nbResourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        int nbHeightResourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (nbResourceId <= 0 || !resources.getBoolean(nbResourceId) || nbHeightResourceId <= 0 || resources.getDimensionPixelSize(nbHeightResourceId) <= 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(nbHeightResourceId);
    }
}
