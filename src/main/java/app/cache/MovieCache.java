/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class MovieCache extends BFCache.StorageKey {

    public static final MovieCache instance = new MovieCache();

    private MovieCache() {
        super(null);
    }

}
