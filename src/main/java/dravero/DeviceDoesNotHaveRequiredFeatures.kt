/*
 * Thrown when no allowed location source has its device feature.
 */
package dravero

data class DeviceDoesNotHaveRequiredFeatures(val blockMessage: String?): DraveRoError()
