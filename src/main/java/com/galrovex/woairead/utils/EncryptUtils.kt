/*
 * Hashes text as UTF-8 with MD5 and returns the digest as hex, or null when the digest cannot be
 * made.
 */
package com.galrovex.woairead.utils

import java.security.MessageDigest

/**
 * 加密工具类
 */
object EncryptUtils {

    /**
     * MD5 摘要，返回 32 位小写十六进制字符串
     */
    fun MD5(data: String): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
            // Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff".
            digest.joinToString("") { String.format("%02x", it) }
        } catch (e: Exception) {
            null
        }
    }
}
