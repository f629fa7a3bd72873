/*
 * Holds a mutable string payload alongside an integer point count.
 */
package com.galrovex.woairead.entity

data class SignInBookBean(
    var data: String,
    var point: Int
)
