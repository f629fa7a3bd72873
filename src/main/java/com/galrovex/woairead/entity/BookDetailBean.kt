/*
 * Carries one book's details in mutable fields, including integer flags, a Double score and two
 * comment lists.
 */
package com.galrovex.woairead.entity

data class BookDetailBean(
    var author: String,
    var comment_number: Int,
    var cover_img: String,
    var goods_id: Int,
    var goods_name: String,
    var cost_point: Int,
    var android_price: String,
    var id: Int,
    var intro: String,
    var is_add: Int,
    var is_buy: Int,
    var is_lbookreview: Int,
    var is_read: Int,
    var is_sbookreview: Int,
    var listL: List<BookCommentBean>,
    var listS: List<BookCommentBean>,
    var listL_number: Int,
    var listS_number: Int,
    var listorder: Int,
    var score: Double,
    var tid: Int
)
