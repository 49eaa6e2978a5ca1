/*
 * Wraps a list of DateTime values as one response object.
 */
package carsharing.anytime.datasource.entities

import org.joda.time.DateTime

data class TimingsResponse(
    val timings: List<DateTime>
)
