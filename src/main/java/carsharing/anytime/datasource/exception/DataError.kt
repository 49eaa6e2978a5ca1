/*
 * Extends Error, not Exception, so catching Exception won't catch it.
 */
package carsharing.anytime.datasource.exception

class DataError(override val message: String) : Error()
