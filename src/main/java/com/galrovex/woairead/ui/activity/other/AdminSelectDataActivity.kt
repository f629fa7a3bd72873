/*
 * Drives an admin data-query screen with two paged lists: the results list, filtered by a date
 * range, a province/city/area and one school, and a school picker popup. Filter values live in
 * fields and in the date TextViews, and each query reads them when it is sent, so a changed filter
 * only applies to the next search or page. initData starts both lists at page 1. Results arrive in
 * onSelectData and onMoreSelectData, picker pages in onSchoolData and onMoreSchoolData, and the
 * popups report back through the listener interfaces this activity implements.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AdminSelectDataAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.AdminSelectDataContract
import com.galrovex.woairead.contract.ProvinceContract
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.entity.AdminSelectDataBean
import com.galrovex.woairead.entity.AdminSelectSchoolBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AdminSelectDataPresenter
import com.galrovex.woairead.presenter.ProvincePresenter
import com.galrovex.woairead.ui.popup.AdminProvinceSelectPopup
import com.galrovex.woairead.ui.popup.AdminSchoolSelectPopup
import com.galrovex.woairead.ui.popup.DateSelectPopup
import com.galrovex.woairead.utils.Constant.DATA
import com.galrovex.woairead.utils.Constant.FIRST_EXTRA_DATA
import com.galrovex.woairead.utils.Constant.SECOND_EXTRA_DATA
import com.galrovex.woairead.utils.Constant.TITLE
import com.galrovex.woairead.utils.Constant.TYPE
import kotlinx.android.synthetic.main.activity_admin_select_data.*

class AdminSelectDataActivity : BaseActivity(), AdminSelectDataContract.View, DateSelectPopup.SelectListener, View.OnClickListener, ProvinceContract.View, AdminProvinceSelectPopup.SelectListener, AdminSchoolSelectPopup.AdminSchoolSelectListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mAdapter: AdminSelectDataAdapter
    private lateinit var mAdminSelectDataPresenter: AdminSelectDataPresenter
    private lateinit var mDateSelectPopup: DateSelectPopup
    private var selectDateType = 0  //0开始日期 1截止日期
    // Query kind taken from the TYPE extra, 0 if absent; it never changes and is passed to the
    // adapter, every results query and the detail screen.
    private var selectType:Int = 0
    private lateinit var mProvincePresenter: ProvincePresenter
    private lateinit var mAdminProvinceSelectPopup: AdminProvinceSelectPopup
    private lateinit var mAdminSchoolSelectPopup: AdminSchoolSelectPopup
    // Area filters hold the chosen AdminProvinceBean values, not their display texts, and stay
    // empty until onAddressSelect runs; both the results query and the school picker query use
    // them.
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""
    // Set only by selectDone and sent with every results query.
    private var schoolId: String = ""
    // Separate page counters: schoolPage pages the picker popup and page pages the results list;
    // each is reset to 1 before a first-page request and incremented before a next-page request.
    private var schoolPage = 1
    private var page: Int = 1

    override fun configView() {
        selectType = intent.getIntExtra(TYPE,0)
        tv_title.text = "数据查询"
        iv_back.setOnClickListener(this)
        ll_start_date.setOnClickListener(this)
        ll_end_date.setOnClickListener(this)
        ll_area.setOnClickListener(this)
        ll_school.setOnClickListener(this)
        btn_select.setOnClickListener(this)
        mAdapter = AdminSelectDataAdapter(R.layout.item_admin_select_data, selectType)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        scrollable.helper.setCurrentScrollableContainer(recyclerView)
    }

    // Creates the presenters and popups held in lateinit fields, so initData and the click
    // handlers must run after this.
    override fun configData() {
        mAdminSelectDataPresenter = AdminSelectDataPresenter(this)
        mAdminSelectDataPresenter.setTag(this)
        mProvincePresenter = ProvincePresenter(this)
        mProvincePresenter.setTag(this)
        mDateSelectPopup = DateSelectPopup(this)
        mDateSelectPopup.setOnSelectListener(this)
        mAdminProvinceSelectPopup = AdminProvinceSelectPopup(this)
        mAdminProvinceSelectPopup.setOnSelectListener(this)
        mAdminSchoolSelectPopup = AdminSchoolSelectPopup(this)
        mAdminSchoolSelectPopup.mAdminSchoolSelectListener = this
    }

    // Sends three requests under one loading indicator: the province tree for the area popup, page
    // 1 of the picker with no search text, and page 1 of results with the current filters. Only
    // onSelectData and showApiError hide the indicator.
    override fun initData() {
        loading()
        schoolPage = 1
        page = 1
        mProvincePresenter.getProvinceData(true)
        mAdminSelectDataPresenter.getSchoolData(schoolPage, "", province, city, area)
        mAdminSelectDataPresenter.getSelectData(selectType, page, province, city, area,schoolId, tv_start_date.text.toString(), tv_end_date.text.toString())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_admin_select_data
    }

    // selectDateType, set by the click that opened the popup, decides which TextView gets the
    // date; the parts are joined as given, so the text reads year-month-day.
    override fun onDateSelect(year: String, month: String, day: String) {
        if (selectDateType == 0)
            tv_start_date.setText("$year-$month-$day")
        else
            tv_end_date.setText("$year-$month-$day")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.ll_start_date -> {
                selectDateType = 0
                mDateSelectPopup.showPopupWindow()
            }
            R.id.ll_end_date -> {
                selectDateType = 1
                mDateSelectPopup.showPopupWindow()
            }
            // A new search resets page so the first page is fetched again with the current
            // filters.
            R.id.btn_select -> {
                loading()
                page = 1
                mAdminSelectDataPresenter.getSelectData(selectType, page, province, city, area, schoolId, tv_start_date.text.toString(), tv_end_date.text.toString())
            }
            R.id.ll_area -> mAdminProvinceSelectPopup.showPopupWindow()
            R.id.ll_school -> mAdminSchoolSelectPopup.showPopupWindow()
        }
    }

    override fun onProvinceData(data: MutableList<AdminProvinceBean>) {
        mAdminProvinceSelectPopup.setData(data)
    }

    // Clears the visible results but does not query them again; the next search does. The picker
    // is reloaded from page 1 and keeps the text already typed in its search box.
    override fun onAddressSelect(pro: AdminProvinceBean, city: AdminProvinceBean, area: AdminProvinceBean) {
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        province = pro.value
        this.city = city.value
        this.area = area.value
        tv_area.text = "${pro.text} ${city.text} ${area.text}"
        schoolPage = 1
        mAdminSelectDataPresenter.getSchoolData(schoolPage, mAdminSchoolSelectPopup.mEtSearch.text.toString(), province, this.city, this.area)
    }

    // Called by the school popup for a fresh search: page 1 with the typed text, within the
    // current area.
    override fun loadData(str: String) {
        schoolPage = 1
        mAdminSelectDataPresenter.getSchoolData(schoolPage, str, province, city, area)
    }

    // schoolPage is advanced first, so the request asks for the page after the last one loaded.
    override fun loadMoreData(str: String) {
        schoolPage++
        mAdminSelectDataPresenter.getSchoolData(schoolPage, str, province, city, area)
    }

    // The id is stored as text and only used by later queries; the results list is not refreshed
    // here.
    override fun selectDone(i: Int, school: String) {
        schoolId = i.toString()
        tv_school.text = school
    }

    override fun onSelectData(data: AdminSelectDataBean) {
        hideLoading()
        tv_school_total_num.setText("学校总数：" + data.count + "所")
        // setNewData replaces whatever the list held, so earlier pages are dropped.
        mAdapter.setNewData(data.school)
        // count is the total number of schools, so loading stops once the list holds that many
        // items.
        if (mAdapter.data.size >= data.count) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onSchoolData(data: ListDataBean<AdminSelectSchoolBean>) {
        mAdminSchoolSelectPopup.mAdapter.setNewData(data.data)
        // Here count is compared with the page number, not with the item count: with count 3,
        // loading ends once schoolPage reaches 3.
        if (data.count <= schoolPage) {
            mAdminSchoolSelectPopup.mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreSchoolData(data: ListDataBean<AdminSelectSchoolBean>) {
        mAdminSchoolSelectPopup.mAdapter.loadMoreComplete()
        // Appends the new page to the picker list after the load-more spinner is cleared.
        mAdminSchoolSelectPopup.mAdapter.data.addAll(data.data)
        mAdminSchoolSelectPopup.mAdapter.notifyDataSetChanged()
        if (data.count <= schoolPage) {
            mAdminSchoolSelectPopup.mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreSelectData(data: AdminSelectDataBean) {
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.school)
        mAdapter.notifyDataSetChanged()
        // Same stop rule as the first page: more pages are requested until the list holds count
        // items.
        if (mAdapter.data.size >= data.count) {
            mAdapter.loadMoreEnd()
        }
    }

    // Called by the adapter near the end of the list; the next page is sent with the current
    // filters and date texts, so filters changed since the last search also apply to this page.
    override fun onLoadMoreRequested() {
        page++
        mAdminSelectDataPresenter.getSelectData(selectType, page, province, city, area,schoolId, tv_start_date.text.toString(), tv_end_date.text.toString())
    }

    // Error path shared by both presenters: it clears the loading dialog and the results list's
    // load-more spinner, but not the picker's spinner, then logs the error and shows its message.
    override fun showApiError(e: ApiException) {
        hideLoading()
        mAdapter.loadMoreComplete()
        e.toString().logE("AdminSelectDataActivity")
        e.msg.toast()
    }

    /**
     * 跳转详情
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The casts expect the adapter to hold AdminSelectDataBean.School items, as set from
        // data.school. The detail screen gets the school name as title, its id, the query type and
        // the current date texts.
        startActivity(Intent(this, AdminSelectDataDetailActivity::class.java)
                .putExtra(TITLE, (mAdapter.data[position] as AdminSelectDataBean.School).school_name)
                .putExtra(TYPE, selectType)
                .putExtra(DATA, (mAdapter.data[position] as AdminSelectDataBean.School).school_id)
                .putExtra(FIRST_EXTRA_DATA, tv_start_date.text.toString())
                .putExtra(SECOND_EXTRA_DATA, tv_end_date.text.toString()))
    }

    // Detaches both presenters created in configData.
    override fun onDestroy() {
        super.onDestroy()
        mAdminSelectDataPresenter.detachView()
        mProvincePresenter.detachView()
    }
}
