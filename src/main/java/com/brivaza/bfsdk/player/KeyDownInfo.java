package com.brivaza.bfsdk.player;

/**
 * Value holder for a key press: when it went down, its key code, and a mutable seek advance.
 * Equality, hashing and toString all use these three fields.
 */
public final class KeyDownInfo {
    private final int keyCode;
    private final long keyDownTime;
    private int seekAdvance;

    public KeyDownInfo(long keyDownTime, int keyCode, int seekAdvance) {
        this.keyDownTime = keyDownTime;
        this.keyCode = keyCode;
        this.seekAdvance = seekAdvance;
    }

    public final long getKeyDownTime() {
        return this.keyDownTime;
    }

    public final int getSeekAdvance() {
        return this.seekAdvance;
    }

    /**
     * Changing seekAdvance also changes equals and hashCode. Do not mutate an instance while it
     * serves as a key in a hash-based collection.
     */
    public final void setSeekAdvance(int seekAdvance) {
        this.seekAdvance = seekAdvance;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyDownInfo)) {
            return false;
        }
        KeyDownInfo keyDownInfo = (KeyDownInfo) obj;
        if (this.keyDownTime != keyDownInfo.keyDownTime) {
            return false;
        }
        if (this.keyCode != keyDownInfo.keyCode) {
            return false;
        }
        if (this.seekAdvance != keyDownInfo.seekAdvance) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. For keyDownTime 1000, keyCode 22 and seekAdvance
        // 5: Long.hashCode gives 1000, then 1000*31+22 = 31022, and 31022*31+5 = 961687.
        return (((Long.hashCode(this.keyDownTime) * 31) + this.keyCode) * 31) + this.seekAdvance;
    }

    @Override
    public String toString() {
        return "KeyDownInfo(keyDownTime=" + this.keyDownTime + ", keyCode=" + this.keyCode + ", seekAdvance=" + this.seekAdvance + ')';
    }
}
