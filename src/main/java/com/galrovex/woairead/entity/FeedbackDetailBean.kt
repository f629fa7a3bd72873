/*
 * Holds one feedback record and its replies as mutable data with no logic.
 */
package com.galrovex.woairead.entity

/**
 * No field has a default or is nullable, so every value must be supplied on construction.
 */
data class FeedbackDetailBean(
	var comment: List<Comment>,
	var content: String,
	var email: String,
	var id: Int,
	var is_read: Int,
	var issend: Int,
	var iswho: String,
	var read_time: String,
	var username: String,
	var mobile: String,
	var face: String,
	var province: String,
	var city: String,
	var area: String,
	var status: Int,
	var time: String,
	var uid: Int) {

	/**
	 * Nested data class, so two replies compare equal when all eight fields match.
	 */
	data class Comment(var buid: Int,
	                   var content: String,
	                   var feedback_id: Int,
	                   var id: Int,
	                   var issend: Int,
	                   var time: String,
	                   var username: String,
	                   var uid: Int)
}
