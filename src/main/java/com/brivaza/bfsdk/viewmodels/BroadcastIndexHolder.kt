/*
 * Pairs a broadcast with its row ID and its running position among the pages loaded for that row.
 */
package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.BFBroadcast

data class BroadcastIndexHolder(val index: Long, val rowID: Long, val broadcast: BFBroadcast)
