/*
 * Mutable six-field record; every field is non-null and must be supplied.
 */
package com.galrovex.woairead.entity

data class DoingDetailRankingBean(
    var activity_id: Int,
    var index: Int,
    var day: Int,
    var face: String,
    var nickname: String,
    var uid: Int
)
