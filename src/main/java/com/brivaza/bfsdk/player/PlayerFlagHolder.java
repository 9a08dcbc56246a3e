package com.brivaza.bfsdk.player;

import telverex.TrackOverrideHelper;

/**
 * Exposes an on/off flag backed by TrackOverrideHelper.
 */
public class PlayerFlagHolder {
    private TrackOverrideHelper controller;

    public PlayerFlagHolder(TrackOverrideHelper controller) {
        this.controller = controller;
    }

    /**
     * Reads format selection but writes the override flag, so a value just set may not read back
     * the same.
     */
    public boolean isEnabled() {
        return this.controller.isFormatSelected();
    }

    public void setEnabled(boolean value) {
        this.controller.setOverrideEnabled(value);
    }
}
