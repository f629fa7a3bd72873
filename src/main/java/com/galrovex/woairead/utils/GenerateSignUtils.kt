/*
 * Computes a request signature: parameters are URL-encoded, their names lowercased and sorted,
 * joined as name=value&, followed by key= and the secret, then hashed with EncryptUtils.MD5 and
 * uppercased.
 */
package com.galrovex.woairead.utils

import android.text.TextUtils
import java.net.URLEncoder
import java.util.TreeMap

/**
 * 生成sign
 */
object GenerateSignUtils {

    //传入map直接返回sign字符串
    fun getSignStr(map: Map<String, String>, str: String): String {
        var signStr = ""
        val parames = lowerCaseMap(map)
        //利用treemap对参数名ASCII码自然排序
        parames.keys
        // The TreeMap fixes the order; e.g. {B="a b", a=1} with secret k gives a=1&b=a%20b&key=k
        // before hashing.
        for ((key, value) in parames) {
            signStr += key + "=" + value + "&"
        }
        signStr += "key=" + str
        signStr = EncryptUtils.MD5(signStr)!!
        return signStr.toUpperCase()
    }

    /**
     * 将map中key统一改为小写
     * value的值转码UTF-8
     */
    fun lowerCaseMap(map: Map<String, String>?): Map<String, String> {
        // 构建一个新的map，存放转换后的key、value
        val tempMap = TreeMap<String, String>()
        if (null != map && !map.isEmpty()) {
            try {
                // 遍历map
                for ((key, value) in map) {
                    // 到编码后的key、value
                    val encodeKey = URLEncoder.encode(key, "UTF-8")
                    val encodeValue = URLEncoder.encode(value, "UTF-8")
                    // Lowercasing after encoding also lowercases percent escapes; names that
                    // collide after lowercasing keep the last value iterated.
                    val uperKey = encodeKey.toLowerCase()

                    // 手动将URL转码后的空格和加号统一处理为%20
                    if (!TextUtils.isEmpty(encodeValue)) {
                        val value1 = encodeValue.replace(" ", "%20")
                        // URLEncoder writes spaces as +, while a literal + is already %2B, so this
                        // rewrites only spaces.
                        val value2 = value1.replace("+", "%20")
                        tempMap[uperKey] = value2
                        // 放入tempMap中
                    } else {
                        tempMap[uperKey] = ""
                    }
                }
            } catch (e: Exception) {
                // Encoding errors are only logged, and the entries added so far are still
                // returned.
                e.printStackTrace()
            }

        }
        return tempMap
    }
}
