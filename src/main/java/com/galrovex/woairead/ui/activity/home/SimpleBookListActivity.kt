/*
 * Shows a three-tab pager of book lists (reading, to-read, finished) for a list type read from the
 * intent, with a search box above it. Typing non-blank text asks the presenter for matching books
 * with the current tab's status, and the results fill a hint list. Tapping a hint or the search
 * button hands the keyword to the current tab's fragment. The presenter is created in configData
 * and detached in onDestroy, and changing tabs empties the search box.
 */
package com.galrovex.woairead.ui.activity.home

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.SearchHintAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.SimpleBookListContract
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.SimpleBookBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.SimpleBookListPresenter
import com.galrovex.woairead.ui.fragment.SimpleBookListFragment
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.KeyboardUtils
import com.galrovex.woairead.utils.TextChangeListener

import kotlinx.android.synthetic.main.activity_simple_book_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class SimpleBookListActivity : BaseActivity(), View.OnClickListener,
        TextChangeListener.TextChange, SimpleBookListContract.View,
        BaseQuickAdapter.OnItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * List type from the intent, defaulting to 1. It is passed to every fragment, and in
     * onTextChange a value of 1 picks the minute-read-aloud URL while any other value picks the
     * sign-in list URL.
     */
    private var type = 1
    lateinit var mAdapter: ViewPagerAdapter
    lateinit var tabFragments: ArrayList<Fragment>
    /**
     * Lowered only while a hint is written into the box, so that the text change doesn't start a
     * new hint query.
     */
    var isSearch = true
    private lateinit var mSearchHintAdapter: SearchHintAdapter
    private lateinit var mSimpleBookListPresenter: SimpleBookListPresenter


    override fun getLayoutId() = R.layout.activity_simple_book_list

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()

            R.id.tv_search -> {
                try {
                    // The pager adapter is built from tabFragments, so currentItem indexes the
                    // shown fragment. Any failure here, such as a bad cast, is only printed.
                    val fragment = tabFragments[viewPager.currentItem] as SimpleBookListFragment
                    val keyword = et_search.text.toString()
                    fragment.search(keyword)
                    KeyboardUtils.hideSoftInput(this)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
            }
        }

    }

    override fun configView() {
        type = intent.getIntExtra(Constant.TYPE, 1)

        iv_back.setOnClickListener(this@SimpleBookListActivity)
        tv_search.setOnClickListener(this@SimpleBookListActivity)

        val mDataList = arrayListOf("阅读中", "待阅读", "已完成")
        // Statuses 1 to 3 line up with tab position plus one, which onTextChange sends as the
        // status; e.g. tab 0 is status 1.
        tabFragments = arrayListOf(
                SimpleBookListFragment.getInstance(type, 1),
                SimpleBookListFragment.getInstance(type, 2),
                SimpleBookListFragment.getInstance(type, 3)
        )

        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        viewPager.adapter = mAdapter

        /*** 指示器 */
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this@SimpleBookListActivity, mDataList, viewPager)
        magicIndicator.navigator = commonNavigator
        // Keeps the indicator in step with swipes as well as with taps on the titles.
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // Text changes arrive in onTextChange.
        et_search.addTextChangedListener(TextChangeListener(tv_search, this@SimpleBookListActivity))

        recyclerView.layoutManager = LinearLayoutManager(this)
        mSearchHintAdapter = SearchHintAdapter(R.layout.item_search_hint)
        recyclerView.adapter = mSearchHintAdapter
        // Hint taps are routed to onItemClick.
        mSearchHintAdapter.onItemClickListener = this

        viewPager.addOnPageChangeListener(this)

    }

    override fun configData() {
        mSimpleBookListPresenter = SimpleBookListPresenter(this)
        mSimpleBookListPresenter.setTag(this@SimpleBookListActivity)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        try {
            ll_search_hint.gone()
            // Turned off around setText so the hint-list query in onTextChange is skipped, then
            // turned back on for normal typing.
            isSearch = false
            et_search.setText((mSearchHintAdapter.data[position] as SimpleBookBean).goods_name)
            isSearch = true
            val fragment = tabFragments[viewPager.currentItem] as SimpleBookListFragment
            val text = (mSearchHintAdapter.data[position] as SimpleBookBean).goods_name
            fragment.search(text)
            KeyboardUtils.hideSoftInput(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    override fun onTextChange(view: View, s: String) {
        // With type 1 on tab 2, typing "ab" requests the minute-read-aloud list with status 3,
        // page 1 and keyword "ab". Non-blank text while isSearch is false does nothing, and blank
        // text, such as only spaces, always clears the hints.
        if (isSearch && s.isNotBlank()) {
            val url = if (type == 1) Api.MINUTE_READ_ALOUD_BOOK_LIST else Api.SIGNIN_BOOK_LIST
            mSimpleBookListPresenter.getData(url,viewPager.currentItem+1,1,s)
        } else if (s.isBlank()) {
            mSearchHintAdapter.data.clear()
            mSearchHintAdapter.notifyDataSetChanged()
            ll_search_hint.gone()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSimpleBookListPresenter.detachView()
    }

    override fun onBookList(data: ListDataBean<SimpleBookBean>) {
        // The panel is shown even when the returned list is empty.
        mSearchHintAdapter.setNewData(data.data)
        ll_search_hint.visible()
    }

    override fun onMoreBookList(data: ListDataBean<SimpleBookBean>) {

    }

    /**
     * The error is logged, and the hints are cleared and hidden as for blank text.
     */
    override fun showApiError(e: ApiException) {
        e.toString().logE("SimpleBookListActivity.kt")
        mSearchHintAdapter.data.clear()
        mSearchHintAdapter.notifyDataSetChanged()
        ll_search_hint.gone()
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // setText fires the text watcher, so the blank branch of onTextChange hides hints fetched
        // for the previous tab's status.
        et_search.setText("")
    }

}
