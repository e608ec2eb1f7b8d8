/*
 * Provides one shared Volley ImageLoader for the process, backed by its own request queue and an
 * in-memory LRU bitmap cache keyed by URL. getDefaultImageLoader builds the queue and the cache on
 * first use and returns the same instance afterwards. The cache adds a remove operation so the
 * bitmap for a single URL can be evicted.
 */
package com.miritec.MiriTec.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Singleton {@link ImageLoader} class used to load network images.
 */
public class VolleyImageLoader extends ImageLoader {

    private final RequestQueue mRequestQueue;

    private final MiriTecImageCache mImageCache;

    /**
     * Cache budget in kilobytes, set to one eighth of the maximum heap; for example, a 256 MB heap
     * gives 262144 KB / 8 = 32768 KB.
     */
    private static final int CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;

    private VolleyImageLoader(RequestQueue requestQueue, MiriTecImageCache imageCache) {
        super(requestQueue, imageCache);
        mRequestQueue = requestQueue;
        mImageCache = imageCache;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public MiriTecImageCache getmImageCache() {
        return mImageCache;
    }

    public interface MiriTecImageCache extends ImageCache {
        void remove(String url);
    }

    private static volatile VolleyImageLoader sDefaultImageLoader;

    public static VolleyImageLoader getDefaultImageLoader(Context ctx) {
        // Reads the volatile field once into a local, builds a loader only when that value is
        // null, and returns the local.
        VolleyImageLoader imageLoader = sDefaultImageLoader;
        if (imageLoader == null) {
            // create new request queue
            final RequestQueue requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());

            //instantiate the cache
            final MiriTecImageCache imageCache = new MiriTecImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // The cache size will be measured in kilobytes rather than
                        // number of items.
                        return bitmap.getByteCount() / 1024;
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                @Override
                public void remove(String url) {
                    mCache.remove(url);
                }
            };

            imageLoader = sDefaultImageLoader = new VolleyImageLoader(requestQueue, imageCache);
        }
        return imageLoader;
    }

}
