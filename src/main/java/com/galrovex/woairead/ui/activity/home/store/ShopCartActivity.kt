/*
 * Shows a shopping cart split into a gold-priced list and a money-priced list, each backed by its
 * own ShopCartAdapter over the same item layout. Data comes in through the presenter: initData
 * asks for the cart, onShopCartList fills both adapters and shows or hides their sections, and
 * edits go out through presenter.edit and come back in onEditSuccess. The isEdit flag switches the
 * screen between buying mode, where only one list may hold a selection so the total stays in one
 * currency, and edit mode, where rows in both lists can be checked for deletion and quantities
 * change locally. initData and the click handlers use mShopCartPresenter, so configData must run
 * before them. An EventBus subscription, registered in configData and dropped in onDestroy, lets
 * other screens trigger a reload.
 */
package com.galrovex.woairead.ui.activity.home.store

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.ShopCartAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.ShopCartContract
import com.galrovex.woairead.entity.ShopCartBean
import com.galrovex.woairead.entity.ShopCartGoodsDataBean
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.ShopCartPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_shop_cart.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view and as the click listener for the header buttons and for the
 * checkbox and plus/minus views inside rows.
 */
class ShopCartActivity : BaseActivity(), View.OnClickListener, ShopCartContract.View, BaseQuickAdapter.OnItemChildClickListener {
    private lateinit var mShopCartPresenter: ShopCartPresenter
    private lateinit var mGoldAdapter: ShopCartAdapter
    private lateinit var mMoneyAdapter: ShopCartAdapter
    /**
     * True while the cart is in edit mode: tv_delete is shown, ll_buy is hidden and row checks no
     * longer clear the other list.
     */
    private var isEdit = false
    /**
     * Mirror the state of the two all-check icons; each is flipped on tap and reset to false
     * whenever the lists reload or an edit ends.
     */
    private var mGoldAllCheck = false
    private var mMoneyAllCheck = false
    /**
     * Set from cost.total in onShopCartList and compared against the selected gold total before a
     * purchase starts.
     */
    private var mTotalGold = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_shop_cart
    }

    override fun configView() {
        tv_title.text = "购物车"
        tv_more.text = "编辑"
        iv_back.setOnClickListener(this)
        tv_more.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        iv_check_gold.setOnClickListener(this)
        iv_check_money.setOnClickListener(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.app_color)
        // Pull-to-refresh simply repeats the initial load; the spinner is stopped in
        // onShopCartList or showApiError.
        swipeRefreshLayout.setOnRefreshListener {
            initData()
        }
        // The two adapters differ only by the 1 or 2 argument, and the click handlers tell them
        // apart by reference.
        mGoldAdapter = ShopCartAdapter(R.layout.item_shop_cart_content, 1)
        mGoldAdapter.onItemChildClickListener = this
        mMoneyAdapter = ShopCartAdapter(R.layout.item_shop_cart_content, 2)
        mMoneyAdapter.onItemChildClickListener = this
        rv_gold.layoutManager = LinearLayoutManager(this)
        rv_gold.adapter = mGoldAdapter
        rv_money.layoutManager = LinearLayoutManager(this)
        rv_money.adapter = mMoneyAdapter
        // With nested scrolling off, scrolling is left to the enclosing layout.
        rv_gold.isNestedScrollingEnabled = false
        rv_money.isNestedScrollingEnabled = false
        (rv_gold.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (rv_money.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun configData() {
        // Paired with the unregister in onDestroy; registering twice would make EventBus throw.
        EventBus.getDefault().register(this)
        mShopCartPresenter = ShopCartPresenter(this)
        mShopCartPresenter.setTag(this)
    }

    /**
     * Also called by the swipe refresh, by a delete in onEditSuccess and by the refresh event.
     */
    override fun initData() {
        mShopCartPresenter.getData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            // Outside edit mode a gold selection and a money selection cannot coexist, so any
            // money selection is cleared before gold is toggled.
            R.id.iv_check_gold -> {
                if (!isEdit) {
                    if (mMoneyAdapter.isSelect()) {
                        mMoneyAllCheck = false
                        mMoneyAdapter.clearSelect()
                        iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
                    }
                }
                // The icon is chosen from the old value, just before the flag is flipped.
                if (mGoldAllCheck) {
                    iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
                } else {
                    iv_check_gold.setImageResource(R.mipmap.ic_checked_circle)
                }
                mGoldAllCheck = !mGoldAllCheck
                mGoldAdapter.allSelectOption(mGoldAllCheck)
                if (!isEdit) {
                    // With two selected gold rows priced 30 and 20, the total reads "50 金币"; with
                    // nothing selected it reads "0".
                    tv_total.text = if (mGoldAdapter.isSelect()) "${mGoldAdapter.getTotalPrice()} 金币" else "0"
                }
            }
            R.id.iv_check_money -> {
                if (!isEdit) {
                    if (mGoldAdapter.isSelect()) {
                        mGoldAllCheck = false
                        mGoldAdapter.clearSelect()
                        iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
                    }
                }
                if (mMoneyAllCheck) {
                    iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
                } else {
                    iv_check_money.setImageResource(R.mipmap.ic_checked_circle)
                }
                mMoneyAllCheck = !mMoneyAllCheck
                mMoneyAdapter.allSelectOption(mMoneyAllCheck)
                if (!isEdit) {
                    tv_total.text = if (mMoneyAdapter.isSelect()) "￥${mMoneyAdapter.getTotalPrice()} " else "0"
                }
            }
            // Gold is checked first; because buying mode keeps only one list selected, at most one
            // branch normally applies.
            R.id.tv_buy -> {
                if (mGoldAdapter.isSelect()) {
                    // For example, a balance of 40 against a selected gold total of 50 stops with
                    // a toast and starts nothing.
                    if (mTotalGold < mGoldAdapter.getTotalPrice().toInt()) {
                        "剩余金币不足".toast()
                        return
                    }
                    startActivity(Intent(this, ShopCartBuyActivity::class.java)
                            .putExtra(Constant.DATA, mGoldAdapter.getAllIds()))
                } else if (mMoneyAdapter.isSelect()) {
                    startActivity(Intent(this, ShopCartBuyActivity::class.java)
                            .putExtra(Constant.DATA, mMoneyAdapter.getAllIds()))
                } else {
                    "请选择需要购买的商品".toast()
                }
            }
            R.id.tv_delete -> {
                loading(this)
                // The checked rows go with blank numbers and type -1, which onEditSuccess treats as
                // a signal to reload the whole list.
                val map = convertData(mGoldAdapter.getDeleteData(), mMoneyAdapter.getDeleteData())
                mShopCartPresenter.edit(map[Constant.COMMODITY_ID]
                        ?: "", map[Constant.DATA] ?: "", -1)
            }
            // Leaving or entering edit mode always clears every selection in both lists first.
            R.id.tv_more -> {
                mGoldAllCheck = false
                mMoneyAllCheck = false
                mGoldAdapter.allSelectOption(false)
                mMoneyAdapter.allSelectOption(false)
                iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
                iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
                // Leaving edit mode sends the locally changed numbers with type 0; onEditSuccess
                // then resets the screen without reloading.
                if (isEdit) {
                    loading()
                    val map = convertData(mGoldAdapter.getEditData(), mMoneyAdapter.getEditData())
                    mShopCartPresenter.edit(map[Constant.COMMODITY_ID]
                            ?: "", map[Constant.DATA] ?: "", 0)
                } else {
                    tv_more.text = "完成"
                    tv_delete.visible()
                    ll_buy.gone()
                }
                // Flipped after the request is sent, so on the way out isEdit becomes false even
                // before onEditSuccess sets it again.
                isEdit = !isEdit
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter is ShopCartAdapter) {
            when (view.id) {
                R.id.iv_check -> {
                    // In edit mode checks only mark rows for deletion: both lists may hold checks
                    // and the total is left alone.
                    if (isEdit) {
                        adapter.select(position)
                        if (adapter == mGoldAdapter) {
                            iv_check_gold.setImageResource(if (adapter.isAllSelect()) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
                        } else {
                            iv_check_money.setImageResource(if (adapter.isAllSelect()) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
                        }
                        return
                    }
                    // Buying mode: selecting in one list clears the other, then the total is
                    // recomputed in that list's currency.
                    if (adapter == mGoldAdapter) {
                        if (!isEdit) {
                            if (mMoneyAdapter.isSelect()) {
                                mMoneyAdapter.clearSelect()
                                iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
                            }
                        }
                        adapter.select(position)
                        iv_check_gold.setImageResource(if (adapter.isAllSelect()) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
                        tv_total.text = if (adapter.isSelect()) "${adapter.getTotalPrice()} 金币" else "0"
                    } else {
                        if (!isEdit) {
                            if (mGoldAdapter.isSelect()) {
                                mGoldAdapter.clearSelect()
                                iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
                            }
                        }
                        adapter.select(position)
                        iv_check_money.setImageResource(if (adapter.isAllSelect()) R.mipmap.ic_checked_circle else R.mipmap.ic_uncheck_circle)
                        tv_total.text = if (adapter.isSelect()) "￥${adapter.getTotalPrice()} " else "0"
                    }
                }
                // Tapping plus switches to edit mode on its own, so the new quantity is only sent
                // when the user taps "完成".
                R.id.view_add -> {
                    if (!isEdit) {
                        tv_more.text = "完成"
                        tv_delete.visible()
                        ll_buy.gone()
                        isEdit = !isEdit
                    }
                    // The quantity changes only in the adapter here; no request goes out until
                    // edit mode ends.
                    edit((adapter.data[position] as ShopCartGoodsDataBean).number + 1, position, adapter)
                }
                R.id.view_minus -> {
                    if (!isEdit) {
                        tv_more.text = "完成"
                        tv_delete.visible()
                        ll_buy.gone()
                        isEdit = !isEdit
                    }
                    // Minus at a quantity of 1 passes -1, which edit treats as removing the row
                    // rather than setting a number.
                    if ((adapter.data[position] as ShopCartGoodsDataBean).number <= 1) {
                        edit(-1, position, adapter)
                    } else {
                        edit((adapter.data[position] as ShopCartGoodsDataBean).number - 1, position, adapter)
                    }
                }
            }
        }
    }

    /**
     * Applies a local quantity change to one row; num below zero removes the row, and the matching
     * section is hidden once it has no rows.
     */
    private fun edit(num: Int, position: Int, adapter: BaseQuickAdapter<*, *>) {
        if (adapter == mGoldAdapter) {
            if (num < 0) {
                mGoldAdapter.remove(position)
                if (mGoldAdapter.data.size <= 0) {
                    ll_gold.gone()
                    view_span.gone()
                }
            } else {
                mGoldAdapter.edit(position, num)
                // The total is recomputed because the edited row may be among the selected ones.
                tv_total.text = if (mGoldAdapter.isSelect()) "${mGoldAdapter.getTotalPrice()} 金币" else "0"
            }
        } else {
            if (num < 0) {
                mMoneyAdapter.remove(position)
                if (mMoneyAdapter.data.size <= 0) {
                    ll_money.gone()
                    view_span.gone()
                }
            } else {
                mMoneyAdapter.edit(position, num)
                tv_total.text = if (mMoneyAdapter.isSelect()) "￥${mMoneyAdapter.getTotalPrice()} " else "0"
            }
        }
        // When the last row of both lists is gone, edit mode is ended through onClick(tv_more),
        // which sends the pending edits, and then the empty view is shown.
        if (mMoneyAdapter.data.size <= 0) {
            if (mGoldAdapter.data.size <= 0) {
                if (isEdit) {
                    onClick(tv_more)
                }
                tv_more.gone()
                view_shadow.gone()
                ll_bottom_bar.gone()
                view_span.gone()
                empty.visible()
            }
        }
    }

    // Joins the gold and money values with a separator, trimming one character when a side is blank
    private fun convertData(gold: Map<String, String>, money: Map<String, String>):
            MutableMap<String, String> {
        // For example, gold data "a" and money data "b" give "a, b", and ids are joined the same
        // way.
        val map = mutableMapOf<String, String>()
        val data = StringBuilder()
        data.append("${gold[Constant.DATA] ?: ""}, ")
        data.append(money[Constant.DATA] ?: "")
        var dataTemp = data.toString()
        val ids = StringBuilder()
        ids.append("${gold[Constant.COMMODITY_ID] ?: ""}, ")
        ids.append(money[Constant.COMMODITY_ID] ?: "")
        var idsTemp = ids.toString()
        dataTemp = if (dataTemp.length <= 1) {
            ""
        } else {
            if (gold[Constant.DATA].isNullOrBlank()) {
                dataTemp.substring(1)
            } else {
                if (money[Constant.DATA].isNullOrBlank()) {
                    dataTemp.substring(0, dataTemp.length - 1)
                } else {
                    dataTemp
                }
            }
        }
        idsTemp = if (idsTemp.length <= 1) {
            ""
        } else {
            if (gold[Constant.COMMODITY_ID].isNullOrBlank()) {
                idsTemp.substring(1)
            } else {
                if (money[Constant.COMMODITY_ID].isNullOrBlank()) {
                    idsTemp.substring(0, idsTemp.length - 1)
                } else {
                    idsTemp
                }
            }
        }
        map[Constant.COMMODITY_ID] = idsTemp
        map[Constant.DATA] = dataTemp
        return map
    }

    /**
     * Called on a successful load; a null cost or rmb section hides that list together with its
     * header.
     */
    override fun onShopCartList(data: ShopCartBean) {
        swipeRefreshLayout.isRefreshing = false
        if (data.cost != null) {
            ll_gold.visible()
            rv_gold.visible()
            // A missing total is treated as zero gold.
            mTotalGold = data.cost?.total ?: 0
            mGoldAdapter.setNewData(data.cost?.data)
            tv_gold_title.text = "${data.cost?.name}(共${data.cost?.number}件)"
            tv_gold.text = "${data.cost?.total}金币"
        } else {
            ll_gold.gone()
            rv_gold.gone()
        }
        if (data.rmb != null) {
            ll_money.visible()
            rv_money.visible()
            mMoneyAdapter.setNewData(data.rmb?.data)
            tv_money_title.text = "${data.rmb?.name}(共${data.rmb?.number}件)"
        } else {
            ll_money.gone()
            rv_money.gone()
        }
        // Each call passes the condition under which the view belongs on screen; the header
        // button, shadow and bottom bar need at least one section.
        tv_more.setGone(data.rmb != null || data.cost != null)
        view_shadow.setGone(data.rmb != null || data.cost != null)
        ll_bottom_bar.setGone(data.rmb != null || data.cost != null)
        // The spacer between sections only makes sense when both are present.
        view_span.setGone(data.rmb != null && data.cost != null)
        empty.setGone(data.rmb == null && data.cost == null)
        ll_gold.setGone(data.cost != null)
        ll_money.setGone(data.rmb != null)
        rv_gold.setGone(data.cost != null)
        rv_money.setGone(data.rmb != null)
        // New data arrives unselected, so the check icons, total and all-check flags are reset to
        // match.
        iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
        iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
        tv_total.text = "0"
        mMoneyAllCheck = false
        mGoldAllCheck = false

    }

    /**
     * Type -1 marks a delete, which reloads the cart from the server; type 0 keeps the locally
     * edited rows as they are.
     */
    override fun onEditSuccess(data: String, type: Int) {
        hideLoading()
        if (type == -1)
            initData()
        // Every successful edit returns the screen to buying mode with nothing selected.
        isEdit = false
        tv_more.text = "编辑"
        tv_delete.gone()
        ll_buy.visible()
        tv_total.text = "0"
        mGoldAllCheck = false
        mMoneyAllCheck = false
        mGoldAdapter.allSelectOption(false)
        mMoneyAdapter.allSelectOption(false)
        iv_check_gold.setImageResource(R.mipmap.ic_uncheck_circle)
        iv_check_money.setImageResource(R.mipmap.ic_uncheck_circle)
    }

    /**
     * Also ends any refresh or loading spinner, since the failed call may be either a load or an
     * edit.
     */
    override fun showApiError(e: ApiException) {
        swipeRefreshLayout.isRefreshing = false
        hideLoading()
        e.toString().logE("ShopCartActivity.kt")
        // These two messages mean the cart is empty, so instead of a toast the empty view is shown
        // and both adapters are cleared.
        if (e.msg != "暂无数据" && e.msg != "暂无商品") {
            e.msg.toast()
        } else {
            empty.visible()
            ll_gold.gone()
            ll_money.gone()
            rv_gold.gone()
            rv_money.gone()
            ll_bottom_bar.gone()
            view_shadow.gone()
            view_span.gone()
            tv_more.gone()
            tv_total.text = "0"
            mGoldAdapter.data.clear()
            mGoldAdapter.notifyDataSetChanged()
            mMoneyAdapter.data.clear()
            mMoneyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Detaching the presenter keeps late results from reaching views that are being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mShopCartPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it may call initData, which leads to view updates; other
     * string events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        if (event == Constant.EVENT_BUS_REFRESH_SHOP_CART)
            initData()
    }
}
