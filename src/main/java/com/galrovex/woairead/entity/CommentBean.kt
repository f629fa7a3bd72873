/*
 * Holds one comment's text, time, ids and author face and nickname as one value.
 */
package com.galrovex.woairead.entity

data class CommentBean(
        var content:String,
        var time:String,
        var question_id:Int,
        var uid:Int,
        var comment_id:Int,
        var face:String,
        var nickname:String) {
}
