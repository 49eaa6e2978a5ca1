/*
 * Single-method interface mapping a FROM value to a TO value, which lambdas can implement through
 * SAM conversion.
 */
package carsharing.anytime.datasource.entities

fun interface Converter<FROM, TO> {

    fun convert(from: FROM): TO
}
