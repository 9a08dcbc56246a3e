package com.brivaza.bfsdk.player

/**
 * Private constructor, so this class cannot be instantiated.
 */
class PlayerUtils private constructor()
