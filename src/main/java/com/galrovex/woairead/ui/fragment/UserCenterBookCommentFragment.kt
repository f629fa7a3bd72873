/*
 * Shows one user's book comments in a paged RecyclerView list inside a scrollable container.
 * getInstance stores the user id in the arguments, configData reads it back and builds the
 * presenter, initData requests page 1, and each load-more request raises page and asks for the
 * next one. Results come back through onUserCenterBookCommentList, which replaces the rows, or
 * onMoreUserCenterBookCommentList, which appends them. Both stop load-more once count is not above
 * page, and an API error stops it too.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.UserCenterBookCommentAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserCenterBookCommentContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterBookCommentBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserCenterBookCommentPresenter
import com.galrovex.woairead.ui.activity.book.BookCommentDetailActivity
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import android.os.Bundle

class UserCenterBookCommentFragment : BaseFragment(),
    ScrollableHelper.ScrollableContainer,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    UserCenterBookCommentContract.View
{
    private lateinit var mAdapter: UserCenterBookCommentAdapter

    private lateinit var mUserCenterBookCommentPresenter: UserCenterBookCommentPresenter

    companion object
    {
        // Puts the user id in the arguments Bundle so it survives the fragment being recreated;
        // configData reads it back under the same Constant.ID key.
        fun getInstance(userId: Int): UserCenterBookCommentFragment
        {
            val fragment = UserCenterBookCommentFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Filled from the arguments in configData, and stays 0 when no arguments were set.
    var userId = 0

    // One-based number of the last page requested, shared by the request methods and the
    // end-of-list checks.
    var page = 1

    // Uses view!!, so calling this before the view exists or after it is destroyed throws.
    override fun getScrollableView(): View
    {
        return view!!.findViewById<RecyclerView>(R.id.recyclerView)
    }

    override fun initView(convertView: View?)
    {
        mAdapter = UserCenterBookCommentAdapter(R.layout.item_user_center_read_list)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, view!!.findViewById<RecyclerView>(R.id.recyclerView))
        // Inflated with no parent; the adapter shows it while its data list is empty.
        mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))

        view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(activity)
        }
    }

    override fun getLayoutId(): Int
    {
        return R.layout.fragment_user_center_read
    }

    override fun configData()
    {
        userId = arguments?.getInt(Constant.ID) ?: 0

        mUserCenterBookCommentPresenter = UserCenterBookCommentPresenter(this)

        mUserCenterBookCommentPresenter.setTag(this)
    }

    // Resets page so a reload starts again from page 1. This relies on configData having already
    // set the lateinit presenter, or the access throws.
    override fun initData()
    {
        page = 1

        mUserCenterBookCommentPresenter.getUserCenterBookComment(page, userId)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()

        mUserCenterBookCommentPresenter.detachView()
    }

    override fun onLoadMoreRequested()
    {
        // Raised before the request, and nothing lowers it if the request fails; showApiError then
        // ends load-more, so this page is not asked for again.
        page++

        mUserCenterBookCommentPresenter.getUserCenterBookComment(page, userId)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int)
    {
        // Only items whose type is "long" open the detail screen, and only while isLogin() holds;
        // other taps do nothing. The item's dynamic_id goes under Constant.DATA.
        if ((mAdapter.data[position] as UserCenterBookCommentBean).type == "long" && isLogin())
        {
            startActivity(Intent(activity, BookCommentDetailActivity::class.java)
                .putExtra(Constant.DATA, (mAdapter.data[position] as UserCenterBookCommentBean).dynamic_id))
        }
    }

    override fun onUserCenterBookCommentList(data: ListDataBean<UserCenterBookCommentBean>)
    {
        mAdapter.setNewData(data.data)

        // Here count is compared with the page number: with count 2, page 1 leaves load-more on
        // and page 2 ends it.
        if (data.count <= page)
        {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreUserCenterBookCommentList(data: ListDataBean<UserCenterBookCommentBean>)
    {
        // Clears the loading footer before the new rows go in.
        mAdapter.loadMoreComplete()

        // Appends straight to the adapter's list, so the full notifyDataSetChanged below is what
        // redraws the rows.
        mAdapter.data.addAll(data.data)

        mAdapter.notifyDataSetChanged()

        if (data.count <= page)
        {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException)
    {
        // Errors on the first load and on later pages both end load-more, so the footer stops
        // asking for more.
        mAdapter.loadMoreEnd()

        e.toString().logE("UserCenterBookCommentFragment")
    }
}
