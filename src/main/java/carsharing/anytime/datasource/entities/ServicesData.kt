/*
 * Wraps a list whose elements may be any ServiceItem subtype.
 */
package carsharing.anytime.datasource.entities

data class ServicesData(val services: List<ServiceItem>)
