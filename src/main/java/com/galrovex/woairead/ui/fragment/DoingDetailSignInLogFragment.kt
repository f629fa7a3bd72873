/*
 * Shows a paged list of sign-in records for one activity, with likes and opening a record in
 * detail. The activity id arrives through fragment arguments, and configData reads it and builds
 * the presenter, which initData then uses for page 1. The presenter answers through
 * onDoingDetailSignInLog, onMoreDoingDetailSignInLog, onLikeSuccess or showApiError. EventBus
 * messages patch like state by list position or switch the user filter and reload.
 */
package com.galrovex.woairead.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DoingDetailSignInLogAdapter
import com.galrovex.woairead.base.BaseFragment
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DoingDetailSignInLogContract
import com.galrovex.woairead.entity.DoingDetailSignInLogBean
import com.galrovex.woairead.entity.DoingSignInChangeEntity
import com.galrovex.woairead.entity.EventBusMessageEntity
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.pushUserCenter
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingDetailSingInLogPresenter
import com.galrovex.woairead.ui.activity.home.doing.DoingSignInDetailActivity
import com.galrovex.woairead.ui.view.ScrollableHelper
import com.galrovex.woairead.utils.Constant

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_doing_detail_sign_in_log.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 活动详情--打卡记录
 */
class DoingDetailSignInLogFragment:BaseFragment(), ScrollableHelper.ScrollableContainer,
    DoingDetailSignInLogContract.View, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener,BaseQuickAdapter.OnItemClickListener {

    companion object {
        /**
         * Stores the id under Constant.ID, which configData reads back into doingId.
         */
        fun getInstance(id : Int):DoingDetailSignInLogFragment{
            val fragment = DoingDetailSignInLogFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.ID,id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter : DoingDetailSignInLogAdapter

    /**
     * Holds the last page that loaded successfully; it is reset to 1 on reload and advanced only
     * by onMoreDoingDetailSignInLog.
     */
    var page = 1
    var doingId = 0
    /**
     * A user filter sent with every request; it starts as "0" and is replaced by ranking-click
     * events.
     */
    var userId:String = "0"
    private lateinit var mDoingDetailSingInLogPresenter : DoingDetailSingInLogPresenter

    override fun getLayoutId(): Int = R.layout.fragment_doing_detail_sign_in_log

    override fun initView(convertView : View?) {
        // Registration here is paired with unregistering in onDestroyView, so events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = DoingDetailSignInLogAdapter(R.layout.item_doing_detail_sign_log)
        mAdapter.onItemChildClickListener = this
        mAdapter.onItemClickListener = this
        val view = LayoutInflater.from(activity).inflate(R.layout.item_empty_data,null)
        mAdapter.emptyView = view
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this,recyclerView)
        recyclerView.adapter = mAdapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun getScrollableView(): View = recyclerView

    /**
     * Resets paging and asks for page 1, whose result replaces the list; the presenter must
     * already exist, which configData sets up.
     */
    override fun initData() {
        page = 1
        mDoingDetailSingInLogPresenter.getDetailSignInLog(doingId,page,userId)
    }

    /**
     * The next page is requested, and page only advances when it arrives, so after an API error
     * the next load-more asks for the same page again.
     */
    override fun onLoadMoreRequested() {
        mDoingDetailSingInLogPresenter.getDetailSignInLog(doingId,page + 1,userId)
    }

    override fun configData() {
        // Without arguments, doingId falls back to 0.
        doingId = arguments?.getInt(Constant.ID) ?:0
        mDoingDetailSingInLogPresenter = DoingDetailSingInLogPresenter(this)
        mDoingDetailSingInLogPresenter.setTag(this)
    }

    fun refreshData(){
        initData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The tapped record and its index are passed to the detail screen; change events handled
        // below index the list by position.
        startActivity(Intent(activity,DoingSignInDetailActivity::class.java).putExtra(Constant.INDEX,position).putExtra(Constant.DATA,mAdapter.data[position] as Serializable))
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when(view?.id){
            R.id.iv_face->{  //头像
                pushUserCenter(this,(mAdapter.data[position] as DoingDetailSignInLogBean).uid)
            }
            R.id.ll_like->{   //点赞
                // The like request is sent only when isLogin approves; the position travels with
                // it so onLikeSuccess can update that row.
                if (isLogin(this)){
                    loading()
                    mDoingDetailSingInLogPresenter.likeSignInLog((mAdapter.data[position] as DoingDetailSignInLogBean).record_id,position)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached before unregistering, so no result or event is delivered to
        // the destroyed views.
        mDoingDetailSingInLogPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onLikeSuccess(data: String, position: Int) {
        hideLoading()
        // The like state toggles locally: is_liked 1 with liked 5 becomes is_liked 2 with liked 6;
        // any other state goes back to 1 and decrements.
        if ((mAdapter.data[position] as DoingDetailSignInLogBean).is_liked == 1){
            (mAdapter.data[position] as DoingDetailSignInLogBean).is_liked = 2
            (mAdapter.data[position] as DoingDetailSignInLogBean).liked += 1
        }else{
            (mAdapter.data[position] as DoingDetailSignInLogBean).is_liked = 1
            (mAdapter.data[position] as DoingDetailSignInLogBean).liked -= 1
        }
        // With change animations switched off in initView, the row redraws in place.
        mAdapter.notifyItemChanged(position)
    }


    /**
     * count is compared to the page number, so it acts as a page total. With count 3 and page 1,
     * load-more stays on; with count 1, the list ends.
     */
    override fun onDoingDetailSignInLog(data: ListDataBean<DoingDetailSignInLogBean>) {
        mAdapter.setNewData(data.data)
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDoingDetailSignInLog(data: ListDataBean<DoingDetailSignInLogBean>) {
        mAdapter.loadMoreComplete()
        // The page advances only here, after a page has arrived, and the same count check then
        // decides whether more remain.
        page += 1
        mAdapter.addData(data.data)
        if (data.count <= page){
            mAdapter.loadMoreEnd()
        }
    }


    override fun showApiError(e: ApiException) {
        hideLoading()
        // Marks the pending load-more as finished so the footer can trigger it again.
        mAdapter.loadMoreComplete()
        logE(e.toString(),"DoingDetailSignInLogFragment")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: DoingSignInChangeEntity) {
        (mAdapter.data[event.position] as DoingDetailSignInLogBean).liked = event.liked
        (mAdapter.data[event.position] as DoingDetailSignInLogBean).is_liked = event.isLike
        // The event's position must still match the adapter's current data for the right row to
        // change.
        mAdapter.notifyItemChanged(event.position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: EventBusMessageEntity) {
        when (event.type) {
            Constant.EVENT_BUS_RANKING_CLICK -> {
                // The event data becomes the user filter, and the list reloads from page 1.
                userId = event.data
                initData()
            }
        }
    }

}
