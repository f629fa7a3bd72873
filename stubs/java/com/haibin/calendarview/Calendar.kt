// Replacement of CalendarView (com.haibin.calendarview), not served by any registry: only the members this app calls.
package com.haibin.calendarview

import java.io.Serializable

/**
 * One day (month 1 to 12) and the colour of its mark; toString gives yyyyMMdd, the key of the
 * scheme map.
 */
class Calendar : Serializable {
    var year = 0
    var month = 0
    var day = 0
    var schemeColor = 0

    override fun equals(other: Any?): Boolean =
        other is Calendar && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = (year * 100 + month) * 100 + day

    override fun toString(): String =
        year.toString() + (if (month < 10) "0$month" else "$month") + (if (day < 10) "0$day" else "$day")
}
