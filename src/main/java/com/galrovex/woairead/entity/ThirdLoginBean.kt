/*
 * Pairs an integer status with an integer uid as a mutable data class.
 */
package com.galrovex.woairead.entity

data class ThirdLoginBean(
    var status: Int,
    var uid: Int
)
