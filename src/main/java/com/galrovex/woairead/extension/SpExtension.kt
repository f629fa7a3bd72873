/*
 * Thin wrappers over SPUtils that address two stores, the default instance and the one named
 * Constant.USER. Writes are top-level spPut and spPutUser overloads, and reads are extension
 * functions on the key string. A null string is stored as an empty string. Long values can be
 * written and read only in the default store, because the user store has no Long overload. The
 * wrappers at the end let callers pass the key as an argument.
 */
package com.galrovex.woairead.extension

import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.SPUtils

//存一份全局本地数据，字符串类型用方法传入即可
fun spPut(key: String, value: String?) {
    // Storing "" for null means a later spGetStr on this key returns an empty string.
    SPUtils.getInstance().put(key, value ?: "")
}

fun spPut(key: String, value: Int) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Float) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Long) {
    SPUtils.getInstance().put(key, value)
}

fun spPut(key: String, value: Boolean) {
    SPUtils.getInstance().put(key, value)
}

//存一份 User 的本地数据，字符串类型用方法传入即可
fun spPutUser(key: String, value: String?) {
    SPUtils.getInstance(Constant.USER).put(key, value ?: "")
}

fun spPutUser(key: String, value: Int) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun spPutUser(key: String, value: Float) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun spPutUser(key: String, value: Boolean) {
    SPUtils.getInstance(Constant.USER).put(key, value)
}

fun String.spGetStr(): String {
    return SPUtils.getInstance().getString(this).toString()
}

fun String.spGetInt(): Int {
    return SPUtils.getInstance().getInt(this)
}

fun String.spGetFloat(): Float {
    return SPUtils.getInstance().getFloat(this)
}

fun String.spGetLong(): Long {
    return SPUtils.getInstance().getLong(this)
}

fun String.spGetBoolean(): Boolean {
    return SPUtils.getInstance().getBoolean(this)
}

fun String.spGetUserStr(): String {
    return SPUtils.getInstance(Constant.USER).getString(this).toString()
}

/**
 * isLogin in ActivityExtension reads Constant.USER_ID through this and treats a negative result as
 * logged out.
 */
fun String.spGetUserInt(): Int {
    return SPUtils.getInstance(Constant.USER).getInt(this)
}

fun String.spGetUserFloat(): Float {
    return SPUtils.getInstance(Constant.USER).getFloat(this)
}

fun String.spGetUserBoolean(): Boolean {
    return SPUtils.getInstance(Constant.USER).getBoolean(this)
}

// 调用方也写作 spGetXxx(key)
@JvmName("spGetIntOf") fun spGetInt(key: String): Int = key.spGetInt()

/**
 * JvmName separates each wrapper from its extension, which compiles to the same JVM signature.
 */
@JvmName("spGetBooleanOf") fun spGetBoolean(key: String): Boolean = key.spGetBoolean()

@JvmName("spGetUserStrOf") fun spGetUserStr(key: String): String = key.spGetUserStr()

@JvmName("spGetUserIntOf") fun spGetUserInt(key: String): Int = key.spGetUserInt()
