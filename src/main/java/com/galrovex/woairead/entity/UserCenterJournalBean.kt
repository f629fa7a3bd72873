/*
 * Holds one flat record of thirteen mutable, required fields, with equals, hashCode and copy
 * generated over all of them.
 */
package com.galrovex.woairead.entity

data class UserCenterJournalBean(var comment: Int, var content: String, var cover_img: String
    , var face: String, var goods_id: Int, var goods_name: String, var liked: Int
    , var nickname: String, var reflection_id: Int, var sort: Int, var time: Int, var title: String, var uid: Int) {
}
