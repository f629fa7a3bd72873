/*
 * Turns server time strings into epoch milliseconds, then into relative labels, minute counts or
 * formatted text. parse is the shared entry: text made only of digits counts as a Unix time, other
 * text is tried against the patterns, and null means nothing matched.
 */
package com.galrovex.woairead.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间工具类；接口时间为 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd" 或 unix 秒
 */
object TimeUtils {

    enum class TimeUnit {
        MIN
    }

    /**
     * The longest pattern goes first: SimpleDateFormat parses a leading prefix, so "yyyy-MM-dd"
     * tried first would accept a full timestamp and drop its time.
     */
    private val patterns = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

    private fun parse(time: String): Long? {
        val text = time.trim()
        if (text.isNotEmpty() && text.all { it.isDigit() }) {
            // Up to 10 digits are seconds and get scaled to milliseconds; 13 digits are already
            // milliseconds.
            return if (text.length <= 10) text.toLong() * 1000 else text.toLong()
        }
        for (pattern in patterns) {
            try {
                return SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!.time
            } catch (e: ParseException) {
            }
        }
        return null
    }

    /**
     * 距今的友好显示：刚刚、x分钟前、x小时前、昨天、x天前，更早显示日期
     */
    fun fromToday(time: String): String {
        // Text that cannot be parsed is shown as it came.
        val millis = parse(time) ?: return time
        val span = System.currentTimeMillis() - millis
        val minute = 60 * 1000L
        val hour = 60 * minute
        val day = 24 * hour
        // Integer division truncates: a span of 90 minutes shows 1小时前 and one of 36 hours shows
        // 昨天, counted by elapsed time, not calendar day; a time in the future falls into 刚刚.
        return when {
            span < minute -> "刚刚"
            span < hour -> "${span / minute}分钟前"
            span < day -> "${span / hour}小时前"
            span < 2 * day -> "昨天"
            span < 30 * day -> "${span / day}天前"
            else -> milliseconds2String(millis, "yyyy-MM-dd")
        }
    }

    /**
     * 距今的时长，按 unit 计；无法解析时返回 Long.MAX_VALUE
     */
    fun getIntervalByNow(time: String, unit: TimeUnit): Long {
        // MAX_VALUE makes an unparsable time look older than any limit a caller compares it with.
        val millis = parse(time) ?: return Long.MAX_VALUE
        val span = System.currentTimeMillis() - millis
        return when (unit) {
            TimeUnit.MIN -> span / (60 * 1000L)
        }
    }

    /**
     * Returns -1 when the text does not match the pattern.
     */
    fun string2Milliseconds(time: String, pattern: String): Long {
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(time)!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
            -1
        }
    }

    fun milliseconds2String(milliseconds: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(milliseconds))

    private fun now(pattern: String): String = milliseconds2String(System.currentTimeMillis(), pattern)

    // 调用方既写 TimeUtils.year 也写 TimeUtils.getYear()
    val year: String
        @JvmName("year") get() = now("yyyy")
    val month: String
        @JvmName("month") get() = now("MM")
    val day: String
        @JvmName("day") get() = now("dd")
    val hour: String
        get() = now("HH")
    val minute: String
        get() = now("mm")

    fun getYear(): String = year

    fun getMonth(): String = month

    fun getDay(): String = day
}
