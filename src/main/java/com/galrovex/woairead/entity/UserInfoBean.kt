package com.galrovex.woairead.entity

/**
 *用户信息
 */
data class UserInfoBean(
    var add_up: Int,
    var app_exp: Int,
    var area: String,
    var auth: String,
    var auths: String,
    var balance: String,
    var ban: Int,
    var city: String,
    var create_time: Int,
    var email: String,
    var face: String,
    var groom: Int,
    var groom_sort: Int,
    var last_time: Any,
    var mobile: String,
    var nickname: String,
    var idcard: String,
    var openid: String,
    var parent: Int,
    var password: String,
    var points: Int,
    var province: String,
    var rank: Int,
    var remarks: String,
    var role: String,
    var school: String,
    var school_id: Int,
    var sex: Int,
    var subject: Int,
    var subject_name: String,
    var uid: Int,
    var is_wxlogin: Int,  //微信登录
    var username: String,
    var is_exam: Int
)
