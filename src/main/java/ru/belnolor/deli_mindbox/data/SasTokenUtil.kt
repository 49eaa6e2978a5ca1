/*
 * Builds a signed SharedAccessSignature authorization string for a resource URI. It signs the
 * encoded URI and the expiry time with HMAC-SHA256, Base64-encodes the result, and packs it with
 * the key name into the token text.
 */
package ru.belnolor.deli_mindbox.data

import java.net.URLEncoder
import java.nio.charset.Charset

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import ru.belnolor.core.domain.Base64Encoder

object SasTokenUtil {

    // Token lifetime in seconds
    private const val WEEK = 604800

    /**
     * The key's UTF-8 bytes form the HMAC key, and the Base64 form of the digest is returned.
     */
    private fun getHmac256(key: String, input: String, encoder: Base64Encoder): String {
        val sha256Hmac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256")
        sha256Hmac.init(secretKey)
        return encoder.encodeToString(sha256Hmac.doFinal(input.toByteArray(Charset.forName("UTF-8"))))
    }

    fun getSASToken(resourceUri: String, keyName: String, key: String, encoder: Base64Encoder): String {
        // Expiry is Unix seconds plus one week: now=1,000,000,000 gives 1000604800.
        val expiry = ((System.currentTimeMillis() / 1000) + WEEK).toString()
        // The signed text must match the sr and se values sent below, or the signature will not
        // verify.
        val toSign = "${URLEncoder.encode(resourceUri, "UTF-8")}\n$expiry"
        val signature = getHmac256(key, toSign, encoder)
        // The signature is URL-encoded again because Base64 can contain '+', '/' and '='.
        return "SharedAccessSignature sr=${URLEncoder.encode(resourceUri, "UTF-8")}" +
                "&sig=${URLEncoder.encode(signature, "UTF-8")}" +
                "&se=$expiry" +
                "&skn=$keyName"
    }
}
