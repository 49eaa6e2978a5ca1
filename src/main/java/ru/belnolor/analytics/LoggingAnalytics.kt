/*
 * A backend that prints each event and each user-property map to standard output.
 */
package ru.belnolor.analytics

class LoggingAnalytics : Analytics {

    /**
     * An event targets this backend by listing "logging" in its analytics list.
     */
    override val name = NAME

    override fun send(event: AnalyticEvent) {
        println("LoggingAnalytics, Event occurred: $event")
    }

    override fun setUserProperty(properties: Map<String, String>) {
        println("LoggingAnalytics, Properties occurred: $properties")
    }

    companion object {
        private const val NAME = "logging"
    }
}
