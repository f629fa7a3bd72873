/*
 * Holds one record's sixteen values as mutable properties, with the data class's value-based
 * equals, hashCode, copy and toString.
 */
package com.galrovex.woairead.entity

/**
 * Every property is non-null and has no default, so each constructor call must supply all values.
 */
data class UserCenterReadBean(
    var author: String,
    var comment_number: Int,
    var content: String,
    var cover_img: String,
    var dynamic_id: Int,
    var goods_id: Int,
    var goods_name: String,
    var intro: String,
    var is_amr: Int,
    var liked_number: Int,
    var page: String,
    var page1: Int,
    var sound_time: Int,
    var time: Int,
    var type: String,
    var uid: Int
)
