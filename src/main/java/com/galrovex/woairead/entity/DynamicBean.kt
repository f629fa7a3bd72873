/*
 * Holds one post's author, location, text, cover image, linked goods, audio length, like and
 * comment counts with their flags, and a page marker.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

/**
 * Implements Serializable, so any field added here must also be serializable.
 */
data class DynamicBean(
    var area: String,
    var city: String,
    var comment_number: Int,//评论数量
    var content: String,
    var cover_img: String,
    var dynamic_id: Int,
    var face: String,
    var goods_id: Int,
    var goods_name: String,
    var is_amr : Int,
    var is_like: Int,
    var is_comment: Int, // 是否已经评论过
    var liked_number: Int, // 点赞数量
    var nickname: String,
    var province: String,
    var school: String,
    var sound_time: Int,
    var time: String,
    var type: String,
    var uid: Int,
    var page1: Int // 标记是哪个页面

) : Serializable {
}
