/*
 * Describes one push button by its unique key, text and URL.
 */
package ru.belnolor.deli_mindbox_api.domain.entity

data class PushAction(
	val uniqueKey: String,
	val text: String,
	val url: String
)
