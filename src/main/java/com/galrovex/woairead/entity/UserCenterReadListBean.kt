/*
 * Groups twenty-four text and number values into one mutable record, and every property is
 * non-null, so all must be given at construction.
 */
package com.galrovex.woairead.entity

/**
 * Generated equals and hashCode use every property, so changing one after storing the object in a
 * hash set makes it unfindable there.
 */
data class UserCenterReadListBean(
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
