/*
 * Pairs a phone string with an order id string in one request.
 */
package carsharing.anytime.datasource.request

data class MultiDriverRequest(val phone: String, val orderId: String)
