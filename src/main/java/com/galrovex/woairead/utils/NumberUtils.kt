/*
 * Formats counts and distances for display; every path formats through perDouble, which rounds to
 * two decimals half-up before DecimalFormat applies its pattern.
 */
package com.galrovex.woairead.utils

import java.math.BigDecimal
import java.text.DecimalFormat

object NumberUtils {
    /**
     * 将不小于1000的数字转换为K单位，不小于10000的转换为W单位
     */
     fun pareNumber(number: Int): String {

        // Values up to 999, negatives included, stay as they are; 1200 gives 1.2K and 12000 gives
        // 1.2W.
        return if (number <= 999) {
            "" + number.toString()
        } else if (number >= 1000 && number <= 9999) {
            perDouble(number / 1000.0, "#,##0.0") + "K"
        } else if (number >= 10000) {
            perDouble(number / 10000.0, "#,##0.0") + "W"
        } else {
            ""
        }
    }


    fun pareReadNum(number: Int): String {
        // Counts below 10000 are shown as they are.
        return if (number <= 9999) {
            "" + number.toString()
        } else if (number >= 10000 && number <= 99999) {
            // Integer division truncates, so 25000 and 29999 both show 2万+; 100000 and above are
            // capped at 10万+.
            perDouble((number / 10000).toDouble(), "#") + "万+"
        } else if (number >= 100000) {
            "10万+"
        } else {
            ""
        }
    }

    /**
     * 转换小数点后的位数
     */
    fun perDouble(d: Double, pattern: String): String {
        // The pattern's own rounding then acts on this already rounded value.
        val dou = BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        val decimalFormat = DecimalFormat(pattern)
        return decimalFormat.format(dou)
    }

    /**
     * 将米转换为显示文字，不小于1000米时以千米显示
     */
    fun meter2Kilo(num: Double): String {
        val finalDistance: Double = num
        // From 1000 up the value is shown in km with two decimals, e.g. 1234.0 gives 1.23km; below
        // that toInt drops the fraction, so 999.9 gives 999m.
        return if (num >= 1000) {
            //转千米显示
            val distance_float = num / 1000f
            perDouble(distance_float) + "km"
        } else {
            finalDistance.toInt().toString() + "m"
        }
    }

    fun perDouble(d: Double): String {
        val dou = BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        val decimalFormat = DecimalFormat("###0.00")
        return decimalFormat.format(dou)
    }
}
