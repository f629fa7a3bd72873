/*
 * Holds two optional goods groups, cost and rmb, and either one may be null.
 */
package com.galrovex.woairead.entity

data class ShopCartBean(var cost: Goods?, var rmb: Goods?) {
    data class Goods(var data: List<ShopCartGoodsDataBean>, var name: String, var number: Int, var total: Int)
}
