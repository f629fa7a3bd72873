package com.galrovex.woairead.entity

/**
 * Carries updated counts and flags for the list item at position, mirroring BookCommentBean
 * fields.
 */
data class BookCommentChangeEntity(
    var position: Int,//位置
    var commentNum: Int,//评论次数
    var isComment: Int,//是否已经评论
    var likeNum: Int,//点赞次数
    var isLike: Int,//是否已经点赞
)
