/*
 * Wraps Gson so callers convert between JSON and objects through one shared instance. The private
 * holder object is initialised on first access, so that Gson is built once and reused by every
 * overload. The list helper makes its own instances instead.
 */
package com.galrovex.woairead.utils

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.Reader
import java.lang.reflect.Type
import com.google.gson.stream.JsonReader

/**
 * Json 工具类
 */

object Convert {

    private object GsonHolder {
        val gson = Gson()
    }

    private fun create(): Gson {
        return GsonHolder.gson
    }

    /**
     * json解析
     */
    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(json: String, type: Class<T>): T {
        return create().fromJson(json, type)
    }

    fun <T> fromJson(json: String, type: Type): T {
        return create().fromJson(json, type)
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(reader: JsonReader, typeOfT: Type): T {
        return create().fromJson(reader, typeOfT)
    }

    @Throws(JsonSyntaxException::class, JsonIOException::class)
    fun <T> fromJson(json: Reader, classOfT: Class<T>): T {
        return create().fromJson(json, classOfT)
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(json: Reader, typeOfT: Type): T {
        return create().fromJson(json, typeOfT)
    }

    fun toJson(src: Any): String {
        return create().toJson(src)
    }

    fun toJson(src: Any, typeOfSrc: Type): String {
        return create().toJson(src, typeOfSrc)
    }

    fun <T> fromListJson(json: String, clazz: Class<T>): MutableList<T> {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so json
        // must be a JSON array of objects.
        var type = object : TypeToken<ArrayList<JsonObject>>() {}.type

        var beans = Gson().fromJson<MutableList<JsonObject>>(json, type)
        var list   = mutableListOf<T>()
        for (bean: JsonObject in beans) {
            // Each object is mapped on its own, so [{"id":1},{"id":2}] yields a two-item list of
            // clazz.
            list.add(Gson().fromJson<T>(bean, clazz))
        }
        return list
    }
}
