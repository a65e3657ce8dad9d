/*
 * Hashes the string's UTF-8 bytes with MD5 into 32 lowercase hex characters.
 */
package helpers.common.extensions.strings.hashing

import java.security.MessageDigest

fun String.signAsMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
