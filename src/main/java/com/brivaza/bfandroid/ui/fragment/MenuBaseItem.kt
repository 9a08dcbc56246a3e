package com.brivaza.bfandroid.ui.fragment

/**
 * An entry of the menu: a group header or an item.
 */
internal abstract class MenuBaseItem(val title: String)
