/*
 * Viewer-limit outcomes: unlimited concurrency, no viewers allowed, or whether this viewer is
 * kicked.
 */
package com.brivaza.bfsdk.models.enums;

public enum ViewerLimit {
    UnlimitedConcurrentViewersAllowed,
    NoViewersAllowed,
    ViewerIsKicked,
    ViewerIsNotKicked
}
