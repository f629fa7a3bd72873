/*
 * Flat data class of twelve mutable properties; equality and copy cover every constructor field.
 */
package com.galrovex.woairead.entity

data class MessageBean(var act_uid:Int,var content: String,var face: String,var id: Int,var news_id: Int,
                       var nickname: String,var status: Int,var time: String,var type: String,
                       var type_name: String,var uid: Int,var wid: Int)
