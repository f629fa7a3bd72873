/*
 * Holds one commodity record as a data class of mutable properties with no defaults, so every
 * field must be supplied when constructing it; the generated equals, hashCode and copy cover all
 * of them.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

/**
 * Implements Serializable so instances can go through Java serialization; this works because every
 * property is a String or an Int, and both are serializable.
 */
data class CommodityBean(

    var author: String,
    var cateid: Int,
    var catename: String,
    var click_count: Int,
    var com_id: Int,
    var content: String,
    var cost_point: Int,
    var cover_img: String,
    var goods_id: Int,
    var goods_name: String,
    var goods_sn: String,
    var rmb: String,
    var goods_type: Int,
    var goods_unit: String,
    var android_price: String,

    var intro: String,
    var is_del: Int,
    var is_free_shipping: Int,
    var is_hot: Int,
    var is_new: Int,
    var is_on_sale: Int,
    var is_real: Int,
    var is_recommend: Int,
    var is_specialsale: Int,
    var keywords: String,
    var last_update: Int,
    var max_page: Int,
    var on_time: Int,
    var original_img: String,
    var parentid: Int,
    var sales_sum: Int,
    var sort: Int,
    var stock: Int
) : Serializable {

}
