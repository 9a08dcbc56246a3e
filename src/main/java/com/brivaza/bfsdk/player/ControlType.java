package com.brivaza.bfsdk.player;

/**
 * Which playback controls are shown to the viewer.
 */
public enum ControlType {
    None,
    Native,
    BlueFrame
}
