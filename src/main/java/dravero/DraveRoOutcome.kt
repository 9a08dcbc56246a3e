package dravero

/**
 * Base for results returned, not thrown, from fetchLocation.
 */
sealed class DraveRoOutcome()
