package com.galrovex.woairead.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.galrovex.woairead.entity.JPushMessageEntity
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.activity.home.DynamicDetailActivity
import com.galrovex.woairead.ui.activity.home.doing.DoingDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueDetailActivity
import com.galrovex.woairead.ui.activity.issue.IssueReplyDetailActivity
import com.galrovex.woairead.ui.activity.other.FeedBackDetailActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert

class MyReceiver : BroadcastReceiver() {
    private val TAG = "MyReceiver"
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "-----------------------------")
        val bundle = intent.extras!!
        val extraJson = bundle.getString("cn.jpush.android.EXTRA")
        if (!TextUtils.isEmpty(extraJson)) {
            Log.d(TAG, extraJson!!)
        }
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            Log.d(TAG, "JPush 用户注册成功")
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            Log.d(TAG, "接受到推送下来的自定义消息")
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            Log.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, bundle)
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            Log.d(TAG, "用户点击打开了通知")
            openNotification(context, bundle)
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.action!!)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun receivingNotification(context: Context, bundle: Bundle) {
        val title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        Log.d(TAG, " title : $title")
        val message = bundle.getString("cn.jpush.android.ALERT")
        Log.d(TAG, "message : $message")
        val extras = bundle.getString("cn.jpush.android.EXTRA")
        Log.d(TAG, "extras : $extras")

    }

    private fun openNotification(context: Context, bundle: Bundle) {
        val extras = bundle.getString("cn.jpush.android.EXTRA")
        if (extras.isNullOrBlank()) {
            return
        }
        val jpushData = Convert.fromJson(extras, JPushMessageEntity::class.java)
        val intent = Intent(context, MainActivity::class.java)
        when (jpushData.type) {
        // 回答了话题
            "answer_comment", "users_answer",
        // 点赞
            "answer_liked",
        // 回答了题目
            "question_answer" -> {
                intent.setClass(context, IssueReplyDetailActivity::class.java)
                intent.putExtra(Constant.DATA, jpushData.id ?: 0)
                intent.putExtra(Constant.ID, jpushData.wid ?: 0)
            }
        // 邀请回答
            "users_invite",
        // 通过审核
            "users_question" -> {
                intent.setClass(context, IssueDetailActivity::class.java)
                intent.putExtra(Constant.DATA, jpushData.id ?: 0)
            }
        // 提交反馈成功
            "users_feedbackok",
        // 私信
            "users_feedback" -> {
                intent.setClass(context, FeedBackDetailActivity::class.java)
                intent.putExtra(Constant.DATA, jpushData.id ?: 0)
                intent.putExtra(Constant.TYPE, "0")
            }
        // 作者主页活动申请回复
            "users_activity" -> {
                intent.setClass(context, DoingDetailActivity::class.java)
                intent.putExtra(Constant.DATA, jpushData.id ?: 0)
            }
        // 动态评论
            "dynamic_comment",
        // 动态点赞
            "dynamic_liked" -> {
                intent.setClass(context, DynamicDetailActivity::class.java)
                intent.putExtra(Constant.INDEX, 0)
                intent.putExtra(Constant.TYPE, 0)
                intent.putExtra(Constant.DATA, jpushData.id ?: 0)
            }
        // 点赞、打赏、金币积分变动（跳首页）
            "record_liked",
            "users_points",
            "users_jb" -> {
            }
            else -> {
                intent.setClass(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        // a receiver context can only start activities in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
