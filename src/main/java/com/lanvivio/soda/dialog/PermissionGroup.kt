/*
 * Turns fixed sets of runtime permissions into enum constants that can request and check
 * themselves. Callers attach listeners with the with methods, then call request from an Activity.
 * The collected answers go to exactly one callback: all granted, some permanently denied, or
 * otherwise revoked. Each constant is a single app-wide instance, so its listeners and pending
 * subscription are shared by all callers.
 */
package com.lanvivio.soda.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

enum class PermissionGroup(private val manifest: Array<String>) {
    /**
     * ESSENTIAL joins the CAMERA and STORAGE arrays, so it requests and checks all three
     * permissions together.
     */
    CAMERA(arrayOf(Manifest.permission.CAMERA)), STORAGE(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
            .permission.WRITE_EXTERNAL_STORAGE)), LOCATION(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest
            .permission.ACCESS_COARSE_LOCATION)), ESSENTIAL(CAMERA.manifest + STORAGE.manifest);
    private var disposable: Disposable? = null

    var grantListener: GrantListener? = null
    var revokeListener: RevokeListener? = null
    var doNotRequestListener: DoNotRequestListener? = null
        private set

    fun withGrantListener(grantListener: GrantListener) = apply { this.grantListener = grantListener }
    fun withRevokeListener(revokeListener: RevokeListener) = apply { this.revokeListener = revokeListener }
    fun withDoNotRequestListener(doNotRequestListener: DoNotRequestListener) = apply {
        this.doNotRequestListener = doNotRequestListener
    }

    fun request(activityContext: Context) {
        // A null or disposed subscription means nothing is pending, so a call made while a request
        // is still open is ignored.
        if (disposable?.isDisposed == false) {
            return
        }

        // The context must be an Activity or the cast throws. toList waits for every answer before
        // deciding, so STORAGE with read granted and write denied, but with a rationale still
        // allowed, ends in onRevoked.
        disposable = RxPermissions(activityContext as Activity).requestEach(manifest)
                .toList()
                .subscribeBy(onError = Throwable::printStackTrace) {
                    // Denied permissions without a rationale to show were set to "never ask again"
                    when {
                        it.all { it.granted } -> grantListener?.onGranted()
                        it.filter { !it.granted }.any { !it.shouldShowRequestPermissionRationale } -> doNotRequestListener?.onNeverAskAgain(it.filter
                        { !it.granted }.map { it.name })
                        else -> revokeListener?.onRevoked()
                    }
                    // Grant and revoke listeners are cleared after each result and must be
                    // attached again before the next request, while doNotRequestListener stays
                    // set.
                    disposable?.dispose()
                    grantListener = null
                    revokeListener = null
                }
    }

    fun isGranted(context: Context): Boolean {
        // Every permission in the group must be granted, so LOCATION with only coarse granted
        // returns false.
        return manifest.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun isMissing(context: Context): Boolean {
        return isGranted(context).not()
    }

    interface GrantListener {
        fun onGranted()
    }

    interface RevokeListener {
        fun onRevoked()
    }

    interface DoNotRequestListener {
        fun onNeverAskAgain(names: List<String>)
    }

    companion object LocationChecker {
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
    }
}
