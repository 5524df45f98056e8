package com.lanvivio.soda.glide;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.b.f_2;
import com.bumptech.glide.load.b.b.h;

/**
 * Glide Customizing For Cache
 */

public class PicnicGlideModule implements com.bumptech.glide.e.a_2 {
    /**
     * The memory cache gets one eighth of the heap limit in KB; for example a 256 MB heap gives
     * 262144 KB and a 32768 KB cache.
     */
    private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int memoryCacheSize = maxMemoryKb / 8;
    /**
     * 104857600 bytes, so the disk cache is 100 MB.
     */
    private final int diskCacheSize = 1024 * 1024 * 100;

    @Override
    public void a(Context context, h_2 builder) {
        builder.a(new f_2(context, "cache", diskCacheSize))
            .a(new h(memoryCacheSize));
    }

    @Override
    public void a(Context context, g_2 registry) {

    }
}
