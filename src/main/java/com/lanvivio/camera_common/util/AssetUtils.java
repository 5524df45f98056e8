/*
 * Reads files from the app's assets: one method decodes an image into a Bitmap, and the other
 * joins a text file's lines into a String. Both open the asset through the Context's AssetManager
 * and swallow read errors, returning whatever they have so far.
 */
package com.lanvivio.camera_common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {
    private static final String TAG = "h";

    public static Bitmap loadBitmapFromAsset(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        Bitmap data = null;
        try {
            InputStream inputStream = assetManager.open(fileName);
            // data stays null when the asset can't be opened or its bytes don't decode as an
            // image.
            data = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        }
        return data;
    }

    /**
     * 从assets文件夹里读取文本文件
     */
    public static String readAssetText(Context context, String fileName,
                                       boolean newLine) {
        StringBuilder content = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so with newLine false the lines are joined with no
                // separator and "a\nb" becomes "ab".
                content.append(line).append(newLine ? "\n" : "");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
