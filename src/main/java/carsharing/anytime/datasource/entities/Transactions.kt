/*
 * One transaction entry, where date and url may be null.
 */
package carsharing.anytime.datasource.entities

data class Transactions(val currency: String, val date: String?, val title: String, val value: String, val url: String?)
