/*
 * Playback states, covering access denial, VMAP problems, loading and readiness.
 */
package com.brivaza.bfsdk.models.enums;

public enum PlaybackState {
    NoAccess,
    VmapEmpty,
    BroadcastEmpty,
    VmapNotValid,
    LoadingVmap,
    ReadyToPlay,
    EmptyContentUri,
    ViewNotAttached
}
