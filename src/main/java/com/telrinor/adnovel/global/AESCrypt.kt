package com.telrinor.adnovel.global

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256 in CBC mode with PKCS5 padding. The key is the SHA-256 of the password's UTF-8 bytes and
 * the IV is 16 zero bytes, so the same password and message always give the same text.
 */
object AESCrypt {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * Encrypts the message's UTF-8 bytes and returns the ciphertext as Base64 without line breaks.
     */
    @Throws(GeneralSecurityException::class)
    fun encrypt(password: String, message: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, generateKey(password), IvParameterSpec(ByteArray(16)))
        val cipherText = cipher.doFinal(message.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(cipherText, Base64.NO_WRAP)
    }

    @Throws(GeneralSecurityException::class)
    private fun generateKey(password: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        val key = digest.digest(password.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(key, "AES")
    }
}
