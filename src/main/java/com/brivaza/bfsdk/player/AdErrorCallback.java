/*
 * Base for ad-failure handlers; MidRollErrorCallback and PreRollErrorCallback override onError.
 */
package com.brivaza.bfsdk.player;

public abstract class AdErrorCallback {
    public abstract void onError();
}
