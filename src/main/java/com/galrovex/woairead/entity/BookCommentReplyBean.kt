/*
 * Holds one reply record as a data class whose forums list reuses DynamicCommentBean's nested
 * forum type.
 */
package com.galrovex.woairead.entity

data class BookCommentReplyBean(var buid:Int,var comment_time:String,var content:String,var dynamic_id:Int,var face:String,var id:Int,
var is_my:Int,var is_see:Int,var name:String,var nickname:String,var uid:Int,var forums:List<DynamicCommentBean.ForumsBean>)
