/*
 * Adds a bearer Authorization header to each outgoing request, then passes the rewritten request
 * down the chain.
 */
package carsharing.anytime.datasource

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val tokenProvider: TokenProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is fetched anew for every request.
        val request = chain.request()
            .newBuilder()
            .header("Authorization", "Bearer ${tokenProvider.provideToken()}")
            .build()
        return chain.proceed(request)
    }
}
