/*
 * Pairs a list position and type with updated comment and like counts and flags.
 */
package com.galrovex.woairead.entity

data class DynamicChangeEntity(
    var position: Int,
    var type: String,
    var commentNum: Int,
    var isComment: Int,
    var likeNum: Int,
    var isLike: Int
)
