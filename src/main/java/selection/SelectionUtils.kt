package selection

import carsharing.anytime.calendar.Selection

/**
 * Date-range rules for [Selection]: a range is complete when both ends are set; normalizing orders
 * the ends, moves them to the start of their days and turns a one-ended range into a single day.
 */
object SelectionUtils {

    fun isIncomplete(selection: Selection): Boolean = selection.from == null || selection.to == null

    fun isEmpty(selection: Selection): Boolean = selection.from == null && selection.to == null

    fun normalize(selection: Selection): Selection {
        val from = (selection.from ?: selection.to)?.withTimeAtStartOfDay()
        val to = (selection.to ?: selection.from)?.withTimeAtStartOfDay()
        return if (from != null && to != null && to.isBefore(from)) Selection(to, from) else Selection(from, to)
    }
}
