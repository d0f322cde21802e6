package com.obmetia.cdflehu.base.util

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * HMAC-SHA256 / HMAC-SHA512 signatures over javax.crypto, returned as lowercase hex.
 */
object SHAUtils {

    fun encryptHmacSHA256(data: ByteArray, key: ByteArray): String = hmacHex("HmacSHA256", data, key)

    fun encryptHmacSHA512(data: ByteArray, key: ByteArray): String = hmacHex("HmacSHA512", data, key)

    /**
     * The key the password is signed with at password login. The app holds no key of its own for
     * this, so it uses the signing key from the server's time configuration
     * (TimeConfigUtils.timeKey, the one cart and order payloads are signed with); it is empty until
     * that configuration has arrived.
     */
    fun getHmacSha512Key(): ByteArray = TimeConfigUtils.timeKey.toByteArray()

    private fun hmacHex(algorithm: String, data: ByteArray, key: ByteArray): String {
        // HMAC pads its key with zero bytes, so an empty key signs the same as one zero byte;
        // SecretKeySpec only refuses the empty array.
        val keyBytes = if (key.isEmpty()) ByteArray(1) else key
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(keyBytes, algorithm))
        return mac.doFinal(data).joinToString("") { "%02x".format(it) }
    }
}
