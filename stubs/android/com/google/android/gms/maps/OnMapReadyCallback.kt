// Stand-in for Google Play services' map callback (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps

/** Told once the map can be used. */
interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
