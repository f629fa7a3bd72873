/*
 * Holds a count plus two nested lists, question-and-answer entries and user face/uid pairs, all as
 * mutable fields.
 */
package com.galrovex.woairead.entity

data class IssueFollowBean(
    var count: Int,
    var `data`: List<Data>,
    var usersTopic: List<UsersTopic>
) {
    /**
     * Each entry mixes question fields with answer, author and integer counter fields.
     */
    data class Data(
        var answer_id: Int,
        var answer_time: String,
        var description: String,
        var face: String,
        var img: String,
        var follow: Int,
        var nickname: String,
        var question_id: Int,
        var title: String,
        var answer: Int,
        var liked: Int,
        var comment: Int,
        var uid: Int,
        var is_authority: Int,
        var is_read: Int
    )

    data class UsersTopic(
        var face: String,
        var uid: Int
    )
}
