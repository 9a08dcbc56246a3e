/*
 * Builds BFVersion values from a dotted string, which is checked against a digits-and-dots
 * pattern, or from an integer code.
 */
package com.brivaza.bfsdk

object BFVersionFactory {

    private fun isCorrectVersionPattern(version: String): Boolean {
        return Regex("[0-9]+(\\.[0-9]+)*").matches(version)
    }

    fun createBFVersion(versionCode: Int): BFVersion {
        val versionName = convertVersionCodeToName(versionCode)

        return BFVersion(versionName)
    }

    fun convertVersionCodeToName(versionCode: Int): String {
        val versionStr = versionCode.toString()

        // Drops the first two digits and inserts dots at indices 2 and 5: 12345678 becomes
        // "345678", then "34.56.78". Codes with fewer than six digits make the string operations
        // throw.
        val version = StringBuilder(versionStr.removeRange(0, 2))
        version.insert(2, ".")
        version.insert(5, ".")
        return version.toString()
    }

    fun createBFVersion(version: String): BFVersion? {
        return if (!isCorrectVersionPattern(version))
            null
        else
            BFVersion(version)
    }
}
