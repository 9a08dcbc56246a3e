package com.brivaza.bfandroid.ui.fragment

/**
 * A header row in a cell container; it spans the whole row.
 */
class CellSectionHeader(val label: String)
