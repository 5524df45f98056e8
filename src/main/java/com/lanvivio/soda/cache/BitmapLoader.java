/*
 * Loads images as Bitmaps scaled down for display or filtering, from assets, files, camera Images
 * or raw bytes, and gates which files are accepted by extension and size. Sizing uses a
 * bounds-only pass, then a power-of-two sample size from calculateInSampleSize, then a full decode
 * through BitmapDecoder. File loads also convert GIFs to ARGB_8888 and apply the EXIF rotation.
 * Asset JPEGs are looked up in and written back to DiskBitmapCache, keyed only by path. Size
 * limits come from integer resources read once when the class loads.
 */
package com.lanvivio.soda.cache;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.Image;
import android.support.media.ExifInterface;

import com.lanvivio.camera_common.util.LogUtils;
import com.lanvivio.soda.App;
import com.lanvivio.soda.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapLoader {
    private static final String TAG = "a";

    /**
     * Read once when the class loads; filterMaxResolution caps the requested width and height of
     * sampled loads, and supportMaxFileKb is the largest file isLoadable accepts.
     */
    private static final int filterMaxResolution = App.getInteger(R.integer.bitmap_filter_max_resolution);
    private static final int supportMaxMemoryKb = App.getInteger(R.integer.bitmap_support_max_memory_kb);
    private static final int supportMaxFileKb = App.getInteger(R.integer.bitmap_support_max_file_kb);
    private static final String[] supportedExtensions = {"jpg", "png", "jpeg", "gif", "bmp", "webp"};

    //Determine whether the image can be loaded
    public static boolean isLoadable(String path) {
        if (!hasSupportedExtension(path)) {
            return false;
        }
        // Uses 1000 bytes per kilobyte, so a 2,500,000-byte file counts as 2500. A missing file
        // has a length of 0 and so passes this check.
        int fileKb = (int) (getFileLength(path) / 1000);
        return fileKb <= supportMaxFileKb;

    }

    private static boolean hasSupportedExtension(String path) {
        //extract from path the possible extension
        String[] split = path.split("\\.");
        // Only the text after the last dot is checked; a path with no dot is checked as a whole.
        String possibleExt = split[split.length - 1];

        for (String ext : supportedExtensions) {
            // A substring match after lowercasing, so "JPG" and "jpgx" both match "jpg", and a
            // path like "dir.png/file" matches because its last segment is "png/file".
            if (possibleExt.toLowerCase().contains(ext)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap decodeImage(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The plane's bytes are copied out before the Image is closed, because its buffer cannot
        // be used after close.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();
        // Passing null options makes BitmapDecoder read the bounds itself, so a JPEG is decoded at
        // full size through JpegHelper.
        return BitmapDecoder.decodeByteArray(bytes, 0, bytes.length, null);
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        return BitmapDecoder.decodeByteArray(bytes, 0, bytes.length, null);
    }

    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        // Only paths ending in jpg or jpeg, in any case, go through the disk cache.
        boolean cacheable = path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg");
        Bitmap bitmap = null;
        if (cacheable) {
            // The key is built from the path alone, so a hit returns whatever size was stored for
            // that path, whatever reqWidth and reqHeight ask for.
            DiskBitmapCache bitmapCache = DiskBitmapCache.getInstance(App.getAppContext());
            bitmap = bitmapCache.getBitmap(path);
        }

        if (bitmap == null) {
            // On a miss the asset is decoded at the requested size and handed to the cache, which
            // writes it on a background thread while this call returns at once.
            bitmap =  loadAssetBitmapSized(path, reqWidth, reqHeight);
            if (cacheable) {
                DiskBitmapCache bitmapCache = DiskBitmapCache.getInstance(App.getAppContext());
                bitmapCache.putBitmap(bitmap, path);
            }
        }
        return bitmap;
    }

    public static Bitmap loadAssetBitmapSized(String path, int reqWidth, int reqHeight) {
        AssetManager assetManager = App.getAppContext().getAssets();
        Bitmap bitmap = null;
        try (InputStream inputStream = assetManager.open(path)) {
            // fitUseAny is true, so after sampling both sides are at most the requested size.
            bitmap = decodeSampledStream(inputStream, reqWidth, reqHeight, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //Retrieve a sampled bitmap from the asset path
    public static Bitmap loadAssetBitmap(String path) {
        AssetManager assetManager = App.getAppContext().getAssets();
        Bitmap bitmap = null;
        try (InputStream inputStream = assetManager.open(path)) {
            // Both limits are filterMaxResolution, so the result fits within a square of that
            // size.
            bitmap = decodeSampledStream(inputStream, filterMaxResolution, filterMaxResolution, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap decodeSampledStream(InputStream stream, int reqWidth, int reqHeight, boolean fitUseAny) {
        final long before = System.currentTimeMillis();
        Bitmap decodedBitmap = null;
        try {
            final BitmapFactory.Options boundsOption = readImageBounds(stream);
            // The bounds pass consumed the stream, so it is rewound for the full decode to start
            // at the first byte; if reset throws, nothing is decoded and null is returned.
            stream.reset();

            // Calculate inSampleSize
            boundsOption.inSampleSize = calculateInSampleSize(boundsOption, reqWidth, reqHeight, fitUseAny);
            // Must be cleared after sizing, or the decode would be another bounds-only pass and
            // canDecodeWithTurbo would refuse it.
            boundsOption.inJustDecodeBounds = false;
            // The options still carry outMimeType and the full size, so a JPEG is decoded by
            // JpegHelper at full size divided by inSampleSize.
            decodedBitmap = BitmapDecoder.decodeStream(stream, null, boundsOption);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Logs the time spent on the bounds pass and the decode, in milliseconds.
        LogUtils.logError(TAG, "decodeSampledBitmap: " + (System.currentTimeMillis() - before));
        return decodedBitmap;
    }


    public static Bitmap loadFileBitmap(String path) {
        return loadSampledFileBitmap(path, filterMaxResolution, filterMaxResolution);
    }

    public static Bitmap loadSampledFileBitmap(String path, int reqWidth, int reqHeight) {
        // Requests above filterMaxResolution are clamped to it, while smaller ones are kept as
        // given.
        reqWidth = (reqWidth > filterMaxResolution) ? filterMaxResolution : reqWidth;
        reqHeight = (reqHeight > filterMaxResolution) ? filterMaxResolution : reqHeight;

        // Reading the bounds first gives calculateInSampleSize the real size and lets
        // BitmapDecoder send JPEG files down the turbo path.
        final BitmapFactory.Options boundsOption = BitmapDecoder.readFileBounds(path);

        // Calculate inSampleSize
        boundsOption.inSampleSize = calculateInSampleSize(boundsOption, reqWidth, reqHeight, true);
        boundsOption.inJustDecodeBounds = false;

        Bitmap decodedBitmap = BitmapDecoder.decodeFile(path, boundsOption);
        if (decodedBitmap == null) {
            return null;
        }

        // Convert to ARGB_8888 if it is gif
        if (path.endsWith("gif") || path.endsWith("GIF")) {
            // Only a lowercase "gif" or an uppercase "GIF" suffix matches here.
            decodedBitmap = toArgb8888(decodedBitmap);
        }

        // Correct bitmap's rotation
        int rotation = readExifRotation(path);
        Matrix matrix = new Matrix();
        // Rotates about the bitmap's centre; for 90 or 270 degrees createBitmap fits the output to
        // the rotated bounds, so width and height swap.
        matrix.setRotate(rotation, decodedBitmap.getWidth() / 2, decodedBitmap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);

        // Recycle bitmap
        if (decodedBitmap != rotatedBitmap) {
            // With no rotation, createBitmap can return the same immutable instance, so it is
            // recycled only when a new bitmap was made.
            decodedBitmap.recycle();
            decodedBitmap = rotatedBitmap;
        }

        LogUtils.logError(TAG, "decodeSampledBitmapFromPath: " + decodedBitmap.getWidth() + "x" + decodedBitmap.getHeight());
        return decodedBitmap;
    }


    private static Bitmap toArgb8888(Bitmap original) {
        // Clears the new bitmap to fully transparent before drawing, so any transparent pixels of
        // the source stay transparent.
        Bitmap converted = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(converted);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(original, 0, 0, null);
        // The source is recycled here, so callers must use only the returned bitmap.
        original.recycle();
        return converted;
    }

    //Calculate an inSampleSize for use in a BitmapFactory.Options object when decoding
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean fitUseAny) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int sampledHeight = height;
        int sampledWidth = width;

        // Doubles until both sides fit (fitUseAny) or until either side fits. For a 4000x1000
        // image and a 1000x1000 request, the first mode gives 4 (1000x250) and the second gives 1,
        // since the height already fits. A failed bounds pass (-1 sizes) gives 1.
        while ((fitUseAny ? sampledHeight > reqHeight || sampledWidth > reqWidth : sampledHeight > reqHeight && sampledWidth > reqWidth)) {
            inSampleSize *= 2;
            sampledHeight = height / inSampleSize;
            sampledWidth = width / inSampleSize;
        }
        return inSampleSize;
    }

    private static long getFileLength(String filePath) {
        File file = new File(filePath);
        // File.length() returns 0 for a missing or unreadable file, so no exception is thrown
        // here.
        return file.length();
    }

    private static BitmapFactory.Options readImageBounds(InputStream stream) throws IOException {
        final BitmapFactory.Options boundsOption = new BitmapFactory.Options();
        boundsOption.inJustDecodeBounds = true;
        // Only fills the size and mime fields; the stream is left advanced, which is why
        // decodeSampledStream resets it.
        BitmapFactory.decodeStream(stream, null, boundsOption);
        return boundsOption;
    }

    //Read the exif of image and get rotation
    private static int readExifRotation(String path) {
        ExifInterface exif = null;
        try {
            // A file whose EXIF cannot be read leaves exif null, and the rotation is then 0.
            exif = new ExifInterface(path);
        } catch (IOException e) {
            LogUtils.logDebug(TAG, "cannot read exif");
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        // Reached for no EXIF, no orientation tag, or any orientation other than the three
        // rotations above.
        return 0;
    }

}
