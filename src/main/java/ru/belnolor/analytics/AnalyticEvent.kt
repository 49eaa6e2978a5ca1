/*
 * Holds one event: its name, its parameters, and the backend names meant to receive it.
 */
package ru.belnolor.analytics

data class AnalyticEvent(
    val name: String,
    val params: Map<String, Any> = emptyMap(),
    val analytics: List<String> = emptyList(),
)
