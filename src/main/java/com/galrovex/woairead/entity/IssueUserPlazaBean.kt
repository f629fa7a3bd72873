/*
 * Holds one user's data: a face string, nickname and uid, plus integer is_invite, is_follow,
 * answer and follow fields.
 */
package com.galrovex.woairead.entity

data class IssueUserPlazaBean(var face: String,
                                   var is_invite: Int,
                                   var is_follow: Int,
                                   var nickname: String,
                                   var uid: Int,
                                   var answer: Int,
                                   var follow: Int)
