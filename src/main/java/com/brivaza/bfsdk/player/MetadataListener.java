/*
 * Base for receivers of metadata delivered as a single string.
 */
package com.brivaza.bfsdk.player;

public abstract class MetadataListener {
    public abstract void onMetadata(String str);
}
