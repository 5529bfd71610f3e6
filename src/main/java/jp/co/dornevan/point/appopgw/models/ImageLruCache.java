/*
 * Caches decoded bitmaps by URL for Volley's ImageLoader in an LruCache measured in kilobytes,
 * evicting the least recently used entries once the total passes the limit.
 */
package jp.co.dornevan.point.appopgw.models;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for ImageLoader, holding up to an eighth of the heap.
 */
public class ImageLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageLruCache() {
        // For a 256 MB heap: 268435456 / 1024 = 262144 KB, and dividing by 8 gives a 32768 KB
        // limit.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * Integer division makes any bitmap under 1024 bytes count as 0.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // In kilobytes, like the maximum size.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
