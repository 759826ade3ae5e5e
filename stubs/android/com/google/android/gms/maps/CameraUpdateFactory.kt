// Stand-in for Google Play services' camera moves (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/** A camera move: where the camera ends up. */
class CameraUpdate(val position: CameraPosition)

/** Builds camera moves. */
object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(CameraPosition(latLng, zoom))
}
