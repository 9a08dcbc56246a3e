/*
 * Wraps a BFSection as one entry in a site's notification section list.
 */
package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfsdk.models.api.BFSection

internal class NotificationSection(val section: BFSection)
