/*
 * Keeps decoded photos in one process-wide LRU cache, sized from the app's memory class and
 * measured in kilobytes. getBitmap either returns a hit or starts the caller's ImageLoadTask,
 * which later calls put with the decoded drawable.
 */
package com.quadavia.in;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's one cache of decoded photos, keyed by asset path. */
public class BitmapCache {
    /**
     * Created lazily under the class lock by getInstance and never cleared.
     */
    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private BitmapCache(Context context) {
        // An eighth of the memory the app may use, in kilobytes.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // For example, a memory class of 64 MB gives 64 * 1024 / 8 = 8192 KB of cache.
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 / 8) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Integer division rounds down, so a bitmap under 1 KB counts as 0. A 1080x1920
                // ARGB_8888 bitmap counts 8100 KB, which nearly fills an 8192 KB cache.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the cache, which outlives every screen,
            // holds no activity.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached photo at path, or null after starting task to load it. */
    public BitmapDrawable getBitmap(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // Loads are not shared, so a second miss for the same path before the first task
            // finishes starts another task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
