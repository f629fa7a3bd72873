/*
 * Holds a list of school rows, each with points and a user total, alongside a page value and a
 * count.
 */
package com.galrovex.woairead.entity

data class AdminSelectDataBean(
        var school: List<School>,
        var page: Int,
        var count: Int) {
    data class School(
            var points: Int,//学校总积分
            var school_id: Int,
            var school_name: String,
            var user: Int//总人数
    )
}
