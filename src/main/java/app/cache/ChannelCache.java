/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class ChannelCache extends BFCache.StorageKey {

    public static final ChannelCache instance = new ChannelCache();

    private ChannelCache() {
        super(null);
    }

}
