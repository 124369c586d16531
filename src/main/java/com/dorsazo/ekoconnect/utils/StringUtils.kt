/*
 * String helpers for network requests: spacing out JSON text, joining a base URL to an endpoint,
 * and signing a message with HMAC-SHA256. Signing flows through generateHashWithHmac256, then
 * hmac, then toHexString, with key and message both encoded as UTF-8.
 */
package com.dorsazo.ekoconnect.utils

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object StringUtils {
        fun formatJsonForQuery(input: String): String {
            // Adds a space after every colon and comma, including any that sit inside string
            // values.
            return input.replace(":", ": ").replace(",", ", ")
        }


        /**
         * Any exception is printed and swallowed, and an empty string is returned, so callers must
         * treat an empty result as a failed signature.
         */
        fun generateHashWithHmac256(message: String, key: String): String {
            return try {
                val hashingAlgorithm = "HmacSHA256"
                hmac(
                    hashingAlgorithm,
                    key.toByteArray(Charsets.UTF_8),
                    message.toByteArray(Charsets.UTF_8)
                ).toHexString()
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        @Throws(NoSuchAlgorithmException::class, InvalidKeyException::class)
        private fun hmac(algorithm: String, key: ByteArray, message: ByteArray): ByteArray {
            val mac = Mac.getInstance(algorithm)
            mac.init(SecretKeySpec(key, algorithm))
            return mac.doFinal(message)
        }

        @Throws(IOException::class)
        fun ByteArray.toHexString(): String =
            joinToString("") { "%02x".format(it) }

        fun urlify(baseURL: String, endpoint: String): String {
            // Only one trailing slash is removed: "a.com/" with "v1" gives "a.com/v1", but
            // "a.com//" with "v1" gives "a.com//v1".
            val base = if (baseURL.endsWith("/")) baseURL.substringBeforeLast("/") else baseURL
            val point = if (!endpoint.startsWith("/")) "/$endpoint" else endpoint
            return base + point
        }
}
