/*
 * Holds one comment tied to a dynamic_id, with its author fields and a nested list of ForumsBean
 * entries.
 */
package com.galrovex.woairead.entity

data class DynamicCommentBean(
    var comment_time: String,
    var content: String,
    var dynamic_id: Int,
    var face: String,
    var id: Int,
    var is_see: Int,
    var name: String,
    var nickname: String,
    var status: Int,
    var uid: Int,
    var forums: List<ForumsBean>
) {
    /**
     * Each entry links a sender (uid, nickname) to a recipient (touid, tonickname) with its own
     * content and time.
     */
    data class ForumsBean(
        var id: Int,
        var uid: Int,
        var touid: Int,
        var content: String,
        var time: String,
        var nickname: String,
        var tonickname: String
    )
}
