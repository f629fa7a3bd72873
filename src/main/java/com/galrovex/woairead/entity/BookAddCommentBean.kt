/*
 * Carries a dynamic id and a point value, both as strings.
 */
package com.galrovex.woairead.entity

data class BookAddCommentBean(
    var dynamic_id: String,
    var point: String
)
