/*
 * Holds paged results: counters plus two lists of the same Data shape.
 */
package com.galrovex.woairead.entity

data class FeedbackBean(
    var count: Int,
    var data: List<Data>,
    var feedback: List<Data>,
    var number: Int,
    var page: Int
) {
    /**
     * Shared entry shape for both the data and feedback lists.
     */
    data class Data(
        var content: String,
        var id: Int,
        var is_comment: Int,
        var time: String
    )
}
