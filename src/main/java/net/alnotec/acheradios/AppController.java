/*
 * Keeps the process-wide network objects. onCreate stores the instance in a static field, so
 * getInstance returns null until the Application has been created. The Volley request queue and
 * the image loader are each built on first use and then reused. The image loader sends its
 * requests through the same queue that addToRequestQueue feeds, and keeps the bitmaps it has
 * fetched in an in-memory LRU cache keyed by URL.
 */
package net.alnotec.acheradios;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds the one Volley request queue and the image loader, whose bitmaps
 * are cached in memory.
 */
public class AppController extends Application {

    /**
     * Set only in onCreate; getInstance reads it and never creates an instance.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // An eighth of the memory the VM may use, counted in kilobytes.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are counted in kilobytes to match the cap. For example, with 64 MB of
                    // max memory the cap is 65536 / 8 = 8192 KB, and a 200×200 ARGB_8888 bitmap of
                    // 160000 bytes counts as 156.
                    return bitmap.getByteCount() / 1024;
                }
            };
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
