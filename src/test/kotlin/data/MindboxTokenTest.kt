/*
 * Checks the Mindbox notification-hub token code against a signature computed independently here.
 * One test reads the fields of a shared access signature and checks its key name, resource URI,
 * expiry and HMAC. The other runs TokenRepoImpl over an AnsweringBackend. Its registration POST
 * returns a hub connection string, and the test checks that the following installation PUT goes to
 * the URI built from it, with the push token in the body and a matching signed Authorization
 * header.
 */
package data

import android.content.Context
import carsharing.anytime.datasource.mindbox.Base64EncoderImpl
import carsharing.anytime.datasource.mindbox.DeliPreferencesManagerImpl
import carsharing.anytime.datasource.mindbox.DeviceIdentificationProviderImpl
import carsharing.anytime.datasource.mindbox.DeviceSettingsManagerImpl
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.belnolor.deli_mindbox.data.SasTokenUtil
import ru.belnolor.deli_mindbox.data.api.MindboxApi
import ru.belnolor.deli_mindbox.data.repo.TokenRepoImpl
import ru.belnolor.deli_mindbox.domain.entity.MindboxSettings
import ru.belnolor.deli_mindbox.domain.repo.MindboxCustomerInfoProvider
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class MindboxTokenTest {
    /**
     * A Robolectric SharedPreferences file shared by the device identification provider and the
     * preferences manager.
     */
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("mindbox", Context.MODE_PRIVATE)

    /** The SharedAccessSignature's fields by name; sr and sig are URL-decoded. */
    private fun fields(token: String): Map<String, String> {
        assertTrue(token, token.startsWith("SharedAccessSignature "))
        // After the prefix, fields are separated by '&'. Each splits at its first '=', and every
        // value is URL-decoded.
        return token.removePrefix("SharedAccessSignature ").split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    private fun expectedSignature(key: String, uri: String, expiry: String): String {
        // Hashes the URL-encoded URI, a newline and the expiry with HMAC-SHA256 keyed by the key's
        // bytes, then encodes the result as standard Base64.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
        return Base64.getEncoder().encodeToString(mac.doFinal("${URLEncoder.encode(uri, "UTF-8")}\n$expiry".toByteArray()))
    }

    @Test
    fun `SAS token signs the encoded URI and an expiry one week ahead`() {
        val uri = "https://ns1.servicebus.windows.net/hub/installations/inst-1?api-version=2015-01"
        // Seconds, the same unit as the token's se field.
        val now = System.currentTimeMillis() / 1000
        val token = fields(SasTokenUtil.getSASToken(uri, "KeyName", "secret", Base64EncoderImpl()))
        assertEquals(setOf("sr", "sig", "se", "skn"), token.keys)
        assertEquals(uri, token["sr"])
        assertEquals("KeyName", token["skn"])
        // 604800 is 7 × 24 × 3600. The two extra seconds allow for the clock moving on between
        // reading now and making the token.
        assertTrue(token["se"]!!.toLong() - now in 604800L..604802L)
        assertEquals(expectedSignature("secret", uri, token["se"]!!), token["sig"])
    }

    @Test
    fun `a new push token goes to the notification hub installation with the signed header`() {
        // Only the registration POST gets a body. The installation PUT gets an empty 200.
        val backend = AnsweringBackend { request ->
            if (request.method == "POST") 200 to """{"installationId":"inst-1","hubName":"hub",
                "connectionString":"Endpoint=sb://ns1.servicebus.windows.net/;SharedAccessKeyName=KeyName;SharedAccessKey=secret"}"""
            else 200 to ""
        }
        val repo = TokenRepoImpl(
            backend.create(MindboxApi::class.java, baseUrl = "http://mindbox.test/"),
            Gson(),
            DeviceIdentificationProviderImpl(preferences),
            MindboxSettings("endpoint-1", "mindbox-key"),
            DeviceSettingsManagerImpl(),
            Base64EncoderImpl(),
            DeliPreferencesManagerImpl(preferences),
            object : MindboxCustomerInfoProvider {
                override fun provideCustomerIds(userId: String?, installationId: String?) = emptyMap<String, String>()
            },
        )

        // Registration makes two requests in order, and the destructuring below takes them as
        // register, then put.
        repo.registerToken("fcm-token").blockingAwait()

        val (register, put) = backend.requests
        assertEquals("endpoint-1", register.url.queryParameter("endpointId"))
        val uri = "https://ns1.servicebus.windows.net/hub/installations/inst-1?api-version=2015-01"
        assertEquals(uri, put.url.toString())
        assertEquals("""{"installationId":"inst-1","platform":"gcm","pushChannel":"fcm-token"}""", backend.bodyOf(put))
        // The header is signed with the SharedAccessKey and key name from the connection string.
        val token = fields(put.header("Authorization")!!)
        assertEquals(uri, token["sr"])
        assertEquals(expectedSignature("secret", uri, token["se"]!!), token["sig"])
        // After a successful PUT the repository reports the token as sent and keeps the
        // installation id.
        assertTrue(repo.isTokenSended())
        assertEquals("inst-1", repo.getInstallationId())
    }
}
