/*
 * Adds an Array-taking requestEach that feeds one placeholder item into the ensureEach transformer
 * from RxPermissions. That transformer starts the permission request and then emits one Permission
 * result per requested name.
 */
package com.lanvivio.soda.dialog

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

fun RxPermissions.requestEach(permissions: Array<String>): Observable<Permission>
        = ensureEachOnce(this, permissions)

private fun ensureEachOnce(rxPermissions: RxPermissions, manifest: Array<String>): Observable<Permission> {
    val observable = Observable.just(Any())
    return observable.compose(rxPermissions.ensureEach(*manifest))
}
