/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class EpisodeCache extends BFCache.StorageKey {

    public static final EpisodeCache instance = new EpisodeCache();

    private EpisodeCache() {
        super(null);
    }

}
