/*
 * Names the fragment screen kinds as enum constants, starting with NONE.
 */
package com.brivaza.bfandroid.ui.activity

enum class FragmentTypes {
    NONE,
    MENU,
    CONTENT_CONTAINER,
    EDIT_SITES,
    EDIT_NOTIFICATIONS,
    SEARCH,
    SEARCH_RESULTS,
    INFO,
    ABOUT
}
