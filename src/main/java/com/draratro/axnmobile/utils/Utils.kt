package com.draratro.axnmobile.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Digest of the UTF-8 bytes of [input] with the MessageDigest algorithm [type] (e.g. "SHA-256",
 * "MD5"), as lower-case hex, two characters per byte.
 */
@Throws(NoSuchAlgorithmException::class)
fun hashString(type: String, input: String): String {
    val bytes = MessageDigest.getInstance(type).digest(input.toByteArray(Charsets.UTF_8))
    return bytes.joinToString("") { "%02x".format(it) }
}
