/*
 * Holds one book comment's detail as mutable data classes: the book, the comment record, a
 * usefulness flag, a like total and the likers.
 */
package com.galrovex.woairead.entity

data class BookCommentDetailBean(
    var book: CollBookBean,
    var data: Data,
    var is_useful: String,
    var likecount: Int,
    var likes: List<Like>
) {
    /**
     * One liker; its time is an Int, unlike the String time in Data.
     */
    data class Like(
        var face: String,
        var time: Int,
        var uid: Int
    )

    /**
     * The comment record with its counters, all declared non-null.
     */
    data class Data(
        var comment_number: Int,
        var content: String,
        var dynamic_id: Int,
        var face: String,
        var goods_id: Int,
        var liked_number: Int,
        var nickname: String,
        var score: Int,
        var sort: Int,
        var time: String,
        var title: String,
        var type: String,
        var uid: Int,
        var unuseful_number: Int,
        var useful_number: Int
    )
}
