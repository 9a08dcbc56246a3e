/*
 * Base for ad-completion handlers; MidRollEndedCallback and PreRollEndedCallback override
 * onComplete.
 */
package com.brivaza.bfsdk.player;

public abstract class AdCompletionCallback {
    public abstract void onComplete();
}
