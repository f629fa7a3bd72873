/*
 * Holds a recursive region tree, each node listing its own sub-areas.
 */
package com.galrovex.woairead.entity

data class AdminProvinceBean(
        var children: List<AdminProvinceBean>,
        var text: String,//地区、市、县的名字
        var value: String//地区、市、县的代码编号
)
