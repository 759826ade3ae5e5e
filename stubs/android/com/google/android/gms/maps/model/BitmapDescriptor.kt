// Stand-in for Google Play services' marker icons (play-services-maps needs Google Play services, which this host lacks).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** A marker's icon. */
class BitmapDescriptor(val bitmap: Bitmap)

/** Makes marker icons. */
object BitmapDescriptorFactory {
    /**
     * This skips the real factory's check that maps are initialized.
     */
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptor(bitmap)
}
