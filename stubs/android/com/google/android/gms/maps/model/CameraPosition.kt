// Stand-in for Google Play services' CameraPosition (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps.model

/** Where the camera looks and how close. */
data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
