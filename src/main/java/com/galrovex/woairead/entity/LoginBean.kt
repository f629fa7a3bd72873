/*
 * Holds login result fields; the nickname is URL-decoded on each read, while other fields return
 * as stored.
 */
package com.galrovex.woairead.entity

import java.net.URLDecoder

class LoginBean {
    var head_img: String? = null
    var mob: String? = null
    var mob_id: Int = 0
    var nick_name: String? = null
        get() = field?.let { URLDecoder.decode(it) }
    var rong_token: String? = null
    var type: Int = 0
    var users_id: Int = 0
    var openid: String? = null
}
