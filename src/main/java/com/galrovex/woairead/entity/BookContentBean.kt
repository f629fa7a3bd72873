/*
 * Holds titled content plus three string settings, compared by all six fields.
 */
package com.galrovex.woairead.entity

data class BookContentBean(
    var content: String,
    var id: Int,
    var set_color: String,
    var set_effect: String,
    var set_font: String,
    var title: String
)
