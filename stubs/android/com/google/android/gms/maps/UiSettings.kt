// Stand-in for Google Play services' map UI settings (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps

/** The map's controls and gestures, kept as set. */
class UiSettings {
    var isZoomControlsEnabled: Boolean = false
    var isRotateGesturesEnabled: Boolean = true
    var isScrollGesturesEnabled: Boolean = true
    var isTiltGesturesEnabled: Boolean = true
    var isMyLocationButtonEnabled: Boolean = false
}
