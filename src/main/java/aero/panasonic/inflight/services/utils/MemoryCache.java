/*
 * Wraps an LruCache that maps integer keys to CustomSkinView objects and logs each cache hit;
 * lookups and the size query go straight to the cache.
 */
package aero.panasonic.inflight.services.utils;

import aero.panasonic.inflight.services.shellapp.CustomSkinView;

import android.support.v4.util.LruCache;

/**
 * Will be used for handling "views" so that it need not be inflated again
 */
public class MemoryCache {

    public final String TAG = MemoryCache.class.getSimpleName();
    /**
     * LruCache's default sizeOf counts each entry as 1, so this is a limit of 5120 entries, not
     * bytes.
     */
    final int cacheSize = 5 * 1024;
    private LruCache<Integer, CustomSkinView> mMemoryCache;

    public MemoryCache() {
        mMemoryCache = new LruCache<Integer, CustomSkinView>(cacheSize);
    }

    public void addViewToCache(Integer key, CustomSkinView view) {
        if (getViewFromMemCache(key) == null) {
        }
    }

    public CustomSkinView getViewFromMemCache(Integer key) {
        CustomSkinView returnObject = null;
        // LruCache.get returns null for a missing key, so null here means a cache miss.
        returnObject = mMemoryCache.get(key);

        if (returnObject != null) {
            android.util.Log.d(TAG, "View avail in memory cache key =: " + key + " returnObj: " + returnObject);
        }

        return returnObject;
    }

    public int getSize() {
        return mMemoryCache.size();
    }


}
