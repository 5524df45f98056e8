/*
 * Configures Glide's caches before Glide is built: a 100 MB disk cache in a "cache" folder under
 * the app's internal cache directory, and an LRU memory cache sized from the heap limit. No
 * components are registered.
 */
package com.lanvivio.soda.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

/**
 * Glide Customizing For Cache
 */

public class PicnicGlideModule implements com.bumptech.glide.module.GlideModule {
    private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * An eighth of the heap limit as counted in kilobytes.
     */
    private final int memoryCacheSize = maxMemoryKb / 8;
    private final int diskCacheSize = 1024 * 1024 * 100;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "cache", diskCacheSize))
            .setMemoryCache(new LruResourceCache(memoryCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
