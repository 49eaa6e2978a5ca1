/*
 * Pairs an endpoint id with a key as one immutable value.
 */
package ru.belnolor.deli_mindbox.domain.entity

internal data class MindboxSettings(
	val endpointId: String,
	val mindboxKey: String
)
