/*
 * Wraps comments two levels deep; the outer count and Data.count are separate fields, and nothing
 * here keeps them in step.
 */
package com.galrovex.woairead.entity

data class BookReadIdeaCommentBean(
    var `data`: Data,
    var count: Int
) {
    data class Data(
        var comments: List<Comment>,
        var count: Int,
        var name: String
    ) {
        /**
         * Here time is a String, while BookReadIdeaBean stores time as an Int.
         */
        data class Comment(
            var comment_id: Int,
            var content: String,
            var face: String,
            var nickname: String,
            var reflection_id: Int,
            var time: String,
            var uid: Int,
            var forums: List<DynamicCommentBean.ForumsBean>
        )
    }
}
