/*
 * Shared singleton Throwable for a failed liveness session, carrying no message.
 */
package ru.belnolor.kyc.domain.exceptions

object LivenessSessionException : Throwable()
