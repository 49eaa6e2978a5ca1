package ru.belnolor.core.domain

import ru.belnolor.core.domain.entity.PermissionResult

import io.reactivex.Single as RxSingle

/**
 * Most permissions have a sync check, a Boolean request and a PermissionResult request. Read
 * storage has no check.
 */
interface PermissionsRepo {

    fun isGrantedCameraPermission(): Boolean

    fun requestCameraPermission(): RxSingle<Boolean>

    fun requestCameraPermissionResult(): RxSingle<PermissionResult>

    fun isGrantedGeoPermissions(): Boolean

    fun requestGeoPermissions(): RxSingle<Boolean>

    fun requestGeoPermissionResult(): RxSingle<PermissionResult>

    fun isGrantedWriteExternalPermissions(): Boolean

    fun requestWriteExternalStoragePermission(): RxSingle<Boolean>

    fun requestWriteExternalStoragePermissionResult(): RxSingle<PermissionResult>

    fun requestReadExternalStoragePermission(): RxSingle<Boolean>

    fun requestReadExternalStoragePermissionResult(): RxSingle<PermissionResult>
}
