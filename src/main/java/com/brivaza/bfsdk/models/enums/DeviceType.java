/*
 * Lists the playback device families, split into TV platforms and mobile platforms.
 */
package com.brivaza.bfsdk.models.enums;

public enum DeviceType {
    Roku,
    AppleTV,
    AndroidTV,
    AmazonFireTV,
    AppleMobile,
    AndroidMobile,
    AmazonFireMobile
}
