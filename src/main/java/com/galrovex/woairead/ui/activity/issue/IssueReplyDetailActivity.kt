/*
 * Shows one answer to a question: the question title, the author, the rich-text body and topic
 * tags at the top, then the comment list, then a box for writing a comment, with like and collect
 * buttons in the activity's own layout. configView builds the comment adapter with an inflated
 * header and footer, configData reads the two ids and creates three presenters, and initData
 * requests the detail. onReplyDetailData fills the views and stores the result in mData. Follow,
 * like and collect results flip flags in mData and redraw only the affected views, while a posted
 * comment reloads the whole detail. mData is lateinit and is set only by onReplyDetailData, so
 * every handler that reads it depends on the detail having loaded first.
 */
package com.galrovex.woairead.ui.activity.issue

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.IssueReplyCommentAdapter
import com.galrovex.woairead.adapter.IssueSortFlexAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.IssueFollowContract
import com.galrovex.woairead.contract.IssueReplyDetailContract
import com.galrovex.woairead.entity.IssueReplyDetailBean
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.FollowPresenter
import com.galrovex.woairead.presenter.IssueReplyDetailPresenter
import com.galrovex.woairead.ui.activity.other.ReportActivity
import com.galrovex.woairead.utils.Constant

import jp.wasabeef.richeditor.RichEditor

import kotlinx.android.synthetic.main.activity_issue_reply_detail.*

/**
 * 问答回答详情
 */
class IssueReplyDetailActivity : BaseActivity(), IssueReplyDetailContract.View, View.OnClickListener,
    IssueFollowContract.View, CommonContract.View, BaseQuickAdapter.OnItemChildClickListener {
    // Both ids come from intent extras in configData and stay 0 when an extra is absent.
    private var answerId = 0
    private var questionId = 0
    private lateinit var mIssueReplyDetailPresenter: IssueReplyDetailPresenter
    // Holds the last loaded detail; the follow, like and collect handlers change its flags in
    // place instead of reloading it.
    private lateinit var mData: IssueReplyDetailBean
    // These views live in the adapter's header and footer, not in the activity layout, so
    // configView looks them up by hand; only the bottom-bar views are reached through synthetic
    // properties.
    private lateinit var rv_sort: RecyclerView
    private lateinit var iv_user_img: ImageView
    private lateinit var tv_read_all_reply: TextView
    private lateinit var tv_follow: TextView
    private lateinit var tv_add_reply: TextView
    private lateinit var tv_all_comment: TextView
    private lateinit var tv_publish: TextView
    private lateinit var re_content: RichEditor
    private lateinit var tv_name: TextView
    private lateinit var tv_content_title: TextView
    private lateinit var tv_date: TextView
    private lateinit var et_comment: EditText
    private lateinit var mSortAdapter: IssueSortFlexAdapter
    private lateinit var mCommentAdapter: IssueReplyCommentAdapter
    private lateinit var mFollowPresenter: FollowPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    // Stays 0 until the detail loads, and the avatar click is ignored while it is 0.
    private var detailUserId = 0
    override fun configView() {
        mCommentAdapter = IssueReplyCommentAdapter(R.layout.item_issue_reply_comment_list)
        mCommentAdapter.onItemChildClickListener = this
        recyclerView.adapter = mCommentAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.isNestedScrollingEnabled = false
        // The header and footer are inflated with no parent and attached to the comment adapter,
        // so they scroll together with the comments as one list.
        val headerView = LayoutInflater.from(this).inflate(R.layout.issue_reply_detail_info, null)
        val footerView = LayoutInflater.from(this).inflate(R.layout.issue_reply_detail_comment, null)
        mCommentAdapter.addHeaderView(headerView)
        mCommentAdapter.addFooterView(footerView)

        rv_sort = headerView.findViewById(R.id.rv_sort)
        iv_user_img = headerView.findViewById(R.id.iv_user_img)
        tv_read_all_reply = headerView.findViewById(R.id.tv_read_all_reply)
        tv_follow = headerView.findViewById(R.id.tv_follow)
        tv_add_reply = headerView.findViewById(R.id.tv_add_reply)
        tv_all_comment = headerView.findViewById(R.id.tv_all_comment)
        re_content = headerView.findViewById(R.id.re_content)
        tv_content_title = headerView.findViewById(R.id.tv_content_title)
        tv_name = headerView.findViewById(R.id.tv_name)
        tv_date = headerView.findViewById(R.id.tv_date)

        tv_publish = footerView.findViewById(R.id.tv_publish)
        et_comment = footerView.findViewById(R.id.et_comment)

        mSortAdapter = IssueSortFlexAdapter(R.layout.item_issue_sort_flex)
        rv_sort.adapter = mSortAdapter
        // The flexbox manager wraps topic tags onto as many rows as they need.
        rv_sort.layoutManager = FlexboxLayoutManager(this)

        iv_user_img.setOnClickListener(this)
        tv_read_all_reply.setOnClickListener(this)
        tv_follow.setOnClickListener(this)
        tv_add_reply.setOnClickListener(this)
        tv_publish.setOnClickListener(this)
        tv_all_comment.setOnClickListener(this)


        ll_like.setOnClickListener(this)
        ll_collect.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_more.setOnClickListener(this)
        iv_report.setOnClickListener(this)

        // The editor is used only to render the answer's HTML, so input is switched off.
        re_content.setInputEnabled(false)
    }

    override fun getLayoutId(): Int = R.layout.activity_issue_reply_detail

    override fun configData() {
        // The Constant.DATA extra carries the question id and the Constant.ID extra the answer id;
        // the same keys are used when this screen starts IssueDetailActivity and
        // IssueAllCommentActivity.
        questionId = intent.getIntExtra(Constant.DATA, 0)
        answerId = intent.getIntExtra(Constant.ID, 0)
        mIssueReplyDetailPresenter = IssueReplyDetailPresenter(this)
        // Each presenter is tagged with this activity and detached again in onDestroy.
        mIssueReplyDetailPresenter.setTag(this)

        mFollowPresenter = FollowPresenter(this)
        mFollowPresenter.setTag(this)

        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    // The loading indicator is hidden again by onReplyDetailData or by showApiError; this method
    // also runs again after a comment is posted.
    override fun initData() {
        loading()
        mIssueReplyDetailPresenter.getReplyDetail(questionId, answerId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.iv_more -> startActivity(Intent(this, IssueSearchActivity::class.java))
            R.id.iv_user_img -> { //用户中心
                if (detailUserId != 0) {
                    pushUserCenter(detailUserId)
                }
            }
            R.id.tv_read_all_reply -> { //全部回答
                startActivity(Intent(this, IssueDetailActivity::class.java).putExtra(Constant.DATA, questionId))
            }
            R.id.tv_follow -> { //关注
                // When isLogin() is false the click does nothing further here.
                if (!isLogin()) {
                    return
                }
                loading()
                // The current is_follow value is sent with the request, and onFollowSuccess flips
                // it once the call succeeds.
                mFollowPresenter.follow(
                    mData.answers!!.uid!!,
                    mData.answers!!.is_follow
                )
            }
            R.id.tv_add_reply -> { //添加回答
                if (!isLogin()) {
                    return
                }
                startActivity(
                    Intent(this, ReplyIssueActivity::class.java)
                        .putExtra(Constant.TITLE, mData.title)
                        .putExtra(Constant.ID, mData.question_id)
                )
            }
            R.id.tv_publish -> { //发送评论
                if (!isLogin()) {
                    return
                }
                val content = et_comment.text
                // Only an empty box is rejected; text made of spaces alone still gets sent.
                if (content.isNullOrEmpty()) {
                    "请输入评论内容".toast()
                    return
                }
                loading()
                hideSoftKeyboard()
                val params = HttpParams()
                params.put("answer_id", answerId)
                params.put("content", et_comment.text.toString())
                // The last argument is echoed back as the type in onOptionSuccess, where 0 means
                // comment, 1 like and 2 collect.
                mCommonPresenter.option(
                    Api.ADD_ISSUE_REPLY_COMMENT,
                    params,
                    0
                )
            }
            R.id.tv_all_comment -> { //全部评论
                if (!isLogin()) {
                    return
                }
                startActivity(Intent(this, IssueAllCommentActivity::class.java).putExtra(Constant.ID, answerId))
            }
            R.id.ll_like -> { //点赞
                if (!isLogin()) {
                    return
                }
                // Like and collect show no loading indicator, and their success branches do not
                // hide one.
                val params = HttpParams()
                params.put("answer_id", answerId)
                params.put("question_id", questionId)
                mCommonPresenter.option(
                    Api.ISSUE_LIKE,
                    params,
                    1
                )
            }
            R.id.ll_collect -> { //收藏
                if (!isLogin()) {
                    return
                }
                val params = HttpParams()
                params.put("answer_id", answerId)
                params.put("question_id", questionId)
                mCommonPresenter.option(
                    Api.ISSUE_COLLECT,
                    params,
                    2
                )
            }
            R.id.iv_report -> { //举报
                startActivity(
                    Intent(this, ReportActivity::class.java)
                        .putExtra(Constant.TYPE, 2)
                        .putExtra(Constant.ID, answerId)
                )
            }
        }
    }

    // Only the avatar in a comment row is handled; it opens that commenter's user center using the
    // uid of the row's data item.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_user_head -> { //用户中心
                pushUserCenter(mCommentAdapter.data[position].uid)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mIssueReplyDetailPresenter.detachView()
        mCommonPresenter.detachView()
        mFollowPresenter.detachView()
    }

    // All three presenters report failures here; it hides the loading indicator, logs the error
    // and shows its message.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("IssueReplyDetailActivity")
        e.msg.toast()
    }

    override fun onReplyDetailData(data: IssueReplyDetailBean) {
        hideLoading()
        mData = data
        // The !! makes a missing answers object throw here; the later reads use ?. and show "null"
        // text instead.
        detailUserId = data.answers!!.uid

        //回答内容
        tv_content_title.text = data.title
        // The label embeds the answer count, e.g. an answer value of 5 gives "查看全部5个回答".
        tv_read_all_reply.text = "查看全部" + data.answer.toString() + "个回答"
        tv_name.text = data.answers?.nickname
        tv_date.text = data.answers?.time
        re_content.html = data.answers?.description

        //头像
        iv_user_img.loadCircle(this, data.answers?.face, R.mipmap.ic_def_user_img)
        //分类
        mSortAdapter.setNewData(data.topic)
        //评论列表
        mCommentAdapter.setNewData(data.answers?.comments)

        tv_like.text = data.answers?.liked.toString()
        tv_comment.text = data.answers?.comment.toString()
        // An is_liked value of 1 means not liked and gives the gray icon; any other value shows
        // the highlighted one. Collect and comment icons follow the same rule.
        iv_like.setImageResource(
            if (data.answers?.is_liked == 1) { //未点赞
                R.mipmap.ic_issue_reply_like_gray
            } else { //已点赞
                R.mipmap.ic_issue_reply_like
            }
        )
        iv_collect.setImageResource(
            if (data.answers?.is_collect == 1) {
                R.mipmap.ic_issue_reply_collect_gray
            } else {
                R.mipmap.ic_issue_reply_collect
            }
        )
        iv_comment.setImageResource(
            if (data.answers?.is_comment == 1) {
                R.mipmap.ic_issue_reply_comment_gray
            } else {
                R.mipmap.ic_issue_reply_comment
            }
        )
        // The follow button's state is drawn from mData, which has just been assigned above.
        setFollow()
    }

    override fun onFollowSuccess(msg: String, type: Int, position: Int) {
        hideLoading()
        // The flag toggles between 1 and 2, and any value other than 1 becomes 1.
        mData.answers!!.is_follow = if (mData.answers!!.is_follow == 1) {
            2
        } else {
            1
        }
        setFollow()
    }

    //设置关注状态
    @SuppressLint("SetTextI18n")
    private fun setFollow() {
        // The follow button is shown only when is_my is 1 and is removed from the layout
        // otherwise; is_follow 1 draws the "+ 关注" style and any other value draws "已关注".
        if (mData.answers!!.is_my == 1) {
            tv_follow.visibility = View.VISIBLE
            if (mData.answers!!.is_follow == 1) { //未关注
                tv_follow.text = "+ 关注"
                tv_follow.setBackgroundResource(R.drawable.btn_main_radius_4)
            } else {//已关注
                tv_follow.text = "已关注"
                tv_follow.setBackgroundResource(R.drawable.bg_gray_e_radius_4)
            }
        } else {
            tv_follow.visibility = View.GONE
        }

    }

    override fun onOptionSuccess(data: String, type: Int) {
        when (type) {
            0 -> { //评论
                et_comment.setText("")
                hideLoading()
                // The box is cleared and the whole detail is fetched again, so the comment list
                // and count come from the server rather than being patched locally.
                initData()
            }
            1 -> { //点赞
                // The count moves before the flag flips, e.g. liked 10 with is_liked 1 becomes 11,
                // then is_liked becomes 2 and the highlighted icon is shown; a second tap takes it
                // back to 10 and 1. A null liked value makes the !! throw.
                mData.answers?.liked =
                    mData.answers?.liked!! + if (mData.answers?.is_liked == 1) { //点赞
                        1
                    } else {//取消点赞
                        -1
                    }
                mData.answers?.is_liked = if (mData.answers?.is_liked == 1) {
                    2
                } else {
                    1
                }
                tv_like.text = mData.answers?.liked.toString()
                iv_like.setImageResource(
                    if (mData.answers?.is_liked == 1) {//未点赞
                        R.mipmap.ic_issue_reply_like_gray
                    } else {//已点赞
                        R.mipmap.ic_issue_reply_like
                    }
                )
            }
            2 -> { //收藏
                // Collect has no counter, so only the flag is flipped (1 to 2, anything else to 1)
                // and the icon redrawn.
                mData.answers?.is_collect = if (mData.answers?.is_collect == 1) {
                    2
                } else {
                    1
                }
                iv_collect.setImageResource(
                    if (mData.answers?.is_collect == 1) {
                        R.mipmap.ic_issue_reply_collect_gray
                    } else {
                        R.mipmap.ic_issue_reply_collect
                    }
                )
            }
        }
    }


}
