// Stand-in for Google Play services' GoogleMap (play-services-maps needs Google Play services, which this host lacks):
// nothing is drawn; the markers, the camera, the padding and the listeners are kept as state, and a click or a long
// click is delivered by calling the listener it was given to (mapClickListener, mapLongClickListener).
package com.google.android.gms.maps

import android.location.Location
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** A map's state: its markers, camera, padding, settings and listeners. */
class GoogleMap {
    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location)
    }

    val uiSettings = UiSettings()
    /**
     * This is only a flag here. Google Maps throws SecurityException when it is set without
     * location permission.
     */
    var isMyLocationEnabled: Boolean = false

    /** The markers on the map, oldest first. */
    val markers: MutableList<Marker> = ArrayList()

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    /** left, top, right, bottom. */
    var padding: IntArray = IntArray(4)
        private set

    var mapClickListener: OnMapClickListener? = null
        private set
    var mapLongClickListener: OnMapLongClickListener? = null
        private set
    var myLocationChangeListener: OnMyLocationChangeListener? = null
        private set

    fun addMarker(options: MarkerOptions): Marker {
        // A missing position becomes 0,0 here, whereas Google Maps rejects such options with
        // IllegalArgumentException.
        val marker = Marker(options.position ?: LatLng(0.0, 0.0), options.title, options.icon)
        markers.add(marker)
        return marker
    }

    fun clear() {
        markers.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        // The camera jumps at once here, whereas Google Maps animates the move over time.
        cameraPosition = update.position
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        mapLongClickListener = listener
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) {
        myLocationChangeListener = listener
    }
}
