/*
 * Shows one user's journal entries in a paged RecyclerView list inside a scrollable container. The
 * user id travels through the arguments, configData builds the presenter, initData loads page 1,
 * and each load-more request asks for the next page. onUserCenterJournalList replaces the rows and
 * onMoreUserCenterJournalList appends them, each ending load-more once count is not above page.
 * Tapping any row opens the detail screen.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.UserCenterJournalAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.UserCenterJournalContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.UserCenterJournalBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.UserCenterJournalPresenter
import com.galrovex.woairead.ui.activity.book.BookReadIdeaDetailActivity
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import android.os.Bundle

class UserCenterJournalFragment : BaseFragment(), ScrollableHelper.ScrollableContainer, UserCenterJournalContract.View,
	BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener
{
	private lateinit var mAdapter: UserCenterJournalAdapter

	private lateinit var mUserCenterJournalPresenter: UserCenterJournalPresenter

	companion object
	{
		// Stores userId in the arguments under Constant.ID, the key configData reads.
		fun getInstance(userId: Int): UserCenterJournalFragment
		{
			val fragment = UserCenterJournalFragment()
			val bundle = Bundle()
			bundle.putInt(Constant.ID, userId)
			fragment.arguments = bundle
			return fragment
		}
	}

	var userId = 0

	// One-based number of the last page requested.
	var page = 1

	// Throws when the fragment has no view, because of view!!.
	override fun getScrollableView(): View = view!!.findViewById<RecyclerView>(R.id.recyclerView)

	override fun initView(convertView: View?)
	{
		mAdapter = UserCenterJournalAdapter(R.layout.item_user_center_read_list)
		mAdapter.onItemClickListener = this
		mAdapter.setLoadMoreView(CommLoadMoreView())
		mAdapter.setOnLoadMoreListener(this, view!!.findViewById<RecyclerView>(R.id.recyclerView))
		mAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.item_empty, null))

		view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
			adapter = mAdapter
			layoutManager = LinearLayoutManager(activity)
		}
	}

	override fun getLayoutId(): Int = R.layout.fragment_user_center_read

	override fun configData()
	{
		userId = arguments?.getInt(Constant.ID) ?: 0

		mUserCenterJournalPresenter = UserCenterJournalPresenter(this)

		mUserCenterJournalPresenter.setTag(this)
	}

	override fun initData()
	{
		// Back to page 1 so a reload replaces the list from the start.
		page = 1

		mUserCenterJournalPresenter.getUserCenterJournal(page, userId)
	}

	override fun onDestroyView()
	{
		super.onDestroyView()

		mUserCenterJournalPresenter.detachView()
	}

	override fun onLoadMoreRequested()
	{
		// Raised before the request; on failure showApiError ends load-more instead of retrying
		// this page.
		page++

		mUserCenterJournalPresenter.getUserCenterJournal(page, userId)
	}

	override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int)
	{
		// Every row opens the detail screen, with no login or type check. The row position goes
		// under Constant.INDEX and reflection_id under Constant.DATA.
		startActivity(
			Intent(activity, BookReadIdeaDetailActivity::class.java).putExtra(Constant.INDEX, position)
				.putExtra(Constant.DATA, (mAdapter.data[position] as UserCenterJournalBean).reflection_id)
		)
	}

	override fun onUserCenterJournalList(data: ListDataBean<UserCenterJournalBean>)
	{
		mAdapter.setNewData(data.data)

		// With count 3, pages 1 and 2 leave load-more on and page 3 ends it.
		if (data.count <= page)
		{
			mAdapter.loadMoreEnd()
		}
	}

	override fun onMoreUserCenterJournalList(data: ListDataBean<UserCenterJournalBean>)
	{
		mAdapter.loadMoreComplete()

		// Rows are added to the adapter's list directly, which is why notifyDataSetChanged
		// follows.
		mAdapter.data.addAll(data.data)

		mAdapter.notifyDataSetChanged()

		if (data.count <= page)
		{
			mAdapter.loadMoreEnd()
		}
	}

	override fun showApiError(e: ApiException)
	{
		// Any API error ends load-more and is logged under this class's name as the tag.
		mAdapter.loadMoreEnd()

		e.toString().logE("UserCenterJournalFragment")
	}
}
