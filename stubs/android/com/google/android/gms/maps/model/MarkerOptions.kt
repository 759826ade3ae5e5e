// Stand-in for Google Play services' MarkerOptions (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps.model

/** What a new marker will be: where, its title and its icon. */
class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        this.icon = icon
        return this
    }
}
