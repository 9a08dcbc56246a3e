/*
 * Single shared BFCache.StorageKey instance, created once by passing null to its parent.
 */
package app.cache;

import com.brivaza.bfsdk.BFCache;

public final class ProgramCache extends BFCache.StorageKey {

    public static final ProgramCache instance = new ProgramCache();

    private ProgramCache() {
        super(null);
    }

}
