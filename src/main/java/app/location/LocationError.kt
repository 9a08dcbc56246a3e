package app.location

/**
 * Sealed root for location failures, so they can be thrown and caught as one Throwable type.
 */
sealed class LocationError : Throwable()
