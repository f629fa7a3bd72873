/*
 * Pairs an id with pay_info typed Any, so callers must cast it before use.
 */
package com.galrovex.woairead.entity

data class PayDataBean(
    var id: String,
    var pay_info: Any
) {

    data class Data(
        var string: String
    )
}
