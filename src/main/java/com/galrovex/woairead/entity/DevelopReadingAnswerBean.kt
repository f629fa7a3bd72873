/*
 * Holds one question's id, title, type, sort and time, with its list of Answer options.
 */
package com.galrovex.woairead.entity

/** 阅读-答题 */
data class DevelopReadingAnswerBean(
    var answer: List<Answer>,
    var id: Int,
    var sort: Int,
    var time: Int,
    var title: String,
    var type: String
){
    /**
     * Each option's select flag is mutable and defaults to false.
     */
    data class Answer(
        var content: String,
        var index: String,
        var select: Boolean = false
        )
}
