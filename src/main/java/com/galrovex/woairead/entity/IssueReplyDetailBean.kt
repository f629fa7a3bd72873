/*
 * Bundles a question's id and title with an answer object and a mutable list of topic entries.
 */
package com.galrovex.woairead.entity

data class IssueReplyDetailBean(var answer: Int,
                                     var answers: AnswerBean,
                                     var question_id: Int,
                                     var title: String,
                                     var topic: MutableList<IssueSortBean>)
