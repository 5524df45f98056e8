/*
 * Decodes filter thumbnail image assets at reduced size and keeps them in memory, keyed by filter
 * nickname, for later lookup. cacheThumbnails walks the filters and calls decodeThumbnail for each
 * one. decodeThumbnail reads the asset's bounds, gets a power-of-two sample size from
 * calculateSampleSize, and asks BitmapLoader to decode the asset as RGB_565. getThumbnail reads
 * the shared map, which stays empty until cacheThumbnails runs.
 */
package com.lanvivio.soda.glide

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.lanvivio.camera_common.util.LogUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.data.model.Filter
import com.lanvivio.soda.location.bitmap.BitmapLoader
import com.bumptech.glide.util.Util
import java.io.IOException

object ThumbnailCache {
    private val tag = javaClass.simpleName
    private val thumbnailSize = Size(160,160)
    /**
     * Keyed by nickname, so a later filter with the same nickname replaces the earlier bitmap.
     */
    private val cache: MutableMap<String, Bitmap> = mutableMapOf()

    fun cacheThumbnails(context: Context, filters: List<Filter>)  {
        val start = System.currentTimeMillis()
        var totalSize: Int = 0
        filters.forEach {
            val fileName = it.thumbnail+".jpg"
            val bitmap = decodeThumbnail(fileName, context)
            if (bitmap != null) {
                cache[it.nickname] = bitmap
            }
            // A failed decode adds 0 to the total, and the total is logged in MB after dividing by
            // 1024 twice.
            totalSize += bitmap?.let { decoded -> Util.getBitmapByteSize(decoded) } ?: 0
        }
        val div = 1024f
        LogUtils.logInfo(tag, "memory-cached filter thumbnail is ${totalSize/div/div}MB total.")
        val end = System.currentTimeMillis()
        LogUtils.logInfo(tag, "caching time consumed ${(end-start)/1_000f}sec.")
    }

    private fun decodeThumbnail(path: String, context: Context)  : Bitmap? {
        val opt = try {
            BitmapLoader.readAssetBounds(context, path)
        } catch (e: IOException) {
            null
        }

        // If the bounds read failed, opt stays null; loadAsset then reads the bounds itself and
        // returns null if that read fails too.
        opt?.apply {
            inSampleSize = calculateSampleSize(path, context)
            inPreferredConfig = Bitmap.Config.RGB_565
            inJustDecodeBounds = false
        }
        return BitmapLoader.loadAsset(App.getAppContext(), path, opt)
    }

    private fun calculateSampleSize(path: String, context: Context): Int {
        var reqLength = 1
        val options = try {
            BitmapLoader.readAssetBounds(context, path)
        } catch (e: IOException) {
            null
        }

        options?.apply {
            var width = outWidth
            var height = outHeight
            // Doubles the factor while both scaled sides exceed 160, so it stops once either side
            // fits: 640x480 goes to 320x240, then 160x120, and returns 4. It stays 1 if the bounds
            // can't be read.
            while (width > thumbnailSize.width && height > thumbnailSize.height) {
                reqLength = reqLength * 2
                width = outWidth / reqLength
                height = outHeight / reqLength
            }
        }

        return reqLength
    }

    /**
     * Returns null for any nickname that has not been cached.
     */
    fun getThumbnail(nickName: String)  = cache[nickName]
}
