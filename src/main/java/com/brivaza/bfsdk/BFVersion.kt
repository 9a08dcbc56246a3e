/*
 * Represents a dotted numeric version and orders versions component by component as integers,
 * treating missing components as 0. So "1.10" sorts after "1.9", and "1.2" equals "1.2.0".
 */
package com.brivaza.bfsdk

class BFVersion(val version: String) : Comparable<BFVersion> {

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other == null) {
            return false
        }

        return this.javaClass == other.javaClass && compareTo(other as BFVersion) == 0
    }

    override fun hashCode(): Int {
        // Dropping trailing zeros keeps hashing consistent with equals: "1.2.0" and "1.2" both
        // hash the list [1, 2].
        return version.split('.').map { it.toInt() }.dropLastWhile { it == 0 }.hashCode()
    }

    override fun compareTo(other: BFVersion): Int {
        val current = version.split('.')
        val newVersion = other.version.split('.')

        val total = maxOf(current.size, newVersion.size)

        for (i in 0 until total) {
            val currentToCompare = if (i < current.size) current[i].toInt() else 0
            val newToCompare = if (i < newVersion.size) newVersion[i].toInt() else 0

            if (currentToCompare < newToCompare) {
                return -1
            }
            if (currentToCompare > newToCompare) {
                return 1
            }
        }

        return 0
    }
}
