/*
 * Thrown when no allowed location source has its device permission.
 */
package dravero

data class DeviceDoesNotHaveRequiredPermissions(val blockMessage: String?): DraveRoError()
