/*
 * A mutable data holder for one address record, compared field by field as a data class;
 * is_default is a String while is_pickup is an Int, so checks on them compare values of different
 * types.
 */
package com.galrovex.woairead.entity

data class AddressBean(
    var address: String,
    var address_id: Int,
    var city: String,
    var consignee: String,
    var country: Int,
    var district: String,
    var email: String,
    var is_default: String,
    var is_pickup: Int,
    var mobile: String,
    var province: String,
    var town: Int,
    var uid: Int,
    var zipcode: String
)
