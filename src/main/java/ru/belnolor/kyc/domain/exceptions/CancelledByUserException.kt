/*
 * Shared singleton Throwable signalling that the user cancelled, with a fixed message.
 */
package ru.belnolor.kyc.domain.exceptions

object CancelledByUserException : Throwable("Cancelled by user")
