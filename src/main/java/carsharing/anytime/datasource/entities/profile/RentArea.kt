/*
 * Two rental area values; no JSON names are declared for them.
 */
package carsharing.anytime.datasource.entities.profile

enum class RentArea {
    MOSCOW,

    MOSCOW_REGION_AND_ST_PETERSBURG
}
