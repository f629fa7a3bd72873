/*
 * Shows a question's result screen and lets the user follow the question and invite other users to
 * answer it. The question id comes from the launching intent and is used to load the data. Title,
 * follower count, follow button, topic tags and the invitable users are filled in from that data.
 * Taps on the follow button or an invite button show a loading indicator and call a presenter.
 * Each presenter answers through a contract callback below, which hides the loading indicator
 * first; errors from all three presenters arrive in showApiError.
 */
package com.galrovex.woairead.ui.activity.issue

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueSortFlexAdapter
import com.galrovex.woairead.adapter.IssueUserInviteListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.IssueResultContract
import com.galrovex.woairead.contract.IssueUserInviteContract
import com.galrovex.woairead.entity.AddIssueResultBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.IssueResultPresenter
import com.galrovex.woairead.presenter.IssueUserInvitePresenter
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_add_issue_result.*

class AddIssueResultActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener, IssueResultContract.View
        , View.OnClickListener, IssueUserInviteContract.View, CommonContract.View {
    // Set only in onIssueSortList, so code that runs before the data loads must check
    // isInitialized first.
    private lateinit var mData: AddIssueResultBean
    private lateinit var mAdapter: IssueUserInviteListAdapter
    private lateinit var mSortAdapter: IssueSortFlexAdapter
    private lateinit var mIssueResultPresenter: IssueResultPresenter
    private lateinit var mIssueUserInvitePresenter: IssueUserInvitePresenter
    private lateinit var mCommonPresenter: CommonPresenter
    // Read in configData and passed with every request.
    var questionId = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_add_issue_result
    }

    override fun configView() {
        tv_read_more.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_follow.setOnClickListener(this)
        ll_invite.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        ll_add_reply.setOnClickListener(this)
        mSortAdapter = IssueSortFlexAdapter(R.layout.item_issue_sort_flex)
        tv_sort.adapter = mSortAdapter
        tv_sort.layoutManager = FlexboxLayoutManager(this)
        mAdapter = IssueUserInviteListAdapter(R.layout.item_issue_user_invite)
        mAdapter.onItemChildClickListener = this
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

    }

    override fun configData() {
        // The launching intent must carry Constant.DATA; a null extra cannot be assigned to this
        // non-null String.
        questionId = intent.getStringExtra(Constant.DATA)
        mIssueResultPresenter = IssueResultPresenter(this)
        mIssueResultPresenter.setTag(this)
        mIssueUserInvitePresenter = IssueUserInvitePresenter(this)
        mIssueUserInvitePresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    // Relies on questionId and the presenters, so configData must run before this.
    override fun initData() {
        loading()
        mIssueResultPresenter.getData(questionId)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_head -> pushUserCenter(this, mAdapter.data[position].uid)
            R.id.tv_invite -> {
                // Only a row whose is_invite is 1 sends a request; any other value ignores the
                // tap.
                if (mAdapter.data[position].is_invite == 1) {
                    loading()
                    // The position goes to the presenter and comes back in onInviteSuccess, so the
                    // right row is updated.
                    mIssueUserInvitePresenter.invite(questionId, mAdapter.data[position].uid, position

                    )
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueUserInvitePresenter.detachView()
        mIssueResultPresenter.detachView()
        mCommonPresenter.detachView()
    }

    // The type argument is not used, so any option result is treated as a follow success.
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        data.toast()
        tv_follow.text = "已关注"
        tv_follow.setBackgroundResource(R.drawable.bg_gray_f3_radius_4)
        // If the data has not loaded yet, only the button changes and the count is left alone.
        if (this::mData.isInitialized) {
            mData.apply {
                // Counts up on the cached bean so the label stays in step, e.g. 5 becomes 6.
                follow++
                tv_follow_num.text = "" + follow + "人关注"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Shares the same call as onBackPressed.
            R.id.iv_back -> ActivityManager.get().popAllActivityToOne()
            R.id.tv_follow -> {
                loading()
                mCommonPresenter.option(Api.FOLLOW_ISSUE, HttpParams("question_id", questionId))
            }
            R.id.ll_invite -> startActivity(Intent(this, IssueUserInviteListActivity::class.java)
                    .putExtra(Constant.DATA, questionId))
            R.id.tv_search -> startActivity(Intent(this, IssueSearchActivity::class.java))
            R.id.ll_add_reply -> {
                if (isLogin(this))
                    // Nothing opens when isLogin is false; the title is passed so the reply screen
                    // can show the question.
                    startActivityForResult(Intent(this, ReplyIssueActivity::class.java)
                            .putExtra(Constant.TITLE, tv_content_title.text.toString())
                            .putExtra(Constant.ID, questionId)
                            , 0)
            }
            // Reuses this activity's own received intent, so any extras it already holds are sent
            // along with DATA.
            R.id.tv_read_more -> startActivity(intent.setClass(this, IssueUserInviteListActivity::class.java)
                    .putExtra(Constant.DATA, questionId))
        }
    }

    override fun onIssueSortList(data: AddIssueResultBean) {
        hideLoading()
        mData = data
        tv_content_title.text = data.title
        tv_follow_num.text = "${data.follow}人关注"
        // is_follow 1 means the user can still follow: the button is enabled and shows the follow
        // prompt, and any other value shows the followed state with the button disabled.
        tv_follow.isEnabled = data.is_follow == 1
        tv_follow.text = if (data.is_follow == 1) "+ 关注" else "已关注"
        tv_follow.setBackgroundResource(if (data.is_follow == 1) R.drawable.bg_main_4 else R.drawable.bg_gray_f3_radius_4)
        mSortAdapter.setNewData(data.topic)
        mAdapter.setNewData(data.users)
    }

    override fun onInviteSuccess(data: String, position: Int) {
        hideLoading()
        data.toast()
        mAdapter.data[position].is_invite = 2

        mAdapter.notifyItemChanged(position)

    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("AddIssueResultActivity")
    }

    // super is not called, so the default finish does not run and popAllActivityToOne decides what
    // happens instead.
    override fun onBackPressed() {
        ActivityManager.get().popAllActivityToOne()
    }
}
