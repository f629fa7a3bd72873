/*
 * Book record with author, cover, goods link, ordering index, score and comment count.
 */
package com.galrovex.woairead.entity

data class BookBean(
    var author: String,
    var comment_number: Int,
    var cover_img: String,
    var goods_id: Int,
    var goods_name: String,
    var id: Int,
    var intro: String,
    var listorder: Int,
    var name: String,
    var score: Double,
    var tid: Int
)
