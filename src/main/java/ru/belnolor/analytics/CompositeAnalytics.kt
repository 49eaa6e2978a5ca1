/*
 * Sends each event, in list order, to every wrapped backend whose isShouldPost accepts it.
 */
package ru.belnolor.analytics

class CompositeAnalytics(
    private val analytics: List<Analytics>,
) : Analytics {

    override val name = NAME

    override fun send(event: AnalyticEvent) {
        analytics
            .asSequence()
            .filter { it.isShouldPost(event) }
            .forEach { it.send(event) }
    }

    companion object {
        const val NAME = "composite"
    }
}
