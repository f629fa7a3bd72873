/*
 * Hands out one SPUtils per preference-file name and reads and writes typed values in that file,
 * with fixed defaults for keys that are missing.
 */
package com.galrovex.woairead.utils

import android.content.Context
import android.content.SharedPreferences
import com.galrovex.woairead.app.App

/**
 * SharedPreferences 工具类，每个名字一个实例；读取不存在的数字返回 -1，布尔返回 false，字符串返回 ""
 */
class SPUtils private constructor(private val name: String) {

    // read through the current App each time, so a new Application instance gets its own store
    private val sp: SharedPreferences get() = App.app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Every put uses apply(): memory changes at once and the disk write follows in the background.
     */
    fun put(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun put(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    fun put(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    /**
     * A stored -1 and a missing key read the same.
     */
    fun getInt(key: String): Int = sp.getInt(key, -1)

    fun getFloat(key: String): Float = sp.getFloat(key, -1f)

    fun getLong(key: String): Long = sp.getLong(key, -1L)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /**
     * 清空全部数据，commit 为 true 时同步写入
     */
    fun clear(commit: Boolean) {
        // commit() blocks until the write reaches disk; apply() returns at once.
        if (commit) sp.edit().clear().commit() else sp.edit().clear().apply()
    }

    companion object {
        private val instances = HashMap<String, SPUtils>()

        /**
         * The no-argument form uses the file named "spUtils".
         */
        fun getInstance(): SPUtils = getInstance("spUtils")

        /**
         * Synchronized, so two threads asking for a new name at the same time still share one
         * instance; later calls return the cached object.
         */
        @Synchronized
        fun getInstance(name: String): SPUtils = instances.getOrPut(name) { SPUtils(name) }
    }
}
