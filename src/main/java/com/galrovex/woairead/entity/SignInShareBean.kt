package com.galrovex.woairead.entity

/**
 * Sign-in share payload; time is an Int, so it cannot hold millisecond timestamps.
 */
data class SignInShareBean(
    var add_up: Int,//当前签到的点数
    var cover_img: String,//封面
    var description: String,//描述
    var face: String,//用户头像
    var goods_id: Int,
    var nickname: String,//用户昵称
    var shareimg: String,//签到生成的分享海报
    var shareurl: String,//分享网址
    var time: Int,//签到时间
    var title: String,
    var uid: Int
)
