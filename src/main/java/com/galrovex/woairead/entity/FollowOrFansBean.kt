/*
 * Holds one user record as plain mutable data with no logic.
 */
package com.galrovex.woairead.entity

/**
 * Every field has a default, so it can be built with no arguments.
 */
class FollowOrFansBean(
    var area: String="",
    var city: String = "",
    var face: String = "",
    var guid: Int = 0,
    var nickname: String = "",
    var province: String = "",
    var school: String = "",
    var sex: Int = 1,
    var time: Int = 0,
    var isfollow: Int = 2,
    var uid: Int = 0
)
