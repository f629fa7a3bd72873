/*
 * Holds a list of per-user rows, each with id, name, face, creation time, own points and a user
 * value, alongside a page value and a count.
 */
package com.galrovex.woairead.entity

data class AdminSelectDataDetailBean(
        var school: List<School>,
        var page: Int,
        var count: Int) {
    data class School(
            var user: Int,
            var points: Int,//个人总积分
            var uid: Int,
            var username: String,
            var face: String,
            var create_time: String
    )
}
