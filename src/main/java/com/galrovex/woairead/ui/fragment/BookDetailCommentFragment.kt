/*
 * Shows a list of book comments inside a scrollable container and sends like and comment actions
 * for single rows to a presenter. Setup runs in two steps: initView builds the adapter and wires
 * the RecyclerView, and configData creates the presenter and the comment popup. A caller fills the
 * list through setData. Taps on a row go to the presenter, which reports back through the success
 * callbacks or showApiError. Those callbacks change the matching BookCommentBean in place and
 * refresh that row.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookDetailCommentAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.contract.BookDetailCommentOptionContract
import com.galrovex.woairead.entity.BookCommentBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookDetailCommentOptionPresenter
import com.galrovex.woairead.ui.activity.book.BookCommentActivity
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.popup.CommentPopup
import com.galrovex.woairead.ui.popup.CommentPopup.CommentListener
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant

class BookDetailCommentFragment : BaseFragment(),
    ScrollableHelper.ScrollableContainer, OnItemClickListener, CommentListener,
    BookDetailCommentOptionContract.View, OnItemChildClickListener {

    companion object {
        /**
         * The type is stored in the arguments so that initView can read it back after the fragment
         * is recreated.
         */
        fun getInstance(type: String): BookDetailCommentFragment {
            val fragment = BookDetailCommentFragment()
            val bundle = Bundle()
            bundle.putString(Constant.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mAdapter: BookDetailCommentAdapter
    private lateinit var mBookDetailCommentOptionPresenter: BookDetailCommentOptionPresenter
    private lateinit var mCommentPopup: CommentPopup
    var type = ""
    /**
     * Uses view!!, so it throws if it is called before the view exists or after it is destroyed.
     */
    override fun getScrollableView(): View {
        return view!!.findViewById<RecyclerView>(R.id.recyclerView)
    }

    override fun initView(convertView: View?) {
        // A missing argument falls back to an empty type, which gives the non-"short" footer text
        // in setData.
        type = arguments?.getString(Constant.TYPE) ?: ""
        mAdapter = BookDetailCommentAdapter(R.layout.item_book_detail_cmment)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        // The empty view appears while the adapter's data list is empty.
        mAdapter.emptyView = LayoutInflater.from(activity).inflate(R.layout.item_empty_data, null)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(activity)

        }
    }


    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_book_detail_comment
    }

    override fun configData() {
        // onDestroyView detaches this presenter, so configData must have run before the view is
        // torn down, or the lateinit access throws.
        mBookDetailCommentOptionPresenter = BookDetailCommentOptionPresenter(this)
        mBookDetailCommentOptionPresenter.setTag(this)
        mCommentPopup = CommentPopup(activity!!)
        mCommentPopup.listener = this
    }

    /**
     * The details screen opens only for a logged-in user, and the row is picked by the dynamic_id
     * of its bean.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (isLogin()) {
            val intent = Intent(activity, BookCommentDetailActivity::class.java)
                .putExtra(Constant.DATA, (mAdapter.data[position] as BookCommentBean).dynamic_id)
            startActivity(intent)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.ll_comment -> {
                if (activity?.isLogin() != false) {
                    // The row position is stored on the popup. onComment then uses the position it
                    // receives to pick the bean.
                    mCommentPopup.id = position
                    mCommentPopup.showPopupWindow()
                }
            }
            R.id.ll_like -> {
                if (activity?.isLogin() != false) {
                    // The loading indicator is hidden by onLikeSuccess or by showApiError.
                    loading()
                    mBookDetailCommentOptionPresenter.like(
                        (mAdapter.data[position] as BookCommentBean).dynamic_id,
                        (mAdapter.data[position] as BookCommentBean).uid, position
                    )
                }
            }
            R.id.iv_user_img -> {
                pushUserCenter((mAdapter.data[position] as BookCommentBean).uid)
            }
        }
    }

    /**
     * Posts the popup text as a comment on the row's dynamic_id, addressed to the row's uid.
     */
    override fun onComment(str: String, position: Int) {
        loading()
        mBookDetailCommentOptionPresenter.comment(
            (mAdapter.data[position] as BookCommentBean).dynamic_id,
            (mAdapter.data[position] as BookCommentBean).uid, str, position
        )
    }

    /**
     * setData can be called before initView, and in that case the list is dropped, not queued.
     */
    fun setData(list: List<BookCommentBean>, number: Int, id: Int) {
        if (!this@BookDetailCommentFragment::mAdapter.isInitialized) return
        mAdapter.setNewData(list)
        // Old footers are removed first so that repeated calls don't stack them. An empty list
        // leaves no footer, and the empty view shows instead.
        mAdapter.removeAllFooterView()
        if (list.isNotEmpty()) {
            val inflate =
                LayoutInflater.from(activity).inflate(R.layout.item_book_comment_foot, null)
            inflate.findViewById<TextView>(R.id.tv).text =
                if (type == "short") "查看全部${number}条短评 >" else "查看全部${number}条书评 >"
            inflate.setOnClickListener {
                startActivity(
                    Intent(activity, BookCommentActivity::class.java)
                        .putExtra(Constant.ID, id)
                        .putExtra(Constant.TYPE, type)
                )
            }
            mAdapter.addFooterView(inflate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBookDetailCommentOptionPresenter.detachView()
    }

    /**
     * data must parse as an Int, or toInt throws. The returned number replaces the row's comment
     * count.
     */
    override fun onCommentSuccess(data: String, position: Int) {
        hideLoading()
        mCommentPopup.clearInput()
        (mAdapter.data[position] as BookCommentBean).comment_number = data.toInt()
        (mAdapter.data[position] as BookCommentBean).is_comment = 2
        // The payload 0 asks for a partial rebind of the row, so the whole item is not redrawn.
        mAdapter.notifyItemChanged(position, 0)
    }

    /**
     * This mirrors onCommentSuccess: the returned like count replaces the row's count and is_like
     * is set to 2.
     */
    override fun onLikeSuccess(data: String, position: Int) {
        hideLoading()
        (mAdapter.data[position] as BookCommentBean).liked_number = data.toInt()
        (mAdapter.data[position] as BookCommentBean).is_like = 2
        mAdapter.notifyItemChanged(position, 0)
    }

    override fun onReplaySuccess(data: String) {
        TODO("Not yet implemented")
    }

    override fun onDeleteSuccess(data: String) {
        TODO("Not yet implemented")
    }

    /**
     * Every error is logged, but one specific message is left out of the toast.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("BookDetailCommentFragment")
        if (e.msg != "暂无数据") {
            e.msg.toast()
        }
    }
}
