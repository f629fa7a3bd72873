/*
 * Reads a whole file into memory and returns its Base64 text on a single line.
 */
package com.galrovex.woairead.utils

import android.util.Base64
import java.io.File
import java.io.IOException

/**
 * 编码工具类
 */
object EncodeUtils {

    /**
     * 图片文件转 Base64 字符串（不换行），读取失败返回 ""
     */
    fun imageToBase64(path: String): String {
        return try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: IOException) {
            // A missing or unreadable file lands here.
            e.printStackTrace()
            ""
        }
    }
}
