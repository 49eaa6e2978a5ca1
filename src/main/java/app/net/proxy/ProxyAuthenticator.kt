/*
 * Answers HTTP 401 and proxy 407 responses for OkHttp by asking the JVM-wide
 * java.net.Authenticator for a user name and password, then retrying the request with a Basic
 * header. Only Basic challenges are tried, in the order the response lists them. The first one for
 * which credentials come back produces the retried request, and returning null tells OkHttp to
 * give up.
 */
package app.net.proxy

import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Credentials
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ProxyAuthenticator(
    private val client: Dns = Dns.SYSTEM
) : okhttp3.Authenticator {

    @Throws(IOException::class)
    override fun authenticate(
        route: Route?,
        response: Response
    ): Request? {
        val challenges = response.challenges()
        val request = response.request
        val url = request.url
        // A 407 means proxy authentication: credentials are asked for the proxy's host and port
        // with RequestorType.PROXY and sent in Proxy-Authorization. Any other code uses the URL's
        // host and port, RequestorType.SERVER and Authorization.
        val proxyAuthorization = response.code == 407
        val proxy = route?.proxy ?: Proxy.NO_PROXY
        for (challenge in challenges) {
            if (!"Basic".equals(challenge.scheme, ignoreCase = true)) {
                continue
            }
            // The route's Dns is preferred, with the one given to the constructor as the fallback.
            val client = route?.address?.dns ?: client
            val auth = if (proxyAuthorization) {
                (proxy.address() as InetSocketAddress).run {
                    Authenticator.requestPasswordAuthentication(
                        hostName,
                        resolveProxyAddress(proxy, url, client),
                        port,
                        url.scheme,
                        challenge.realm,
                        challenge.scheme,
                        url.toUrl(),
                        Authenticator.RequestorType.PROXY
                    )
                }
            } else {
                Authenticator.requestPasswordAuthentication(
                    url.host,
                    resolveProxyAddress(proxy, url, client),
                    url.port,
                    url.scheme, challenge.realm,
                    challenge.scheme,
                    url.toUrl(),
                    Authenticator.RequestorType.SERVER
                )
            }
            if (auth != null) {
                val authHeader = if (proxyAuthorization) {
                    "Proxy-Authorization"
                } else {
                    "Authorization"
                }
                // Credentials.basic encodes the user name and password using the challenge's
                // charset.
                return request.newBuilder()
                    .header(authHeader, Credentials.basic(auth.userName, String(auth.password), challenge.charset))
                    .build()
            }
        }
        return null
    }

    @Throws(IOException::class)
    private fun resolveProxyAddress(
        proxy: Proxy,
        url: HttpUrl,
        client: Dns
    ) = when (proxy.type()) {
        // With no proxy, the address reported is the first DNS result for the URL host; otherwise
        // it is the proxy's own resolved address.
        Proxy.Type.DIRECT -> {
            val address = client.lookup(url.host)
            address.first()
        }
        else -> (proxy.address() as InetSocketAddress).address
    }
}
