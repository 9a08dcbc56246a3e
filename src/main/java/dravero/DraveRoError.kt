package dravero

/**
 * Common base for geo check failures, thrown as exceptions.
 */
sealed class DraveRoError(): Throwable()
