// Stand-in for Google Play services' Marker (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps.model

/** A marker placed on a map. */
class Marker(val position: LatLng, val title: String?, val icon: BitmapDescriptor?)
