/*
 * Gathers app-wide constants in one place: string keys, integer request codes, two view-type ids
 * and a delay as a Long. Several constants share a value, so an entry stored under one name is
 * read back under the other; check for clashes before adding or changing a value.
 */
package com.brivaza.bfcommon

const val IMAGE_URL =
    "ShowCardActivity_image_url"
const val IMAGE_OVERRIDE_KEY =
    "ShowCardActivity_image_override_url"
const val TITLE_KEY =
    "DetailsPanelActivity_title"
const val DESCRIPTION_KEY =
    "DetailsPanelActivity_desc"
const val SECTION_KEY =
    "DetailsPanelActivity_section"
const val SITE_KEY =
    "DetailsPanelActivity_site"
const val BROADCAST_KEY =
    "broadcast"
const val BROADCAST_OVERRIDE_KEY =
    "broadcast_override"

const val BROADCAST_PARAMS_KEY =
    "broadcast_params"
const val SITES_KEY =
    "sites"
const val SITE_PARAMS_KEY =
    "site_params"

const val PUSH_KEY =
    "push"

const val SECTIONS_KEY =
    "sections"
const val SEARCH_KEY =
    "search"

const val VSS_PARAMS_KEY =
    "vss_params"
const val SPONSOR_PARAMS_KEY =
    "sponsors_params"
const val LABELS_KEY =
    "labels"
const val SITE_LABEL_KEY =
    "site_label"
const val APP_LABEL_KEY =
    "apps_label"
const val BROADCAST_LABEL_KEY =
    "broadcast_label"
const val NEWS_LABEL_KEY =
    "news_label"

/**
 * Holds "push", the same value as PUSH_KEY, so the two names address one and the same entry
 * wherever they serve as keys.
 */
const val LINKS_KEY =
    "push"
const val EDIT_SITES_KEY =
    "edit_sites"
const val NEWS_PARAMS_KEY =
    "news_params"
const val APP_PARAMS_KEY =
    "apps_params"

const val SEARCH_TYPE_KEY =
    "searchType"
const val SEARCH_TITLE_KEY =
    "searchedTitle"
const val SEARCH_AFTER_DATE_KEY =
    "searchedAfterDate"
const val SEARCH_BEFORE_DATE_KEY =
    "searchedBeforeDate"
const val SEARCH_SECTION_ID_KEY =
    "searchedSectionId"
const val SETTINGS_KEY =
    "settings"
const val BROADCAST_LABEL_PLURAL_KEY =
    "broadcast_label_plural"
const val DATE_KEY =
    "date"

const val APP_CONFIG_KEY =
    "app_config"

/**
 * Same value as SEARCH_KEY, so the two cannot be stored side by side in one bundle or map.
 */
const val USER_MANAGEMENT_KEY =
    "search"

// A constant to hold the background image
const val BACKGROUND_IMAGE_URI =
    "BackgroundActivity_image"

//  Intent codes
const val TOKEN_USER_LOGIN_REQUEST = 1003

const val USER_PAY_WALL_REQUEST = 1004

const val REDIRECT_TO_LOGIN_REQUEST = 1002

const val AUTHENTICATION_TO_PLAY_BROADCAST_REQUEST = 1000
const val LOGIN_FOR_AUTHENTICATION_REQUEST = 1001

/**
 * Shares 1004 with USER_PAY_WALL_REQUEST, so a returned result with this code alone cannot show
 * which of the two requests produced it.
 */
const val PLAY_BROADCAST_FULL_SCREEN_REQUEST = 1004

const val IS_SHOWN_KEY =
    "is_shown"

const val STACK_COUNT_KEY =
    "stack_count"

const val RECEIVE_BROADCAST_FROM_KEY =
    "received_broadcast_from"

const val RECEIVE_BROADCAST_FROM_CELL =
    "received_broadcast_from_cell"

const val RECEIVE_BROADCAST_FROM_PRESENTATION =
    "received_broadcast_from_presentation"

/**
 * Distinct integers 0 and 1 so the two kinds can be told apart; any new kind needs another unused
 * value.
 */
const val BROADCAST_VIEW_TYPE = 0
const val REFRESH_VIEW_TYPE = 1

const val PLAYER_ACTIVITY_INTENT_TYPE_KEY =
    "PLAYER_ACTIVITY_INTENT_TYPE_KEY"
const val PLAYER_ACTIVITY_INTENT_TYPE_NORMAL =
    "NORMAL"
const val PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION =
    "FROM_NOTIFICATION"

const val SHOW_CARD_UPDATE_DELAY = 500L

//  A constant to hold the current default theme color
const val PRIMARY_THEME_COLOR_KEY =
    "primary_theme_color"

const val SECONDARY_THEME_COLOR_KEY =
    "seconday_theme_color"

const val VIEW_MODEL_KEY =
    "ViewModelKey"

const val BUNDLE_FRAGMENT_TYPE_KEY =
    "BundleFragment"

/**
 * Each screen slot (central, left, right) gets a pair of keys, one for its fragment type and one
 * for its bundle; the values contain spaces, which bundle keys allow.
 */
const val CENTRAL_FRAGMENT_TYPE =
    "Central Fragment Type"

const val CENTRAL_BUNDLE =
    "Central Bundle"

const val LEFT_FRAGMENT_TYPE =
    "Left Fragment Type"

const val LEFT_BUNDLE =
    "Left Bundle"

const val RIGHT_FRAGMENT_TYPE =
    "Right Fragment Type"

const val RIGHT_BUNDLE =
    "Right Bundle"

// The variable that holds the boolean determining whether or not the player in mobile presentation mode
// is in fullscreen or card mode
const val PRESENTATION_MODE_IS_FULLSCREEN_KEY =
    "player_presentation_mode"

// The variable that holds a flag of whether or not the app is whitelabeled
const val IS_WHITE_LABELED_KEY = "is_white_labeled"

const val DOMAIN_KEY = "domain"

const val IS_LOADING_KEY = "is_loading"

// Developer keys
const val DEV_DEBUG_UI_KEY = "@PPD&BUG"
/**
 * The backslash escapes the dollar sign so Kotlin keeps it literal instead of treating it as a
 * string template.
 */
const val DEV_CACHE_RESET_KEY = "C@\$H&RESET"
const val DEV_SUPPORT_KEY = "\$upport"
