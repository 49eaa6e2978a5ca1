/*
 * Supplies the bearer token string that AuthInterceptor adds to every request.
 */
package carsharing.anytime.datasource

interface TokenProvider {
    fun provideToken(): String
}
