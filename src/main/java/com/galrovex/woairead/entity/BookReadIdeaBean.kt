/*
 * Holds one record keyed by reflection_id with its author, place, text and counters; all seventeen
 * properties are mutable, non-null and have no defaults.
 */
package com.galrovex.woairead.entity

data class BookReadIdeaBean(
    var area: String,
    var city: String,
    var comment: Int,
    var content: String,
    var face: String,
    var goods_id: Int,
    var is_comment: Int,
    var is_liked: Int,
    var liked: Int,
    var nickname: String,
    var province: String,
    var reflection_id: Int,
    var school: String,
    var sort: Int,
    var time: Int,
    var title: String,
    var uid: Int
)
