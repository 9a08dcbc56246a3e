/*
 * Immutable holder for a broadcast filter: title, section id and optional date bounds.
 */
package com.brivaza.bfsdk.viewmodels

import java.util.Date

class BroadcastFilterModel (val filteredTitle: String,
                            val filteredSectionId: Long,
                            val filteredAfterDate: Date?,
                            val filteredBeforeDate: Date?
) {}
