/*
 * Shows a menu of links to one user's questions, answers, followed questions and answers, and
 * published or joined activities. Tapping an entry opens UserIssueActivity or UserDoingActivity
 * with three extras: the entry's label as the title, a type code and userId. userId comes from the
 * fragment arguments in configData, but setSex overwrites both it and sex. initView compares that
 * userId with the signed-in user's id and, for someone else's page, relabels four entries by sex.
 * setSex must therefore run before initView for the labels to match the user.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.ui.activity.user.UserDoingActivity
import com.galrovex.woairead.ui.activity.user.UserIssueActivity
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_user_content_more.*

class UserCenterMoreFragment : BaseFragment(), ScrollableHelper.ScrollableContainer, View.OnClickListener {
    companion object {
        /**
         * The user id travels in the arguments bundle, which a fragment keeps across recreation,
         * so configData can read it back later.
         */
        fun getInstance(userId: Int): UserCenterMoreFragment {
            val fragment = UserCenterMoreFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Compared with the stored user id in initView and sent as the ID extra on every click.
    private var userId = 0
    // Defaults to 1, so pages for other users get the 他 wording until setSex supplies another
    // value.
    private var sex = 1

    override fun getLayoutId() = R.layout.fragment_user_content_more

    override fun getScrollableView() = scroll_view

    override fun initView(convertView: View?) {
        ll_question.setOnClickListener(this)
        ll_answer.setOnClickListener(this)
        ll_follow_qa.setOnClickListener(this)
        ll_follow_answer.setOnClickListener(this)
        ll_publish_doing.setOnClickListener(this)
        ll_partake_doing.setOnClickListener(this)
        // Viewing another user's page: label the entries by that user's gender
        if (userId != spGetUserInt(Constant.USER_ID)) {
            // sex 1 selects the 他 text and any other value selects the 她 text.
            tv_question.text = if (sex == 1) "他的提问" else "她的提问"
            tv_answer.text = if (sex == 1) "他的回答" else "她的回答"
            tv_partake_doing.text = if (sex == 1) "他参与的活动" else "她参与的活动"
            tv_publish_doing.text = if (sex == 1) "他发布的活动" else "她发布的活动"
        }
    }

    override fun configData() {
        // With no arguments, or no ID key in them, userId falls back to 0.
        userId = arguments?.getInt(Constant.ID) ?: 0
    }

    override fun initData() {

    }

    // This also replaces the userId read from the arguments.
    fun setSex(sex: Int, userId: Int) {
        this.sex = sex
        this.userId = userId
    }

    // Each branch copies its TextView's current text into the title, so gendered labels become the
    // title of the screen that opens.
    override fun onClick(v: View?) {
        when (v?.id) {
            // Type 1 in UserIssueActivity; the answer entry sends 0, followed answers 2 and
            // followed questions 3.
            R.id.ll_question //提问
            -> {
                startActivity(Intent(activity, UserIssueActivity::class.java)
                        .putExtra(Constant.TITLE, tv_question.text.toString())
                        .putExtra(Constant.TYPE, 1)
                        .putExtra(Constant.ID, userId))
            }
            R.id.ll_answer //回答
            -> {
                startActivity(Intent(activity, UserIssueActivity::class.java)
                        .putExtra(Constant.TITLE, tv_answer.text.toString())
                        .putExtra(Constant.TYPE, 0)
                        .putExtra(Constant.ID, userId))
            }
            R.id.ll_follow_answer //关注回答
            -> {
                startActivity(Intent(activity, UserIssueActivity::class.java)
                        .putExtra(Constant.TITLE, tv_follow_answer.text.toString())
                        .putExtra(Constant.TYPE, 2)
                        .putExtra(Constant.ID, userId))
            }
            R.id.ll_follow_qa //关注提问
            -> {
                startActivity(Intent(activity, UserIssueActivity::class.java)
                        .putExtra(Constant.TITLE, tv_follow_qa.text.toString())
                        .putExtra(Constant.TYPE, 3)
                        .putExtra(Constant.ID, userId))
            }
            // Type 1 in UserDoingActivity; published activities send 0.
            R.id.ll_partake_doing //参与活动
            -> {
                startActivity(Intent(activity, UserDoingActivity::class.java)
                        .putExtra(Constant.TITLE, tv_partake_doing.text.toString())
                        .putExtra(Constant.TYPE, 1)
                        .putExtra(Constant.ID, userId))
            }
            R.id.ll_publish_doing //发布活动
            -> {
                startActivity(Intent(activity, UserDoingActivity::class.java)
                        .putExtra(Constant.TITLE, tv_publish_doing.text.toString())
                        .putExtra(Constant.TYPE, 0)
                        .putExtra(Constant.ID, userId))
            }
        }
    }

}
