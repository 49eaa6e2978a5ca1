/*
 * Wraps a single nullable JSON text, so callers must handle null.
 */
package carsharing.anytime.datasource.entities.zone

data class GeoJson(
    val json: String?
)
