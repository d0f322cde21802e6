package com.obmetia.cdflehu.base.util

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/**
 * RSA encryption with a public key given as PEM text, as the server hands it out for passwords.
 */
class RSAUtils private constructor(private val publicKey: PublicKey) {

    /** Encrypts the UTF-8 bytes of [plain] with RSA/ECB/PKCS1Padding; the result is Base64 without line breaks. */
    fun encryption(plain: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    companion object {
        private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

        /**
         * Reads an X.509 (SubjectPublicKeyInfo) key: Base64 with or without the
         * "-----BEGIN PUBLIC KEY-----" lines, line breaks allowed. Throws IllegalArgumentException
         * for a missing key and InvalidKeySpecException for one that is not an RSA public key.
         */
        @JvmStatic
        fun FromPEM(pem: String?): RSAUtils {
            require(!pem.isNullOrBlank()) { "no public key" }
            val base64 = pem.lineSequence()
                .filterNot { it.trim().startsWith("-----") }
                .joinToString("")
                .filterNot { it.isWhitespace() }
            val der = Base64.getDecoder().decode(base64)
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
            return RSAUtils(key)
        }
    }
}
