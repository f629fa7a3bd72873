/*
 * A mutable data holder that pairs question counters and a title with lists of IssueSortBean
 * topics and IssueUserPlazaBean users.
 */
package com.galrovex.woairead.entity

data class AddIssueResultBean(
    var count: Int,
    var follow: Int,
    var is_follow: Int,
    var is_sj: Int,
    var question_id: Int,
    var title: String,
    var topic: List<IssueSortBean>,
    var users: List<IssueUserPlazaBean>
)
