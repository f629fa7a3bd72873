/*
 * One list row: user profile, region, school, points stored as text, and an index.
 */
package com.galrovex.woairead.entity

data class IntegralListBean(
 var area: String,
 var city: String,
 var face: String,
 var username: String,
 var nickname: String,
 var points: String,
 var province: String,
 var school: String,
 var index: Int,
 var uid: Int
)
