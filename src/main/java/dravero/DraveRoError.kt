/*
 * Throwable base shared by the geo-check error types, so callers catch them together.
 */
package dravero

abstract class DraveRoError: Throwable()
