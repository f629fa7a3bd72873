/*
 * Holds one shopping-cart goods entry with per-platform price strings, a point cost, quantity,
 * selection state and purchase type.
 */
package com.galrovex.woairead.entity

data class ShopCartGoodsDataBean(
    var android_price: String,
    var cost_point: Int,
    var cover_img: String,
    var goods_id: Int,
    var goods_name: String,
    var id: Int,
    var ios_price: String,
    var is_on_sale: Int,
    var number: Int,//商品数目
    var isCheck: Boolean,//是否被选中
    var type:Int)//商品购买类型 type=0点数商品；type=1 现金商品
