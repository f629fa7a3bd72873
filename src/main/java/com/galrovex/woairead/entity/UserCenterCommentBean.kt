/*
 * Holds one record of twenty-four mutable values as a Kotlin data class, which generates
 * value-based equals, hashCode, toString and copy.
 */
package com.galrovex.woairead.entity

/**
 * No property is nullable or has a default, so the constructor needs all twenty-four values and
 * none can be null.
 */
data class UserCenterCommentBean(
    var area: String,
    var city: String,
    var comment_number: Int,
    var content: String,
    var cover_img: String,
    var dynamic_id: Int,
    var face: String,
    var goods_id: Int,
    var goods_name: String,
    var is_amr: Int,
    var liked_number: Int,
    var mobile: String,
    var nickname: String,
    var page: String,
    var page1: Int,
    var province: String,
    var school: String,
    var sound_time: Int,
    var subject: Int,
    var subject_name: String,
    var time: String,
    var type: String,
    var uid: Int,
    var username: String
)
