/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class SeriesCache extends BFCache.StorageKey {

    public static final SeriesCache instance = new SeriesCache();

    private SeriesCache() {
        super(null);
    }

}
