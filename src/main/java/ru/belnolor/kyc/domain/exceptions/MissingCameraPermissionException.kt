/*
 * Shared singleton Throwable signalling a missing camera permission, with a fixed message.
 */
package ru.belnolor.kyc.domain.exceptions

object MissingCameraPermissionException : Throwable("Missing camera permission")
