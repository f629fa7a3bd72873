/*
 * Holds one school's record: its id and name with mutable code and name pairs for province, city
 * and area.
 */
package com.galrovex.woairead.entity

data class AdminSelectSchoolBean(
    var acode: String,
    var area: String,
    var ccode: String,
    var city: String,
    var pcode: String,
    var province: String,
    var school_id: Int,
    var school_name: String
)
