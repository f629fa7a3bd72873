package com.galrovex.woairead.entity

/**
 * All fields are var and non-null, so Kotlin callers may reassign them, and countZD is a String
 * while the other counts are Int.
 */
data class AdminBean(
        var countJR: Int,//今天练书人次
        var countZD: String,
        var countZF: Int,//总访问量
        var countZJ: Int,//总阅读量
        var countZR: Int,//总练书人次
        var countZS: Int,//总练书书籍
        var countZX: Int,//总下线人数
        var read: List<Read>
) {
    /**
     * One entry of the read list pairs a count with a date string.
     */
    data class Read(
            var read: Int,//被阅读
            var time: String//日期
    )
}
