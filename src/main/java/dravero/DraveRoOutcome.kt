/*
 * Base type for non-failing results returned from fetchLocation.
 */
package dravero

abstract class DraveRoOutcome
