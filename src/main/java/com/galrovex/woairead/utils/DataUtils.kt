/*
 * Formats numbers as text. getRoundUp does the rounding for the other functions: it builds a
 * BigDecimal from the double's decimal text and rounds half up, so 2.675 gives "2.68" rather than
 * the "2.67" that BigDecimal(2.675) would give. getPercentValue turns NaN or infinity into zero
 * first, because their text cannot become a BigDecimal.
 */
package com.galrovex.woairead.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 金额、数字格式化工具类
 */
object DataUtils {

    /**
     * 金额保留两位小数，如 12.5 -> "12.50"
     */
    fun getAmountValue(value: Double): String = getRoundUp(value, 2)

    /**
     * Text that is not a number is formatted as 0.0, giving "0.00".
     */
    fun getAmountValue(value: String): String = getAmountValue(value.toDoubleOrNull() ?: 0.0)

    /**
     * 四舍五入保留 scale 位小数
     */
    fun getRoundUp(value: Double, scale: Int): String =
        BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toPlainString()

    /**
     * 千分位，如 1234 -> "1,234"，1234.5 -> "1,234.5"
     */
    fun insertComma(value: Double): String = DecimalFormat("#,##0.##").format(value)

    /**
     * 比例转百分数（不含 %），保留 scale 位小数，如 0.456 -> "46"
     */
    fun getPercentValue(value: Double, scale: Int): String =
        if (value.isNaN() || value.isInfinite()) getRoundUp(0.0, scale) else getRoundUp(value * 100, scale)
}
