/*
 * Holds one book comment record with its author's profile details and its counts of comments,
 * likes and useful or unuseful votes.
 */
package com.galrovex.woairead.entity

/**
 * All twenty-two properties are non-null vars with no defaults, so every value must be supplied at
 * construction.
 */
data class UserCenterBookCommentBean(
    var area: String,
    var city: String,
    var comment_number: Int,
    var content: String,
    var cover_img: String,
    var dynamic_id: Int,
    var face: String,
    var goods_id: Int,
    var goods_name: String,
    var liked_number: Int,
    var mobile: String,
    var nickname: String,
    var province: String,
    var school: String,
    var score: Int,
    var sort: Int,
    var time: Int,
    var title: String,
    var type: String,
    var uid: Int,
    var unuseful_number: Int,
    var useful_number: Int
)
