/*
 * Holds one app update record: version, download url, size, content, status and time.
 */
package com.galrovex.woairead.entity

data class AppUpdateBean(
    var content: String,
    var id: Int,
    var is_recommend: Int,
    var size: String,
    var status: Int,
    var time: String,
    var url: String,
    var version: String
)
