/*
 * Tracks the device position from the GPS and network providers and formats it as hemisphere
 * letters and degree/minute/second strings. Construction and refresh() both run updateListening,
 * which rechecks location permission and the positionInfoSave setting and registers this listener
 * once. The first onLocationChanged stores the coordinates, marks a fix and unregisters, so
 * another refresh() is needed to get a newer position. isLocationAvailable combines these flags
 * with provider state, and callers should check it before relying on latitude and longitude.
 */
package com.lanvivio.soda.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.lanvivio.camera_common.util.LogUtils
import com.lanvivio.soda.App
import com.lanvivio.soda.dialog.PermissionGroup

class GpsLocationTracker(private val context: Context) : LocationListener {
    companion object {
        val tag = "d"
    }

    /**
     * Stays 0.0 until the first fix arrives.
     */
    private var _latitude = 0.0
    val latitude: Double get() = _latitude
    private var _longitude = 0.0
    val longitude: Double get() = _longitude

    /**
     * Prevents a second registration while updates are active.
     */
    private var updatesRequested = false
    /**
     * Never cleared once set, so an old fix still counts after updates stop.
     */
    private var hasFix = false
    private var hasPermission = false
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    init{
        updateListening()
    }

    override fun onLocationChanged(location: Location?) {
        location?.apply {
            _latitude = location.latitude
            _longitude = location.longitude
            hasFix = true
            LogUtils.logError(tag, "onLocationChanged: ${latitude} x $longitude")
        }
        // Unsubscribes after a single callback, even when the location is null.
        stopListening()
    }
    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    fun refresh() {
        updateListening()
    }

    fun stopListening() {
        removeUpdates()
        updatesRequested = false
    }

    fun isLocationAvailable(): Boolean {
        val isGpsAvailable =
            (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
                    || locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true)
        LogUtils.logError(tag, "isGpsInfoAvailable: ${hasFix}, ${isGpsAvailable}, ${App.getCameraSettings().positionInfoSave}")
        LogUtils.logError(tag, "isGpsInfoAvailable: Location Permission -  ${hasPermission}")
        // All four must hold: permission, a fix, the GPS or network provider enabled, and the
        // save-position setting.
        return hasPermission && hasFix && isGpsAvailable && App.getCameraSettings().positionInfoSave
    }

    fun getLatitudeRef(): String {
        return if (_latitude < 0) "S" else "N"
    }

    fun getLongitudeRef(): String {
        return if (_longitude < 0) "W" else "E"
    }

    fun getLatitudeDms(): String {
        return toDms(_latitude)
    }

    fun getLongitudeDms(): String {
        return toDms(_longitude)
    }

    private fun updateListening() {
        hasPermission = PermissionGroup.LOCATION.isGranted(context)
        val isGpsEnabled = App.getCameraSettings().positionInfoSave
        // When permission is missing but the setting is on, nothing is requested or stopped.
        if (hasPermission && !updatesRequested && isGpsEnabled) {
            updatesRequested = requestUpdates()
        } else if (!isGpsEnabled) {
            stopListening()
        }
    }

    private fun requestUpdates(): Boolean {
        // Without a LocationManager the result is false; a SecurityException from a revoked
        // permission is caught and also gives false.
        return try {
            locationManager?.run {
                // Asks for updates at least 5000 ms and 5 m apart on each provider.
                requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 5f, this@GpsLocationTracker)
                requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 5f, this@GpsLocationTracker)
                true
            } ?: false
        } catch (e: SecurityException) {
            e.printStackTrace()
            false
        }
    }

    private fun removeUpdates() {
        locationManager?.removeUpdates(this)
    }

    @Synchronized
    private fun toDms(latOrLong: Double): String {
        val builder = StringBuilder(20)
        builder.setLength(0)
        // The sign is dropped here and expressed only through getLatitudeRef and getLongitudeRef.
        var num = Math.abs(latOrLong)
        val degrees = Integer.valueOf(num.toInt()).toDouble()
        num *= 60.0
        num -= degrees * 60.0
        val minutes = Integer.valueOf(num.toInt()).toDouble()
        // Seconds are scaled by 1000 and truncated, so 37.5 gives degrees 37, minutes 30, seconds
        // 0 and returns "37/1,30/1,0/1000," with the trailing comma.
        num = (num * 60.0 - minutes * 60.0) * 1000.0
        return builder.append(degrees.toInt().toString() + "/1,")
            .append(minutes.toInt().toString() + "/1,")
            .append(num.toInt().toString() + "/1000,")
            .toString()
    }

}
