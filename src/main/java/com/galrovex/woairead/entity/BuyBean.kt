/*
 * Holds a commodity, a nullable address and two postage strings as one value.
 */
package com.galrovex.woairead.entity

data class BuyBean(
        var good: CommodityBean,
        var address: AddressBean?,
        var postage: String,
        var postage_num: String) {
}
