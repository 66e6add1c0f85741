/*
 * Computes lowercase hex SHA-512 digests of strings, optionally salted; any exception yields null.
 */
package com.melvitra.customerportal

import java.security.MessageDigest
import okhttp3.internal.and

fun sha512(input: String, salt: String? = null): String? {
    return try {
        val digest = MessageDigest.getInstance("SHA-512")
        if (!salt.isNullOrEmpty()) {
            // Salt is fed first, so the hash covers salt then input.
            digest.update(salt.toByteArray())
        }
        val hashedBytes = digest.digest(input.toByteArray())
        val stringBuilder = StringBuilder()
        for (b in hashedBytes) {
            // Adding 0x100 forces two hex digits: byte 0x0A gives "10a", trimmed to "0a".
            stringBuilder.append(((b and 0xFF) + 0x100).toString(16).substring(1))
        }
        stringBuilder.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun String?.sha512(): String? = this?.let { sha512(it) }
