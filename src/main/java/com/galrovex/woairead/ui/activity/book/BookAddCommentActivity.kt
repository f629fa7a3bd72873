/*
 * Screen for writing a new book comment or editing an existing one, short when type is 0 and long
 * when type is 1. configView reads the type, book name and cover URL from the intent and shapes
 * the form for that kind. configData reads the book and comment ids and builds the presenter.
 * initData may prefill the form from the server. The done button validates input and then calls
 * either option or edit. Each presenter callback hides the loading indicator, and a non-zero
 * commentId sends the next save through edit.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.os.Build
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.BookAddCommentContract
import com.galrovex.woairead.entity.BookAddCommentBean
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.entity.BookCommentDetailBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookAddCommentPresenter
import com.galrovex.woairead.ui.view.RatingBarView
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import kotlinx.android.synthetic.main.activity_book_add_comment.*

class BookAddCommentActivity : BaseActivity(),
    BookAddCommentContract.View, View.OnClickListener {

    //  type 0.短评  1.长评
    var type = 0
    var bookId = 0
    // Zero means a new comment. It is set from the intent or by onCommentData, and it decides
    // between option and edit on save.
    var commentId = 0
    private lateinit var mBookAddCommentPresenter: BookAddCommentPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_book_add_comment
    }

    override fun configView() {
        // On API 19 and later the status bar turns translucent, so the spacer view is sized to the
        // status bar height to keep the content below it.
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.getStatusHeight(this)
            )
        }
        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        type = intent.getIntExtra(Constant.TYPE, 0)
        tv_book_name.text = intent.getStringExtra(Constant.DATA) ?: ""
        iv_book_img.loadCenter(this, intent.getStringExtra(Constant.URL) ?: "")
        if (type == 1) {
            et_title.visible()
            view_line_title.visible()
            tv_title.text = "写书评"
            et_content.hint = "写几段评价吧，字数不少于140字…"
        } else {
            tv_title.text = "写短评"
            et_content.hint = "写几句评价吧…"
            // Short comments are capped at 350 characters as they are typed. Long comments have no
            // cap here.
            et_content.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(350)
            )
        }
    }

    override fun configData() {
        bookId = intent.getIntExtra(Constant.ID, 0)
        commentId = intent.getIntExtra(Constant.COMMENT_ID, 0)
        mBookAddCommentPresenter = BookAddCommentPresenter(this).apply {
            setTag(this@BookAddCommentActivity)
        }
    }

    // A short comment is always fetched by bookId, so an existing one can fill the form. A long
    // comment is fetched only when an id for it was passed in.
    override fun initData() {
        if (type == 0) {
            loading(this)
            mBookAddCommentPresenter.getShortComment(bookId)
            return
        }
        if (commentId == 0) {
            return
        }
        loading(this)
        mBookAddCommentPresenter.getLongComment(commentId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_done -> {
                // isInputEmpty returns true only when every check passes. A false result has
                // already shown a toast, so the click just ends.
                if (!isInputEmpty()) {
                    return
                }
                // This loading indicator is hidden by showApiError, onCommentSuccess or
                // onEditSuccess.
                loading()
                // The title is sent for short comments too, where et_title stays hidden and
                // usually empty.
                if (commentId == 0) {
                    mBookAddCommentPresenter.option(
                        bookId,
                        rating_bar.getStarCount(),
                        et_content.text.toString(),
                        et_title.text.toString()
                    )
                } else {
                    mBookAddCommentPresenter.edit(
                        bookId,
                        rating_bar.getStarCount(),
                        et_content.text.toString(),
                        et_title.text.toString(),
                        commentId
                    )
                }

            }
        }
    }

    // The checks run in order and the first failure shows a toast and returns false. A star count
    // of 0 means no rating was given.
    private fun isInputEmpty(): Boolean {
        if (rating_bar.getStarCount() == 0) {
            "请评分".toast()
            return false
        }
        if (type == 1) { //长评  标题内容必填 且内容不少于140
            if (et_title.text.toString().isBlank()) {
                "请输入评价标题".toast()
                return false
            }
            if (et_content.text.toString().isBlank()) {
                "请输入评价内容".toast()
                return false
            }
            // The length counts every character, spaces included, so 139 characters are rejected
            // and 140 pass.
            if (et_content.text.toString().length < 140) {
                "评价内容不能少于140字".toast()
                return false
            }

        } else { //短评 内容必填
            if (et_content.text.toString().isBlank()) {
                "请输入评价内容".toast()
                return false
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookAddCommentPresenter.detachView()
    }

    // An error with this exact message, the one shown when no comment exists yet, is dropped
    // without a toast, so the form simply stays empty.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("BookAddCommentActivity")
        if (e.msg == "暂无数据") {
            return
        }
        e.msg.toast()
    }

    override fun onCommentData(data: BookCommentBean) {
        hideLoading()
        // Storing this id makes the next done click go through edit instead of option.
        commentId = data.dynamic_id
        // The server score is halved into stars, with truncation: a score of 8 gives 4 stars and 7
        // gives 3.
        rating_bar.setStar((data.score / 2).toInt(), false)
        et_content.setText(data.content)
        // This puts the cursor at the end of the loaded text.
        et_content.setSelection(et_content.text.length)
        btn_done.text = "保 存"
    }

    override fun onCommentSuccess(data: BookAddCommentBean) {
        hideLoading()
        "发布成功".toast()
        // The caller receives result code 200. The result screen opens only when points were
        // earned, that is when point is not "0".
        setResult(200)
        if (data.point != "0") {
            startActivity(
                Intent(this, BookAddCommentResultActivity::class.java)
                    .putExtra(Constant.TYPE, type)
                    .putExtra(Constant.ID, data.dynamic_id)
                    .putExtra(Constant.DATA, data.point)
            )
        }
        finish()
    }

    override fun onLongData(data: BookCommentDetailBean) {
        hideLoading()
        // commentId is left unchanged here because this path only runs when a non-zero id came
        // from the intent.
        rating_bar.setStar(data.data.score / 2, false)
        et_content.setText(data.data.content)
        et_title.setText(data.data.title)
        btn_done.text = "保 存"
    }

    override fun onEditSuccess(data: String) {
        hideLoading()
        // The server's message is shown as is.
        data.toast()
        setResult(200)
        finish()
    }
}
