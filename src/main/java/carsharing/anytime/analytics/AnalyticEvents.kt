package carsharing.anytime.analytics

import ru.belnolor.analytics.AnalyticEvent

/**
 * Factory for AnalyticEvent values. The Koin module binds it as a `single` to AnalyticsEvents, so
 * every caller shares one implementation.
 */
interface AnalyticEvents {
    fun eventUpperA(): AnalyticEvent
    fun eventUpperB(): AnalyticEvent
    fun eventUpperC(): AnalyticEvent
    fun eventUpperD(): AnalyticEvent
    fun eventUpperE(): AnalyticEvent
    fun eventUpperF(): AnalyticEvent
    fun eventUpperG(): AnalyticEvent
    fun eventUpperH(): AnalyticEvent
    fun eventUpperI(): AnalyticEvent
    fun eventUpperJ(): AnalyticEvent
    /**
     * Unlike most events here, this one takes a count argument. No range is enforced at this
     * level, so the implementation decides how zero or negative values are handled.
     */
    fun eventUpperKIndexed(count: Int): AnalyticEvent
    fun eventUpperL(): AnalyticEvent
    fun eventUpperM(): AnalyticEvent
    fun eventUpperN(): AnalyticEvent
    fun eventUpperO(): AnalyticEvent
    fun eventUpperP(): AnalyticEvent
    fun eventUpperQ(): AnalyticEvent
    fun eventUpperR(): AnalyticEvent
    fun eventUpperS(): AnalyticEvent
    fun eventUpperT(): AnalyticEvent
    fun eventUpperU(): AnalyticEvent
    /**
     * Takes a count argument, like eventUpperKIndexed.
     */
    fun eventUpperVIndexed(count: Int): AnalyticEvent
    fun eventUpperW(): AnalyticEvent
    fun eventUpperX(): AnalyticEvent
    fun eventUpperY(): AnalyticEvent
    fun eventUpperZ(): AnalyticEvent

    /**
     * From A to P each lower event has a partner with a 0 suffix. Q to Z have none, so adding a
     * pair there means adding both methods.
     */
    fun eventLowerA(): AnalyticEvent
    fun eventLowerA0(): AnalyticEvent
    fun eventLowerB(): AnalyticEvent
    fun eventLowerB0(): AnalyticEvent
    fun eventLowerC(): AnalyticEvent
    fun eventLowerC0(): AnalyticEvent
    fun eventLowerD(): AnalyticEvent
    fun eventLowerD0(): AnalyticEvent
    fun eventLowerE(): AnalyticEvent
    fun eventLowerE0(): AnalyticEvent
    fun eventLowerF(): AnalyticEvent
    fun eventLowerF0(): AnalyticEvent
    fun eventLowerG(): AnalyticEvent
    fun eventLowerG0(): AnalyticEvent
    fun eventLowerH(): AnalyticEvent
    fun eventLowerH0(): AnalyticEvent
    fun eventLowerI(): AnalyticEvent
    fun eventLowerI0(): AnalyticEvent
    fun eventLowerJ(): AnalyticEvent
    fun eventLowerJ0(): AnalyticEvent
    fun eventLowerK(): AnalyticEvent
    fun eventLowerK0(): AnalyticEvent
    fun eventLowerL(): AnalyticEvent
    fun eventLowerL0(): AnalyticEvent
    fun eventLowerM(): AnalyticEvent
    fun eventLowerM0(): AnalyticEvent
    fun eventLowerN(): AnalyticEvent
    fun eventLowerN0(): AnalyticEvent
    fun eventLowerO(): AnalyticEvent
    fun eventLowerO0(): AnalyticEvent
    fun eventLowerP(): AnalyticEvent
    fun eventLowerP0(): AnalyticEvent
    fun eventLowerQ(): AnalyticEvent
    fun eventLowerR(): AnalyticEvent
    fun eventLowerS(): AnalyticEvent
    fun eventLowerT(): AnalyticEvent
    fun eventLowerU(): AnalyticEvent
    fun eventLowerV(): AnalyticEvent
    fun eventLowerW(): AnalyticEvent
    fun eventLowerX(): AnalyticEvent
    fun eventLowerY(): AnalyticEvent
    fun eventLowerZ(): AnalyticEvent
}
