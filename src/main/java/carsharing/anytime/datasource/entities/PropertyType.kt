/*
 * Enum of property types, with STANDART as its only constant.
 */
package carsharing.anytime.datasource.entities

enum class PropertyType {
    STANDART
}
