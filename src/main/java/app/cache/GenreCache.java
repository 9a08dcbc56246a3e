/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class GenreCache extends BFCache.StorageKey {

    public static final GenreCache instance = new GenreCache();

    private GenreCache() {
        super(null);
    }

}
