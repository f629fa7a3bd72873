/*
 * Holds one activity record with its content, image, like fields and the user's uid, nickname and
 * face, and is Serializable for Java serialization.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

data class DoingDetailSignInLogBean(
        var activity_id: Int,
        var content: String,
        var face: String,
        var img: String,
        var is_liked: Int,
        var liked: Int,
        var nickname: String,
        var record_id: Int,
        var time: String,
        var uid: Int
) : Serializable
