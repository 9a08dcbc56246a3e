/*
 * Reports every Locator as supported, since the getter returns true.
 */
package app.location

import com.brivaza.bfsdk.location.abstract_.Locator

val Locator.isSupported: Boolean
    get() = true
