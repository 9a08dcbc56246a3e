/*
 * Ad formats in a VMAP model; Linear is the only one listed.
 */
package com.brivaza.bfsdk.models.vmap;

public enum AdFormat {
    Linear
}
