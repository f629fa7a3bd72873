/*
 * Holds an answer's ids, counts, texts, image and author fields; the data class compares all
 * fields.
 */
package com.galrovex.woairead.entity

data class CollectBean(
        var answer_id: Int,
        var comment: Int,
        var description: String,
        var face: String,
        var img: String,
        var liked: Int,
        var nickname: String,
        var question_id: Int,
        var time: String,
        var title: String) {
}
