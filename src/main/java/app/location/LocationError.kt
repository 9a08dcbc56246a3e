package app.location

/**
 * Root for location failures, so they can be thrown and caught as one Throwable type.
 */
abstract class LocationError : Throwable()
