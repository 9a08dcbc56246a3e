/*
 * A titled header row; configureMenuItems puts its items as separate rows right after it.
 */
package com.brivaza.bfandroid.ui.fragment

internal class MenuGroup(
    title: String,
    val items: ArrayList<MenuItem>
) : MenuBaseItem(title)
