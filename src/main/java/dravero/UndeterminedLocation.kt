/*
 * Thrown when no location could be found or processed.
 */
package dravero

data class UndeterminedLocation(val blockMessage: String?): DraveRoError()
