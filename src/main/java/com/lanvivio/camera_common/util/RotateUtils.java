/*
 * Rotates or mirrors a Bitmap with a ScriptRotate kernel on the RenderScript support library.
 * Degrees 90, 180 and 270 rotate, -1 flips vertically and -2 flips horizontally. A value of 0
 * returns the input itself, and any other value returns a newly created Bitmap. Each call creates
 * and destroys its own RenderScript context.
 */
package com.lanvivio.camera_common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import render.script.rotate.ScriptRotate;

public class RotateUtils {
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, Context context) {
        LogUtils.logError("TEST", "rotate: " + degrees);
        if (degrees == 0) {
            // 不用旋转
            return bitmap;
        }
        // 创建RenderScript
        RenderScript rs = RenderScript.create(context);
        ScriptRotate rotate = new ScriptRotate(rs);
        // The kernel gets the source width and height as script globals, read before the input is
        // recycled.
        rotate.setWidth(bitmap.getWidth());
        rotate.setHeight(bitmap.getHeight());
        Allocation aIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        rotate.setInput(aIn);

        // Quarter turns swap the sides, so a 4000×3000 input at 90 gives a 3000×4000 output; every
        // other value keeps the input size.
        int outHeight = (degrees == 90 || degrees == 270) ? bitmap.getWidth() : bitmap.getHeight();
        int outWidth = (degrees == 90 || degrees == 270) ? bitmap.getHeight() : bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, bitmap.getConfig());
        // The input is recycled once its sizes and config are read, so the caller must not use it
        // after the call.
        bitmap.recycle();
        Allocation aOut = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Values other than the five listed run no kernel.
        switch (degrees) {
            case 90:
                rotate.rotate90(aOut, aOut);
                break;
            case 180:
                rotate.rotate180(aOut, aOut);
                break;
            case 270:
                rotate.rotate270(aOut, aOut);
                break;
            case -1:
                // 上下镜像
                rotate.flipVertical(aOut, aOut);
                break;
            case -2:
                // 左右镜像
                rotate.flipHorizontal(aOut, aOut);
                break;
            default:
                break;
        }
        // Copies the allocation's contents back into the output Bitmap, which has to happen before
        // the RenderScript context is destroyed.
        aOut.copyTo(output);
        rs.destroy();
        return output;
    }
}
