/*
 * One user's points and ranking with profile, region and school details; only nickname is
 * nullable.
 */
package com.galrovex.woairead.entity

data class IntegralBean(
 var activityRule: String,
 var area: String,
 var city: String,
 var face: String,
 var nickname: String?,
 var points: Int,
 var province: String,
 var ranking: Int,
 var school: String,
 var uid: Int
)
