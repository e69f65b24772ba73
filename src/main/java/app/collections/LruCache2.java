package app.collections;

import android.util.LruCache;

/**
 * Least-recently-used cache of page views keyed by page. trimToSize(-1) empties it, as does
 * clear().
 */
public class LruCache2<K, V> extends LruCache<K, V> {

    public LruCache2(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
