/*
 * Serializable pair of a string payload and a Class reference.
 */
package ru.belnolor.core.navigation

import java.io.Serializable

data class SerializedField(val stringData: String, val clazz: Class<*>): Serializable
