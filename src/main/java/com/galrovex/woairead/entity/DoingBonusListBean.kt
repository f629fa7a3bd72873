/*
 * Flat mutable record of six non-null fields, with data-class equality and copy.
 */
package com.galrovex.woairead.entity

data class DoingBonusListBean(
    var award: String,
    var balance: Int,
    var day: Int,
    var face: String,
    var nickname: String,
    var uid: Int
)
