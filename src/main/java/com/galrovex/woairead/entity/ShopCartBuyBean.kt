/*
 * Describes a cart purchase with an optional address and goods group, and keeps both postage
 * fields as strings.
 */
package com.galrovex.woairead.entity

data class ShopCartBuyBean(var address: AddressBean?, var good: Good?,
                           var postage: String, var postage_num: String) {

    data class Good(var data: List<ShopCartGoodsDataBean>,
                    var total: Int, var type: Int)
}
