/*
 * Contract for checking and requesting runtime permissions for camera, location and external
 * storage, with one group of methods per permission.
 */
package ru.belnolor.core.domain

import ru.belnolor.core.domain.entity.PermissionResult

import io.reactivex.Single

interface PermissionsRepo {

    fun isGrantedCameraPermission(): Boolean

    /**
     * Request methods return a Single with either a plain granted flag or a PermissionResult for
     * callers that need more detail.
     */
    fun requestCameraPermission(): Single<Boolean>

    fun requestCameraPermissionResult(): Single<PermissionResult>

    fun isGrantedGeoPermissions(): Boolean

    fun requestGeoPermissions(): Single<Boolean>

    fun requestGeoPermissionResult(): Single<PermissionResult>

    fun isGrantedWriteExternalPermissions(): Boolean

    fun requestWriteExternalStoragePermission(): Single<Boolean>

    fun requestWriteExternalStoragePermissionResult(): Single<PermissionResult>

    fun requestReadExternalStoragePermission(): Single<Boolean>

    fun requestReadExternalStoragePermissionResult(): Single<PermissionResult>
}
