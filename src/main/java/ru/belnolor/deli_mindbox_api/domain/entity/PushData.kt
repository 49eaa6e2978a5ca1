/*
 * Holds one push's text, image and buttons; uniqueKey and clickUrl may be omitted and then default
 * to null.
 */
package ru.belnolor.deli_mindbox_api.domain.entity

data class PushData(
	val uniqueKey: String? = null,
	val title: String,
	val message: String,
	val imageUrl: String,
	val clickUrl: String? = null,
	val buttons: List<PushAction>
)
