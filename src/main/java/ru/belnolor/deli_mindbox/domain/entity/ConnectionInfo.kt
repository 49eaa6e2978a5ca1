/*
 * Bundles hub, installation and access-key strings into one immutable value with value equality.
 */
package ru.belnolor.deli_mindbox.domain.entity

internal data class ConnectionInfo(
	val hubName: String,
	val installationId: String,
	val nameSpace: String,
	val sharedAccessKeyName: String,
	val sharedAccessKey: String
)
