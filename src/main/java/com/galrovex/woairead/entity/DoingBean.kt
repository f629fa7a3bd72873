package com.galrovex.woairead.entity

//进行中
data class DoingBean(
    var activity: Int,            //活动期数
    var activity_id: Int,   //活动id
    var balance: Int,
    var code: Int,
    var csjj: Int,
    var cyje: Int,            //赛程总金额
    var cyrs: Int,         //赛程参与人数
    var description: String,        //赛程信息描述，详见赛程信息
    var dkts: Int,                //打卡天数
    var endtime: String,        //赛程结束时间
    var face: String,
    var img: String,          //赛程封面
    var is_over: Int,
    var isgk: Int,             //是否可以报名过关
    var isjl: Int,               //是否可以参与分奖励(跳座位)
    var isxz: Int,              //是否可以选择座位
    var nickname: String,
    var pay: Int,            //赛程单价
    var startime: String,         //赛程开始时间
    var status: Int,
    var is_activity: Int,    //4已完成，3进行中，2报名中，1即将开始
    var is_record: Int,    //是否加入数据，如未加入，2是结束，0是没有领取，1是领取
    var is_expire: Int,   // 是否过期，已过期为0，未过期为1
    var ua_id: Int,    //参与的赛程id
    var is_authority: Int,         //是否已经授权读写记录
    var jackpot: Int,      //有奖赛程总金额
    var time: String,       //我的赛程完成时间  yyyy-mm--dd  hh:MM:ss
     var title: String,              //赛程名称
    var uid: Int,
)
