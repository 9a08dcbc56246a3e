/*
 * Ad break positions relative to the content: before, during or after it.
 */
package com.brivaza.bfsdk.models.vmap;

enum AdBreakPosition {
    Preroll,
    Midroll,
    Postroll
}
