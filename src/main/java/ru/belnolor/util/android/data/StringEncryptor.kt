/*
 * Encrypts and decrypts short strings with a key pair kept in the platform key store under a fixed
 * alias, and computes a keyed MAC hex digest of a string. encrypt and decrypt each call createKeys
 * first, which generates the pair only when the alias is absent. They then look up the public or
 * private key, run the same cipher transformation, and exchange Base64 text. Algorithm names, the
 * key store type and the alias are rebuilt from byte arrays on each access. encrypt and decrypt
 * log failures and return an empty string, while encryptSha256 lets its exceptions propagate.
 */
package ru.belnolor.util.android.data

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.provider.Settings.Secure
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.util.Calendar
import java.util.Formatter
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import kotlin.math.absoluteValue
import timber.log.Timber
import ru.belnolor.util.android.extensions.decodeBase64
import ru.belnolor.util.android.extensions.encodeBase64

class StringEncryptor(private val context: Context) {

    /**
     * API 23 and above uses KeyGenParameterSpec; lower levels take the KeyPairGeneratorSpec path.
     * isSigningKey answers false below API 21, so there generation is attempted on every call.
     */
    private fun createKeys() {
        if (!isSigningKey()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                createKeysM()
            } else {
                createKeysJBMR2()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createKeysJBMR2() {
        try {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The self-signed certificate is valid from now for 30 years.
            end.add(Calendar.YEAR, 30)
            val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=$alias"))
                .setSerialNumber(BigInteger.valueOf(alias.hashCode().absoluteValue.toLong()))
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
            val generator = KeyPairGenerator.getInstance(keyAlg, keystore)
            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: Exception) {
            // Generation errors are only logged; the later key lookup then finds no entry and
            // yields null.
            Timber.d(e)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun createKeysM() {
        try {
            val spec = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT
                        or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setDigests(
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA384,
                    KeyProperties.DIGEST_SHA512
                )
                .setUserAuthenticationRequired(false)
                .build()
            val generator = KeyPairGenerator.getInstance(keyAlg, keystore)
            generator.initialize(spec)
            generator.genKeyPair()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilt from its bytes on every access using the platform default charset, like the other
     * byte-built names below.
     */
    private val alias: String get() {
        val bytes = byteArrayOf(66, 76, 69, 78, 68, 69, 82, 95, 87, 65, 76, 76, 69, 84)
        return String(bytes)
    }

    /**
     * Returns a new Cipher each time, or null if the transformation is unavailable; callers then
     * skip init and doFinal through safe calls.
     */
    private fun getCipher(): Cipher? {
        return try {
            Cipher.getInstance(cipherTransform)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val cipherTransform: String get() {
        val bytes = byteArrayOf(
            82, 83, 65, 47, 69, 67, 66, 47, 80, 75, 67, 83,
            49, 80, 97, 100, 100, 105, 110, 103
        )
        return String(bytes)
    }

    private val keyAlg: String get() {
        val bytes = byteArrayOf(82, 83, 65)
        return String(bytes)
    }

    private val keystore: String get() {
        val bytes = byteArrayOf(65, 110, 100, 114, 111, 105, 100, 75, 101, 121, 83, 116, 111, 114, 101)
        return String(bytes)
    }

    private fun getPrivateKey(): PrivateKey? {
        var key: PrivateKey? = null
        try {
            val store = KeyStore.getInstance(keystore)
            store.load(null)
            // If the alias is missing, getKey gives null, the cast throws, and the catch leaves
            // key as null.
            key = store.getKey(alias, null) as PrivateKey
        } catch (e: Exception) {
            Timber.d(e)
        }
        return key
    }

    private fun getPublicKey(): PublicKey? {
        var key: PublicKey? = null
        try {
            val store = KeyStore.getInstance(keystore)
            store.load(null)
            // A missing certificate makes this dereference throw, which is caught and yields null.
            key = store.getCertificate(alias).publicKey
        } catch (e: Exception) {
            Timber.d(e)
        }
        return key
    }

    private val shaAlg: String get() {
        val bytes = byteArrayOf(72, 109, 97, 99, 83, 72, 65, 50, 53, 54)
        return String(bytes)
    }

    /**
     * Reports whether the alias already exists. Below API 21, or on any key store error, it
     * answers false, which makes createKeys generate.
     */
    private fun isSigningKey(): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            false
        } else {
            try {
                val store = KeyStore.getInstance(keystore)
                store.load(null)
                store.containsAlias(alias)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

    /**
     * Expects Base64 ciphertext as produced by encrypt. A null cipher yields an empty byte array
     * and so an empty string, and any exception also returns an empty string, so an empty result
     * may mean failure or empty plaintext.
     */
    fun decrypt(source: String): String {
        try {
            createKeys()
            val privateKey = getPrivateKey()
            val cipher = getCipher()
            cipher?.init(Cipher.DECRYPT_MODE, privateKey)
            val bytes = cipher?.doFinal(source.decodeBase64()) ?: byteArrayOf()
            return String(bytes)
        } catch (e: Exception) {
            Timber.d(e)
            return ""
        }
    }

    /**
     * Plaintext bytes use the default charset and the result is Base64. A null cipher, a null key
     * or any exception gives an empty string.
     */
    fun encrypt(source: String): String {
        try {
            createKeys()
            val cipher = getCipher()
            val publicKey = getPublicKey()
            cipher?.init(Cipher.ENCRYPT_MODE, publicKey)
            val bytes = cipher?.doFinal(source.toByteArray())
            return bytes?.encodeBase64() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.d(e)
        }
        return ""
    }

    @SuppressLint("HardwareIds")
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun encryptSha256(value: String): String {
        // The MAC key is the bytes of this device's ANDROID_ID, so the same value produces a
        // different digest on another device or after that ID changes.
        val key = SecretKeySpec(Secure
            .getString(context.contentResolver, Secure.ANDROID_ID)
            .toByteArray(), shaAlg)
        val mac = Mac.getInstance(shaAlg)
        mac.init(key)
        val bytes = mac.doFinal(value.toByteArray())
        // Each byte becomes two lowercase hex digits, so the string is twice the MAC length.
        val hash = StringBuilder(bytes.size * 2)
        val formatter = Formatter(hash)
        for (b in bytes) {
            // A negative byte prints as its unsigned value, so -1 gives ff and 10 gives 0a.
            formatter.format("%02x", b)
        }
        return hash.toString()
    }
}
