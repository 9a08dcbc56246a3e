/*
 * Holds an optional ttl and an optional list of Item entries.
 */
package com.brivaza.bfandroid.utils

data class Channel(
    val ttl: Int?,
    val items: ArrayList<Item>?
)
