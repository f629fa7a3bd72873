/*
 * Mutable data holder nesting two records; only the nested My record may be absent.
 */
package com.galrovex.woairead.entity

data class DoingBonusBean(
    var activity: Activity,
    var balance: Int,
    var my: My?
) {
    data class Activity(
        var activity: Int,
        var full: Int,
        var jackpot: Int
    )

    data class My(
        var award: String,
        var day: Int,
        var face: String,
        var uid: Int
    )
}
