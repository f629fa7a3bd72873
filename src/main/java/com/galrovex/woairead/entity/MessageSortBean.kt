/*
 * Two integers and two strings, all mutable constructor properties.
 */
package com.galrovex.woairead.entity

data class MessageSortBean(var check:Int,var uncheck:Int,var str:String,var type:String)
