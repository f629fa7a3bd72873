/*
 * Shows one question with its paged list of answers, and lets the user follow it, reply to it,
 * invite users, report it and search. configView wires the click listeners, the two adapters and
 * the read-only HTML view. configData reads the question id and creates the three presenters,
 * which are lateinit, so it must run before initData. Detail results fill the header and the first
 * page of answers, and load-more results append later pages. A reply screen that returns result
 * code 200 triggers a full reload.
 */
package com.galrovex.woairead.ui.activity.issue

import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueReplyAdapter
import com.galrovex.woairead.adapter.IssueSortFlexAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.IssueDetailContract
import com.galrovex.woairead.contract.IssueReplyListContract
import com.galrovex.woairead.entity.AnswerBean
import com.galrovex.woairead.entity.IssueDetailBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.setBackTopImageVisible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.IssueDetailPresenter
import com.galrovex.woairead.presenter.IssueReplyListPresenter
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.utils.Constant.DATA
import com.galrovex.woairead.utils.Constant.ID
import com.galrovex.woairead.utils.Constant.TITLE
import com.galrovex.woairead.utils.Constant.TYPE

import kotlinx.android.synthetic.main.activity_issue_detail.*

class IssueDetailActivity : BaseActivity(),
        IssueDetailContract.View, View.OnClickListener,
        CommonContract.View, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, IssueReplyListContract.View, BaseQuickAdapter.OnItemChildClickListener {

    // The answer page last requested. initData resets it to 1 and onLoadMoreRequested increments
    // it before each request.
    private var page = 1
    // Taken from the detail's pagesize and used as the last page number. With pagesize 3,
    // load-more ends once page reaches 3.
    private var maxPage = 1
    override fun getLayoutId(): Int = R.layout.activity_issue_detail

    override fun configView() {
        iv_back.setOnClickListener(this)
        tv_follow.setOnClickListener(this)
        ll_add_reply.setOnClickListener(this)
        ll_invite.setOnClickListener(this)
        ll_open.setOnClickListener(this)
        tv_close.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        iv_report.setOnClickListener(this)
        mSortAdapter = IssueSortFlexAdapter(R.layout.item_issue_sort_flex)
        tv_sort.adapter = mSortAdapter
        val m = FlexboxLayoutManager(this)
        tv_sort.layoutManager = m
        mAdapter = IssueReplyAdapter(R.layout.item_issue_reply_list)
        mAdapter.setOnItemClickListener(this)
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Registers recyclerView as the inner scroll target of scrollable so the list scrolls
        // together with the header.
        scrollable.helper.setCurrentScrollableContainer(recyclerView)
        re_content.setEditorFontSize(14)
        re_content.setEditorFontColor(ContextCompat.getColor(this, R.color.font_color))
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setPadding(16, 0, 16, 0)
        // Description HTML is styled with this asset CSS, and input is disabled so the editor only
        // displays it.
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.setInputEnabled(false)
        iv_back_top.setBackTopImageVisible(scrollable)
    }

    override fun configData() {
        // Falls back to 0 when the launching intent carries no DATA extra.
        questionId = intent.getIntExtra(DATA, 0)
        mIssueDetailPresenter = IssueDetailPresenter(this)
        mIssueDetailPresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mIssueReplyListPresenter = IssueReplyListPresenter(this)
        mIssueReplyListPresenter.setTag(this)
    }

    private var questionId = 0

    override fun initData() {
        // Both requests run together. onDetailData hides the loading indicator and fills the first
        // page of answers from the detail payload.
        loading()
        page = 1
        mIssueDetailPresenter.getDetail(questionId)
        mIssueReplyListPresenter.getData(questionId, page)
    }

    private lateinit var mIssueDetailPresenter: IssueDetailPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mIssueReplyListPresenter: IssueReplyListPresenter

    /**
     * 触发滚动到底部时回调该方法
     */
    override fun onLoadMoreRequested() {
        // Incremented before the request, so onMoreReplyList compares maxPage against the page
        // just fetched.
        page++
        mIssueReplyListPresenter.getData(questionId, page)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_follow -> {
                if (isLogin(this)) {
                    loading()
                    mCommonPresenter.option(Api.FOLLOW_ISSUE, HttpParams("question_id", questionId.toString()))
                }
            }
            R.id.ll_add_reply -> {
                // mData is lateinit and set only in onDetailData, so this check keeps taps before
                // the detail arrives from throwing.
                if (isLogin(this) && ::mData.isInitialized)
                    // Uses request code 0; onActivityResult ignores it and reloads on result code
                    // 200.
                    startActivityForResult(Intent(this, ReplyIssueActivity::class.java)
                            .putExtra(TITLE, mData.title)
                            .putExtra(ID, mData.question_id), 0)

            }
            R.id.ll_invite -> {
                startActivity(Intent(this, IssueUserInviteListActivity::class.java)
                        .putExtra(DATA, questionId.toString()))
            }
            R.id.ll_open -> {
                // Swaps the truncated summary for the full HTML description; tv_close reverses
                // this and scrolls back to the top.
                rl_part.gone()
                re_content.visible()
                tv_close.visible()
            }
            R.id.tv_close -> {
                rl_part.visible()
                re_content.gone()
                tv_close.gone()
                scrollable.scrollTo(0, 0)
            }
            R.id.tv_search -> {
                startActivity(Intent(this, IssueSearchActivity::class.java))
            }
            R.id.iv_report -> {
                startActivity(Intent(this, ReportActivity::class.java)
                        .putExtra(TYPE, 1)
                        .putExtra(ID, questionId))
            }
        }
    }

    private lateinit var mSortAdapter: IssueSortFlexAdapter
    private lateinit var mAdapter: IssueReplyAdapter

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The answer id is read from mData.answers by list position, not from the adapter's data.
        startActivity(Intent(this, IssueReplyDetailActivity::class.java)
                .putExtra(DATA, questionId)
                .putExtra(ID, mData.answers[position].answer_id))

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> {
                // Opens the profile for the uid of the answer whose avatar was tapped.
                pushUserCenter(this, mAdapter.data[position].uid)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueDetailPresenter.detachView()
        mCommonPresenter.detachView()
        mIssueReplyListPresenter.detachView()
    }

    // The only option this screen sends is FOLLOW_ISSUE, so any success, whatever its type, marks
    // the question as followed.
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        toast(data)
        tv_follow.text = "已关注"
        tv_follow.setBackgroundResource(R.drawable.bg_gray_f3_radius_4)
    }

    override fun onDetailData(data: IssueDetailBean) {
        hideLoading()
        mData = data
        tv_content_title.text = data.title
        tv_content.text = data.description_
        re_content.setHtml(mData.description)
        tv_follow_num.text = data.follow.toString()+"人关注"
        tv_comment_num.text = data.answer.toString()+"个回答"
        // An is_follow of 1 enables the button with the "关注问题" label and main background. Any
        // other value disables it and shows "已关注" in gray.
        tv_follow.isEnabled = data.is_follow==1
        tv_follow.text = if (data.is_follow==1) "关注问题" else "已关注"
        tv_follow.setBackgroundResource(if (data.is_follow==1) R.drawable.bg_main_4 else R.drawable.bg_gray_f3_radius_4)
        mSortAdapter.setNewData(data.topic)
        maxPage = data.pagesize
        // Replaces the list with the detail's answers. If pagesize is 1 or less, load-more ends at
        // once.
        mAdapter.setNewData(data.answers)
        if (maxPage <= page) {
            mAdapter.loadMoreEnd()
        }
        // Text of 36 or more characters is clamped to two lines and the expand control appears. A
        // 40-character description is collapsed, while a 20-character one shows in full.
        if (tv_content.text.toString().length >= 36) {
            tv_content.maxLines = 2
            ll_open.visible()
        }
    }

    override fun onReplyList(data: List<AnswerBean>) {

    }

    override fun onMoreReplyList(data: List<AnswerBean>) {
        // Clears the loading footer, appends the new page and redraws the whole list. Load-more
        // ends when the fetched page reaches maxPage.
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data)
        mAdapter.notifyDataSetChanged()
        if (maxPage <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    private lateinit var mData: IssueDetailBean
    // Shared error callback for all three presenters. It ends load-more, so a failed page stops
    // further automatic requests until initData runs again.
    override fun showApiError(e: ApiException) {
        mAdapter.loadMoreEnd()
        hideLoading()
        logE(e.toString(), "IssueDetailActivity")
        toast(e.msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 200 reloads the detail and restarts paging from page 1, so a new reply shows up.
        if (resultCode == 200) {
            initData()
        }
    }
}
