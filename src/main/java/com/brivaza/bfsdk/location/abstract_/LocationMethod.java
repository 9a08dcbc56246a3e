/*
 * Lists the ways a location can be obtained: triangulation, location services or IP.
 */
package com.brivaza.bfsdk.location.abstract_;

public enum LocationMethod {
    Triangulation,
    LocationServices,
    IP
}
