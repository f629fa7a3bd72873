/*
 * One user's comment on a book, with score, time, like and comment counts, and Int is_like and
 * is_comment values.
 */
package com.galrovex.woairead.entity

data class BookCommentBean(
    var comment_number: Int,
    var content: String,
    var dynamic_id: Int,
    var face: String,
    var is_comment: Int,
    var is_like: Int,
    var liked_number: Int,
    var nickname: String,
    var score: Double,
    var time: String,
    var uid: Int
)
