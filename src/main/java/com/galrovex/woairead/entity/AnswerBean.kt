/*
 * Holds one answer tied to a question_id, with the author's uid, nickname and face, text and
 * image, Int fields such as liked and is_liked, and a list of CommentBean entries.
 */
package com.galrovex.woairead.entity

data class AnswerBean(
    var answer_id: Int,
    var comment: Int,
    var description: String,
    var face: String,
    var img: String,
    var liked: Int,
    var nickname: String,
    var question_id: Int,
    var sort: Int,
    var time: String,
    var uid: Int,
    var is_follow: Int,
    var is_my: Int,
    var is_liked: Int,
    var is_collect: Int,
    var is_comment: Int,
    var comments: List<CommentBean>
)
