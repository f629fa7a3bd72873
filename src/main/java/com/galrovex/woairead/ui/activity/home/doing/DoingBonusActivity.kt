/*
 * Shows the bonus results for one activity: a summary panel picked by settlement state, the
 * current user's own row as a list header plus a popup, and a paged list of other users' results.
 * configData reads the activity id and builds the presenter and popup, which initData needs
 * because both fields are lateinit. initData then asks for the detail and the first page, and
 * load-more asks for later pages. The presenter answers through the callbacks at the end, all of
 * which share the page field.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DoingBonusListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.DoingBonusContract
import com.galrovex.woairead.entity.DoingBonusBean
import com.galrovex.woairead.entity.DoingBonusListBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingBonusPresenter
import com.galrovex.woairead.ui.popup.DoingBonusPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_doing_bonus.*

class DoingBonusActivity : BaseActivity(), DoingBonusContract.View, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mDoingBonusPresenter: DoingBonusPresenter

    private lateinit var mAdapter: DoingBonusListAdapter

    private lateinit var mDoingBonusPopup: DoingBonusPopup

    // Page of the list last requested. initData resets it to 1, load-more raises it, and a failed
    // request lowers it again.
    var page = 1

    // Taken from the intent extra, or 0 when the extra is absent.
    var doingId = 0

    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "奖金结果"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        mAdapter = DoingBonusListAdapter(R.layout.item_doing_bonus_list)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        mAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.item_empty, null))
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Hands the outer scroll view the recycler view as its current scrollable container.
        scroll_view.helper.setCurrentScrollableContainer(recyclerView)

    }

    override fun configData() {
        doingId = intent.getIntExtra(Constant.DATA, 0)
        mDoingBonusPresenter = DoingBonusPresenter(this)
        mDoingBonusPresenter.setTag(this)
        loading()

        mDoingBonusPopup = DoingBonusPopup(this)
        mDoingBonusPopup.listener = {

        }
    }

    override fun getLayoutId() = R.layout.activity_doing_bonus

    override fun initData() {
        page = 1
        // Both requests go out together, so their callbacks may arrive in either order.
        mDoingBonusPresenter.getDetailBonus(doingId)
        mDoingBonusPresenter.getDoingBonusList(doingId, page)
    }

    override fun onLoadMoreRequested() {
        // The page is raised before the request so that the response callbacks compare the list
        // count against the page just asked for.
        ++page
        mDoingBonusPresenter.getDoingBonusList(doingId, page)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDoingBonusPresenter.detachView()
    }


    //region ————————————————————网络请求回调——————————————————————

    override fun onDoingBonus(data: DoingBonusBean) {
        hideLoading()
        // Only a balance of 2 shows the finished panel with its totals. Any other value shows the
        // in-progress panel.
        if (data.balance == 2) {
            ll_settlement_finish.visible()
            ll_settlement_ing.gone()
            tv_partake_num.text = data.activity.activity.toString()
            tv_satisfy_num.text = data.activity.full.toString()
            tv_bonus.text = data.activity.jackpot.toString()
        } else {
            ll_settlement_finish.gone()
            ll_settlement_ing.visible()
        }
        // With no own record there is no header row and no popup.
        data.my?.let {
            val view = LayoutInflater.from(this).inflate(R.layout.item_doing_bonus_list, null)
            view.findViewById<TextView>(R.id.tv_users_name).text = "我"
            view.findViewById<TextView>(R.id.tv_times).text = "${it.day}天"
            view.findViewById<TextView>(R.id.tv_money).text = it.award
            view.findViewById<ImageView>(R.id.iv_face).loadCircle(this, it.face, R.mipmap.ic_def_user_img)
            // The amount is drawn red unless the award is one of the two status texts, which stay
            // gray.
            view.findViewById<TextView>(R.id.tv_money).setTextColor(ContextCompat.getColor(this, if (it.award != "结算中" && it.award != "未达标") {
                R.color.doing_red
            } else R.color.font_sub_gray))
            // The own row sits above the list items as a header, not as adapter data.
            mAdapter.addHeaderView(view)

            // A null award gives the popup empty text.
            mDoingBonusPopup.setContent(it.award ?: "")
            mDoingBonusPopup.showPopupWindow()

        }

    }

    override fun onDoingBonusList(data: ListDataBean<DoingBonusListBean>) {
        // Replaces any earlier items with the first page.
        mAdapter.setNewData(data.data)
        // A count of 3 ends load-more once page 3 has loaded, while at page 2 it stays open.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreDoingBonusList(data: ListDataBean<DoingBonusListBean>) {
        // Clears the loading footer before appending, so later pages can be requested.
        mAdapter.loadMoreComplete()
        mAdapter.addData(data.data)
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // Clears the load-more footer after a failed request so the list can ask for the same
        // page again.
        mAdapter.loadMoreComplete()
        // After a failed page 3 this steps back to 2, so the next load-more asks for page 3 again.
        // A failure on page 1 leaves the page at 1.
        if (page > 1) page--
        e.toString().logE("DoingBonusActivity")
    }
//endregion
}
