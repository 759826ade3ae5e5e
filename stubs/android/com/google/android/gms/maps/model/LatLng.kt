// Stand-in for Google Play services' LatLng (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps.model

/** A point on the earth, in degrees. */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
