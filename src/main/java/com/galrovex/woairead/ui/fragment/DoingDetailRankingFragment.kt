/*
 * Shows the ranking tab for one doing, whose id comes in through the argument bundle built by
 * getInstance. It hands its recycler view to an outer scrollable container. Each refresh resets
 * the page to 1 and makes two requests: one for the user's own ranking and one for the first page
 * of the list. Load-more raises the page before asking for the next one. The own-ranking result is
 * drawn as a second header under a fixed heading row. A tap on a row broadcasts the row's uid over
 * EventBus, and a tap on the avatar opens that user's center.
 */
package com.galrovex.woairead.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DoingDetailRankingAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DoingDetailRankingContract
import com.galrovex.woairead.entity.DoingDetailRankingBean
import com.galrovex.woairead.entity.EventBusMessageEntity
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingDetailRankingPresenter
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.fragment_doing_detail_ranking.*
import org.greenrobot.eventbus.EventBus

class DoingDetailRankingFragment : BaseFragment(), ScrollableHelper.ScrollableContainer, DoingDetailRankingContract.View, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Gives the outer scroll container this list, so it can tell when the inner list is scrolled
     * to its top.
     */
    override fun getScrollableView(): View {
        return recyclerView
    }

    companion object {
        /**
         * The id is kept in the arguments bundle, so it survives the fragment being recreated;
         * configData reads it back.
         */
        fun getInstance(doingId:Int): DoingDetailRankingFragment {
            val fragment = DoingDetailRankingFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID,doingId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId()= R.layout.fragment_doing_detail_ranking

    private lateinit var mAdapter:DoingDetailRankingAdapter

    private lateinit var mDoingDetailRankingPresenter:DoingDetailRankingPresenter

    /**
     * Current ranking page, and doingId is 0 until configData reads the arguments.
     */
    var page = 1
    var doingId = 0

    override fun initView(convertView: View?) {

        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = DoingDetailRankingAdapter(R.layout.item_doing_detail_ranking)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this,recyclerView)

        // Only the heading is added at first; the user's own row is added later in
        // onDoingDetailMyRanking.
        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_doing_detail_ranking_head, null))
        recyclerView.adapter = mAdapter

    }

    override fun configData() {
        // Missing arguments or key fall back to id 0.
        doingId = arguments?.getInt(Constant.ID)?:0
        mDoingDetailRankingPresenter = DoingDetailRankingPresenter(this)
        mDoingDetailRankingPresenter.setTag(this)
    }

    /**
     * Public entry for a host to reload both the user's ranking and page 1.
     */
    fun refreshData(){
        initData()
    }

    override fun initData() {
        page = 1
        // The two requests are independent, so their callbacks can arrive in either order.
        mDoingDetailRankingPresenter.getDetailMyRanking(doingId)
        mDoingDetailRankingPresenter.getDetailRankingList(doingId,page)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when(view?.id){
            R.id.iv_face -> {
                pushUserCenter(mAdapter.data[position].uid)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The uid is sent as a String under the ranking-click tag, and subscribers receive it from
        // the default EventBus.
        EventBus.getDefault().post(EventBusMessageEntity(Constant.EVENT_BUS_RANKING_CLICK,
                mAdapter.data[position].uid.toString()))
    }

    override fun onLoadMoreRequested() {
        page++
        mDoingDetailRankingPresenter.getDetailRankingList(doingId,page)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDoingDetailRankingPresenter.detachView()
    }


    override fun onDoingDetailRankingList(data: ListDataBean<DoingDetailRankingBean>) {
        mAdapter.setNewData(data.data)
        // With count 1 and page 1, load-more ends as soon as the first page shows.
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDoingDetailRankingList(data: ListDataBean<DoingDetailRankingBean>) {
        mAdapter.loadMoreComplete()
        // The added rows are appended after the existing ones, with no need for a full reload.
        mAdapter.addData(data.data)
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onDoingDetailMyRanking(data: DoingDetailRankingBean) {
        // Clearing every header first keeps repeated refreshes from stacking extra copies of the
        // heading and own-ranking rows.
        mAdapter.removeAllHeaderView()
        mAdapter.notifyDataSetChanged()
        mAdapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_doing_detail_ranking_head, null))
        // The same layout as a list row, so the user's own entry looks like a ranking line.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_doing_detail_ranking, null)
        // With no activity attached, the avatar load is skipped but the text fields are still
        // filled in.
        activity?.let {
            view.findViewById<ImageView>(R.id.iv_face).loadCircle(it,data.face,R.mipmap.ic_def_user_img)
        }
        view.findViewById<TextView>(R.id.tv_users_name).text = data.nickname
        view.findViewById<TextView>(R.id.tv_times).text = data.day.toString()
        view.findViewById<TextView>(R.id.tv_rank).text = data.index.toString()
        // Index 1 puts the user's row directly under the heading re-added at index 0.
        mAdapter.addHeaderView(view,1)

    }

    /**
     * The same recovery runs for a failed own-ranking or first-page request too, and the check
     * keeps page from dropping below 1.
     */
    override fun showApiError(e: ApiException) {
        // The loading indicator is cleared and page steps back after a failed load-more so the
        // same page is requested again.
        mAdapter.loadMoreComplete()
        if (page > 1) page--
        e.toString().logE("DoingDetailRankingFragment")
    }
}
