/*
 * Bundles isLike and liked values with a position index, all as Int.
 */
package com.galrovex.woairead.entity

data class DoingSignInChangeEntity(var isLike:Int ,var liked:Int,var position:Int)
