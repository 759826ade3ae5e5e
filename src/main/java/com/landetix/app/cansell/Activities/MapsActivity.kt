/*
 * Lets the user view or pick a point on a Google map and hands it back to the calling screen as a
 * result intent. onCreate reads the launch extras (coordinates, read-only and shop flags, initial
 * address), picks the marker icon and checks location permission; it asks for the map only once
 * permission is held, and otherwise the permission callback asks for it. onMapReady then either
 * follows the device's first location fix or marks the given coordinates. In editable mode a tap
 * or long press moves the marker and runs reverseGeocode on a background thread, which stores
 * state, city, addressText and selectedLocation back on the UI thread. Submit returns those
 * fields, while back returns the launch values.
 */
package com.landetix.app.cansell.Activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.orhanobut.logger.Logger
import com.landetix.app.cansell.Base.AppSettings
import com.landetix.app.cansell.Base.BaseActivity
import com.landetix.app.cansell.CustomViews.animatedConstraintLayout
import com.landetix.app.cansell.Helper.AppHelpers
import com.landetix.dev.cansell.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.jetbrains.anko.doAsync
import java.io.IOException
import java.util.Locale

class MapsActivity : BaseActivity(), GoogleMap.OnMapLongClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady; the listeners that dereference it with !! are only registered after
     * it is assigned.
     */
    private var map: GoogleMap? = null
    /**
     * Launch coordinates; 0.0/0.0 means none were given, which makes onMapReady follow the device
     * location instead of placing a marker.
     */
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0
    private var mapFragment: SupportMapFragment? = null
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private var addressText = ""
    private var city = ""
    private var state = ""
    private var featureName = ""
    /**
     * Written only after a successful reverse geocode, so submitting before any lookup finishes
     * returns (0.0, 0.0).
     */
    private var selectedLocation = LatLng(0.0, 0.0)
    private val zoomLevel = 15F
    /**
     * Lets the first location fix move the camera once; cleared by that fix and by any marker
     * placement so the camera stops jumping to the device.
     */
    private var followMyLocation = true
    /**
     * Overwritten from extras when any are present, and Bundle.getBoolean gives false for a
     * missing key, so extras without READ_ONLY make the map editable.
     */
    private var readOnly = true
    private var shop = true
    private var markerIcon = R.drawable.ic_location
    private var initialAddress = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        BaseActivity.ActivityBuilder(this)
            .setFlags()
            .setLayout(R.layout.activity_maps)
            .build()

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // Stays hidden until reverseGeocode has an address to show.
        findViewById<animatedConstraintLayout>(R.id.addressBox).visibility = View.GONE

        // Check & Request Permission
        if (!hasLocationPermission())
            // No map is requested on this path; onRequestPermissionsResult requests it once both
            // permissions are granted.
            requestLocationPermission()
        else
            mapFragment!!.getMapAsync(this)

        if (intent.extras != null) {
            // Both values must be strictly positive to be taken; for example 35.7/51.4 is kept,
            // while any zero or negative value leaves both at 0.0.
            if (intent.extras!!.getDouble("latitude") > 0.0) {
                if (intent.extras!!.getDouble("longitude") > 0.0) {
                    latitude = intent.extras!!.getDouble("latitude")
                    longitude = intent.extras!!.getDouble("longitude")
                }
            }
            readOnly = intent.extras!!.getBoolean("READ_ONLY")
            shop = intent.extras!!.getBoolean("SHOP")
            // Whenever extras exist, ADDRESS_TEXT must be among them or the !! throws.
            initialAddress = intent.extras!!.getString("ADDRESS_TEXT")!!
        }

        // Chosen once here; every marker placed later uses this icon.
        markerIcon =
            if (shop)
                R.drawable.ic_location_shop
            else
                R.drawable.ic_location_user

        if (readOnly) {
            val choosBTN: TextView = findViewById(R.id.choose_location)
            choosBTN.text = AppHelpers.toStyledText(initialAddress)
        }

        val submitBTN: AppCompatImageView = findViewById(R.id.submitBTN)
        submitBTN.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                val returnIntent = Intent()
                // Empty fields are left out, so the caller sees no key for them; the trim drops
                // all characters up to and including space, control characters too.
                if (addressText.isNotEmpty())
                    returnIntent.putExtra("address", addressText.trim { it <= ' ' })
                if (city.isNotEmpty())
                    returnIntent.putExtra("city", city.trim { it <= ' ' })
                if (state.isNotEmpty())
                    returnIntent.putExtra("state", state.trim { it <= ' ' })

                // Coordinates are always returned, even when no lookup has succeeded yet.
                returnIntent.putExtra("latitude", selectedLocation.latitude)
                returnIntent.putExtra("longitude", selectedLocation.longitude)
                setResult(RESULT_OK, returnIntent)
                finish()
            }

        })

    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.isZoomControlsEnabled = true
        googleMap.uiSettings.isRotateGesturesEnabled = true
        googleMap.uiSettings.isScrollGesturesEnabled = true
        googleMap.uiSettings.isTiltGesturesEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = true

        // The my-location layer needs both permissions; enabling it without them would raise a
        // SecurityException.
        if (hasLocationPermission())
            googleMap.isMyLocationEnabled = true

        map = googleMap

        val givenLocation = LatLng(latitude, longitude)
        // Zero coordinates mean nothing was passed in, so the camera waits for the first location
        // fix; otherwise the given point is marked and framed.
        if (map != null && latitude == 0.0 && longitude == 0.0) {
            map!!.setOnMyLocationChangeListener(object : GoogleMap.OnMyLocationChangeListener {

                override fun onMyLocationChange(myLocation: Location) {
                    if (followMyLocation) {
                        map!!.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    myLocation.latitude,
                                    myLocation.longitude
                                ), zoomLevel
                            )
                        )
                        // Cleared after the first fix so later fixes don't pull the camera back
                        // while the user pans.
                        followMyLocation = false
                    }
                }
            })
        } else {
            followMyLocation = false
            map!!.addMarker(
                MarkerOptions().icon(
                    AppHelpers.bitmapDescriptorFromResource(
                        applicationContext,
                        markerIcon
                    )
                ).position(givenLocation).title(getString(R.string.your_location))

            )
            map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(givenLocation, zoomLevel))
        }

        // The bottom padding equals the peekHeight dimension, keeping controls and the camera
        // target above that strip of the screen.
        map!!.setPadding(
            0,
            0,
            10,
            resources.getDimension(R.dimen.peekHeight).toInt()
        )

        // Tap and long press behave the same: clear, mark, zoom and geocode; read-only mode
        // registers neither, so the map only shows the marker.
        if (!readOnly) {

            map!!.setOnMapLongClickListener(this)

            map!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {

                override fun onMapClick(latLng: LatLng) {
                    // Clearing first keeps a single marker on the map.
                    map!!.clear()
                    followMyLocation = false
                    map!!.addMarker(
                        MarkerOptions().icon(
                            AppHelpers.bitmapDescriptorFromResource(
                                applicationContext,
                                markerIcon
                            )
                        ).position(latLng).title(
                            getString(
                                R.string.your_location
                            )
                        )
                    )
                    map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
                    // The geocoder call blocks, so it must not run on the UI thread.
                    doAsync { reverseGeocode(latLng) }
                }

            })
        }

    }

    /**
     * False as soon as any one permission is missing, so both must be granted.
     */
    private fun hasLocationPermission(): Boolean {
        for (x in locationPermissions) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    x
                ) != PackageManager.PERMISSION_GRANTED
            )
                return false
        }
        return true
    }

    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            locationPermissions,
            permissionRequestCode
        )
    }

    /**
     * Re-checks the live permission state rather than reading grantResults, and ignores any other
     * request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        when (requestCode) {
            permissionRequestCode -> {
                if (!hasLocationPermission())
                    AppHelpers.showToast("عدم دسترسی به مجوزهای مورد نیاز !")

                else
                    mapFragment!!.getMapAsync(this)
            }
        }

    }


    /**
     * Same steps as the tap handler registered in onMapReady.
     */
    override fun onMapLongClick(latLng: LatLng) {
        map!!.clear()
        followMyLocation = false
        map!!.addMarker(
            MarkerOptions().icon(AppHelpers.bitmapDescriptorFromResource(applicationContext, markerIcon))
                .position(latLng)
                .title(getString(R.string.your_location))
        )
        map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
        doAsync { reverseGeocode(latLng) }
    }

    /** Runs off the UI thread, since the lookup blocks on the network; the views are set on it. */
    private fun reverseGeocode(latLng: LatLng) {
        // The fa locale asks the geocoder for address parts in that language.
        val geocoder = Geocoder(this, Locale("fa"))
        try {
            // At most one result is requested; an empty list makes addresses[0] throw
            // IndexOutOfBoundsException, caught below, so the UI and selectedLocation stay
            // unchanged.
            val addresses: List<Address> = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            // This local shadows the field; the field is only updated on the UI thread below.
            var addressText = ""
            try {
                // Each part has its own try so that a null part, which fails the assignment to a
                // non-null field, skips only that part: state "A", city null, feature "C" gives
                // "A, C".
                state = addresses[0].adminArea
                if (addressText.isNotEmpty())
                    addressText += ", "
                addressText += state
            } catch (e: NullPointerException) {
                if (AppSettings.isDebugMode)
                    e.localizedMessage?.let { Logger.e(it) }
            }

            try {
                city = addresses[0].locality
                if (addressText.isNotEmpty())
                    addressText += ", "
                addressText += city
            } catch (e: NullPointerException) {
                if (AppSettings.isDebugMode)
                    e.localizedMessage?.let { Logger.e(it) }
            }

            try {
                featureName = addresses[0].featureName
                if (addressText.isNotEmpty())
                    addressText += ", "
                addressText += featureName
            } catch (e: NullPointerException) {
                if (AppSettings.isDebugMode)
                    e.localizedMessage?.let { Logger.e(it) }
            }

            // Views can only be touched on the UI thread; selectedLocation is set here together
            // with the text, so the submitted point always matches the shown address.
            runOnUiThread {
                this.addressText = addressText
                val tv: TextView = findViewById(R.id.addressTXT)
                tv.text = addressText
                val addressBox: animatedConstraintLayout = findViewById(R.id.addressBox)
                addressBox.show()
                selectedLocation = latLng
            }
        } catch (e: IOException) {
            if (AppSettings.isDebugMode)
                e.localizedMessage?.let { Logger.e(it) }
        } catch (e: IndexOutOfBoundsException) {
            if (AppSettings.isDebugMode)
                e.localizedMessage?.let { Logger.e(it) }
        } catch (e: IllegalStateException) {
            if (AppSettings.isDebugMode)
                e.localizedMessage?.let { Logger.e(it) }
        }

    }

    /**
     * Back reports RESULT_OK with the launch address and coordinates, not the picked point, so a
     * back press leaves the caller's values unchanged.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        if (initialAddress.isNotEmpty())
            returnIntent.putExtra("address", initialAddress)
        returnIntent.putExtra("latitude", latitude)
        returnIntent.putExtra("longitude", longitude)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    companion object {
        /**
         * Shared by requestLocationPermission and onRequestPermissionsResult to match the callback
         * to this request.
         */
        private var permissionRequestCode = 100

    }

}
