/*
 * Carries a push message's id, time, type and wid; every field is nullable.
 */
package com.galrovex.woairead.entity

data class JPushMessageEntity(
        var id: Int?,
        var time: String?,
        var type: String?,
        var wid: Int?)
