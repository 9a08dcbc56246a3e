/*
 * Pairs a row ID with the Throwable, possibly null, that stopped its load.
 */
package com.brivaza.bfsdk.viewmodels

data class RowFailedToLoad constructor(val rowID: Long, val error : Throwable?)
