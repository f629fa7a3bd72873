package com.galrovex.woairead.entity

/** 阅读-答题记录 */
data class DevelopReadingAnswerLogBean(
    var count: Int,
    var goods_name: String,
    var id: Int,
    var time: String,
    var type: String
)
