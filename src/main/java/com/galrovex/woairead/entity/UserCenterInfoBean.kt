/*
 * Wraps one nested User record in an outer holder object.
 */
package com.galrovex.woairead.entity

data class UserCenterInfoBean(var user: User) {


    /**
     * All eleven fields are mutable and required, since none has a default.
     */
    data class User(var add_up: Int, var city: String, var face: String, var follow: Int
                    , var is_follow: Int, var like: Int, var nickname: String, var province: String
                    , var remarks: String, var sex: Int, var uid: Int) {
    }
}
