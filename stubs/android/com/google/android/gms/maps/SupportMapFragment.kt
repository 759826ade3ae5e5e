// Stand-in for Google Play services' SupportMapFragment (play-services-maps needs Google Play services, which this
// host lacks): a plain androidx Fragment with an empty view that hands its one GoogleMap to getMapAsync's callback.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/** The map's place on screen; the map itself is state only (see GoogleMap). */
class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    /**
     * This is an empty tinted frame, where the real fragment draws map tiles.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE6)) }

    /** Like the real one, the callback runs later on the main thread. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
