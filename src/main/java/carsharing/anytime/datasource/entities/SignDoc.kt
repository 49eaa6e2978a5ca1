/*
 * Carries a single integer version and nothing else.
 */
package carsharing.anytime.datasource.entities

data class SignDoc(val version: Int)
