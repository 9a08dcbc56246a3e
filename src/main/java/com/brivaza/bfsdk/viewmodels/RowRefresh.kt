/*
 * Bundles a row ID with its broadcast holders and a starting index.
 */
package com.brivaza.bfsdk.viewmodels

data class RowRefresh constructor(val rowID: Long, val broadcasts: ArrayList<BroadcastIndexHolder>, val fromIndex: Long)
