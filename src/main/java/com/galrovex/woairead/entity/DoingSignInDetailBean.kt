/*
 * Holds one activity record's content, image, like fields and user; time is an Int here, with
 * strings time_ and timerl beside it, and days is a list of strings.
 */
package com.galrovex.woairead.entity

data class DoingSignInDetailBean(
        var activity_id: Int,
        var content: String,
        var days: List<String>,
        var img: String,
        var is_liked: Int,
        var liked: Int,
        var nickname: String,
        var record_id: Int,
        var time: Int,
        var time_: String,
        var timerl: String,
        var uid: Int
)
