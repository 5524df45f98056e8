/*
 * Decodes bitmaps from app assets, streams or byte arrays, choosing between Android's
 * BitmapFactory and the JpegHelper decoder. readAssetBounds and readBounds fill only the size and
 * MIME type, and callers set the sample size and pixel config on those options before a full
 * decode. loadAsset opens the asset and decodeStream reads it into a byte array. decodeBytes
 * passes the bytes to BitmapFactory when isJpegDecodable accepts the options, and otherwise to
 * decodeTurbo.
 */
package com.lanvivio.soda.location.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.graphics.Rect
import com.lanvivio.camera_common.util.LogUtils
import com.dorvira.turbojpegwrapper.JpegHelper
import java.io.IOException
import java.io.InputStream

object BitmapLoader {
    private val tag = javaClass.simpleName

    fun loadAsset(
        context: Context,
        assetPath: String,
        options: Options?
    ): Bitmap? {
        return try {
            // Without options, the bounds are read and the asset is decoded at full size; a
            // missing asset throws IOException here, which yields null.
            val decodeOpt = options ?: readAssetBounds(context, assetPath).also { it.inJustDecodeBounds = false }
            val inputStream = context.assets.open(assetPath)
            inputStream.use { decodeStream(it, null, decodeOpt) }
        } catch (e: IOException) {
            null
        }
    }

    fun decodeStream(
        input: InputStream,
        rect: Rect?,
        opts: Options
    ): Bitmap? {
        var decodeStream: Bitmap? = null
        try {
            // Reads only as many bytes as available() reports, in a single read, and passes
            // bytesRead on as the decode length.
            val bytes = ByteArray(input.available())
            val bytesRead = input.read(bytes)
            decodeStream = decodeBytes(bytes, 0, bytesRead, opts)
        } catch (e: IOException) {
            LogUtils.logWarning(tag, "decodeStream: not able to decode resource. trying normal BitmapFactory", e)
            // On IOException the stream goes to BitmapFactory with the same options and rect; the
            // byte path never uses rect.
            decodeStream = BitmapFactory.decodeStream(input, rect, opts)
        }
        return decodeStream
    }

    fun decodeBytes(
        bytes: ByteArray,
        offset: Int,
        bytesRead: Int,
        options: Options?
    ): Bitmap? {
        var decodeBytes: Bitmap? = null
        // Null options trigger a bounds read from the same bytes, followed by a full decode at
        // sample size 1.
        val opts = options ?: readBounds(bytes).also { it.inJustDecodeBounds = false }
        if (isJpegDecodable(opts)) {
            decodeBytes = BitmapFactory.decodeByteArray(bytes, offset, bytesRead, opts)
        } else {
            // bytesRead is passed as the decoder's length argument.
            decodeBytes = decodeTurbo(bytes, bytesRead, opts)
        }
        return decodeBytes
    }

    fun readAssetBounds(context: Context, assetPath: String): Options {
        val manager = context.getAssets()
        val open = manager.open(assetPath)
        val options = Options()
        // Only outWidth, outHeight and outMimeType get filled, so callers must clear
        // inJustDecodeBounds before decoding with these options.
        options.inJustDecodeBounds = true
        open.use { BitmapFactory.decodeStream(it, null, options) }
        // Set to 1 so that callers who don't change it decode at full size.
        options.inSampleSize = 1
        return options
    }

    fun readBounds(bytes: ByteArray): Options {
        val options = Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        options.inSampleSize = 1
        return options
    }

    fun pixelFormatFor(config: Bitmap.Config?): Int {
        // Null, and any config other than ARGB_8888, map to 2.
        var pixelFormat = 2
        if (config != null) {
            when (config) {
                Bitmap.Config.ARGB_8888 -> pixelFormat = 1
                Bitmap.Config.RGB_565 -> pixelFormat = 2
                else -> pixelFormat = 2
            }
        }
        return pixelFormat
    }

    private fun decodeTurbo(
        bytes: ByteArray,
        length: Int,
        options: Options
    ): Bitmap? {
        val w = options.outWidth
        val h = options.outHeight
        // The target size is the bounds divided by the sample size, so 640x480 with inSampleSize 4
        // gives 160x120.
        val scaledHeight = h / options.inSampleSize
        val scaledWidth = w / options.inSampleSize
        return JpegHelper.getBitmapResult(bytes, length, pixelFormatFor(options.inPreferredConfig), scaledWidth, scaledHeight, true)
    }

    private fun isJpegDecodable(options: Options?): Boolean {
        // Requires a full decode rather than bounds-only, a sample size of at least 1, a MIME type
        // containing "jpeg", and positive bounds; failing any one of these sends decodeBytes to
        // decodeTurbo.
        return options != null && !options.inJustDecodeBounds && options.inSampleSize >= 1 && options.outMimeType != null && options.outMimeType.contains(
            "jpeg"
        ) && options.outWidth >= 1 && options.outHeight >= 1
    }
}
