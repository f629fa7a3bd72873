/*
 * Plain share data: title, url, start and end time strings, and a user's nickname and face.
 */
package com.galrovex.woairead.entity

data class DoingShareBean(
        var endtime: String,
        var face: String,
        var nickname: String,
        var startime: String,
        var title: String,
        var url: String
)
