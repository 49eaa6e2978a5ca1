/*
 * Process-wide singleton holding session values in mutable fields.
 */
package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.TokenProvider

object TokenHolder : TokenProvider {
    var token: String = ""
    var fcmToken = ""
    var userId: String? = null
    var userAccountBalance = 0

    /**
     * Returns whatever token currently holds, an empty string until it is set.
     */
    override fun provideToken(): String = token
}
