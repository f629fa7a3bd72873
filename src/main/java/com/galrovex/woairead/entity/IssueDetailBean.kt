/*
 * Holds one question's details as mutable fields: title, two description strings, integer counters
 * and flags, topics and answers.
 */
package com.galrovex.woairead.entity

data class IssueDetailBean(
    var answer: Int,
    var answers: List<AnswerBean>,
    var count: Int,
    var pagesize: Int,
    var description: String,
    var description_: String,
    var follow: Int,
    var is_follow: Int,
    var is_my: Int,
    var question_id: Int,
    var title: String,
    var topic: List<IssueSortBean>,
    var uid: Int
)
