/*
 * Lets the user narrow a choice level by level through province, city, area, school and, when
 * isShowCourse is set, course. A first list tracks the current level in its selectIndex, and a
 * second RecyclerView swaps between five adapters, one per level. Picking an item copies the
 * adapters' choices into the code and name fields, moves the first list one level deeper and asks
 * SchoolCityPresenter for that level. Results return through the SchoolCityContract.View
 * callbacks, and setData routes them to the adapter that matches the level. Tapping done reports
 * the collected names to SchoolCityListener and resets the popup; showing cancels AutoSize
 * adaptation and dismissing restores it.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.SchoolFilterFirstAdapter
import com.galrovex.woairead.adapter.SchoolFilterSecondAdapter
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.SchoolCityContract
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.invisible
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.SchoolCityPresenter

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

/**
 * The presenter is built with this instance, so every fetch result, course list and error comes
 * back here through the contract callbacks.
 */
class SchoolFilterPopup(context: Context, isShowCourse: Boolean) : BasePopupWindow(context),
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        View.OnClickListener, SchoolCityContract.View {

    /**
     * Receives the final choice; if it is never set, tapping done still resets the popup but
     * reports nothing.
     */
    private var mSchoolCityListener: SchoolCityListener? = null

    private lateinit var mEtSearch: EditText
    private lateinit var mTvSearch: TextView

    private lateinit var mRvFirst: RecyclerView
    private lateinit var mRvSecond: RecyclerView

    /**
     * Level list whose selectIndex drives the flow: 0 province, 1 city, 2 area, 3 school, 4
     * course, as mapped in clearFirstData; setData and onClick both branch on it.
     */
    private lateinit var mFirstAdapter: SchoolFilterFirstAdapter
    private lateinit var mProvinceAdapter: SchoolFilterSecondAdapter
    private lateinit var mCityAdapter: SchoolFilterSecondAdapter
    private lateinit var mAreaAdapter: SchoolFilterSecondAdapter
    private lateinit var mSchoolAdapter: SchoolFilterSecondAdapter
    private lateinit var mSubjectAdapter: SchoolFilterSecondAdapter

    /**
     * Header holding the search box and the three school-type tabs; it is inflated once and
     * attached only to the school list, in setData.
     */
    private lateinit var mSearchView: View

    private lateinit var mTvMiddleSchool: TextView
    private lateinit var mViewMiddleSchool: View
    private lateinit var mTvPrimarySchool: TextView
    private lateinit var mViewPrimarySchool: View
    private lateinit var mTvKindergarten: TextView
    private lateinit var mViewKindergarten: View

    /**
     * Stays 0 until a tab is tapped; onClick sets 1, 2 or 3, and every later fetch sends the value
     * along.
     */
    var schoolType: Int = 0

    /**
     * Current page of the school list; set back to 1 for each new query and compared with the
     * result's count to stop load more.
     */
    var page: Int = 1

    /**
     * Codes and names of the current choice, filled from the adapters by setSelectData or
     * clearFirstData; onItemClick treats an empty code as not yet chosen and blocks the deeper
     * levels.
     */
    var provinceCode = ""
    var province = ""
    var cityCode = ""
    var city = ""
    var areaCode = ""
    var area = ""
    var schoolId = ""
    var school = ""
    var subjectId = ""
    var subject = ""

    var isShowCourse: Boolean = false

    private var mSchoolCityPresenter: SchoolCityPresenter

    init {
        this.isShowCourse = isShowCourse
        popupGravity = 80
        setAllowDismissWhenTouchOutside(false)

        // The presenter must exist before the first request below, which uses page 1, no codes and
        // no search text, the same query onItemClick sends for position 0.
        mSchoolCityPresenter = SchoolCityPresenter(this)
        mSchoolCityPresenter.setTag(this)

        page = 1
        mSchoolCityPresenter.getData(page, "", "", "", schoolType, "")

        initEvent()
    }

    private fun initEvent() {
        // The header has its own layout, so its views are looked up on mSearchView rather than
        // through the popup's findViewById.
        mSearchView = LayoutInflater.from(context).inflate(R.layout.item_school_filter_search, null)

        mEtSearch = mSearchView.findViewById(R.id.et_search)
        mTvSearch = mSearchView.findViewById(R.id.tv_search)
        mTvMiddleSchool = mSearchView.findViewById(R.id.tv_middle_school)
        mViewMiddleSchool = mSearchView.findViewById(R.id.view_middle_school)
        mTvPrimarySchool = mSearchView.findViewById(R.id.tv_primary_school)
        mViewPrimarySchool = mSearchView.findViewById(R.id.view_primary_school)
        mTvKindergarten = mSearchView.findViewById(R.id.tv_kindergarten)
        mViewKindergarten = mSearchView.findViewById(R.id.view_kindergarten)

        mTvMiddleSchool.setOnClickListener(this)
        mTvPrimarySchool.setOnClickListener(this)
        mTvKindergarten.setOnClickListener(this)
        mTvSearch.setOnClickListener(this)

        // These come from the content view built in onCreateContentView.
        mRvFirst = findViewById(R.id.rv_first)
        mRvSecond = findViewById(R.id.rv_second)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)

        mRvFirst.setLayoutManager(LinearLayoutManager(context))
        mFirstAdapter = SchoolFilterFirstAdapter(R.layout.item_school_filter_first, isShowCourse)
        mFirstAdapter.setOnItemClickListener(this)
        mRvFirst.setAdapter(mFirstAdapter)

        mRvSecond.setLayoutManager(LinearLayoutManager(context))
        mProvinceAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)
        mCityAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)
        mAreaAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)
        mSchoolAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)
        mSubjectAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)

        // Only the school adapter pages through results; the other four lists get each level in a
        // single request.
        mSchoolAdapter.setLoadMoreView(CommLoadMoreView())
        mSchoolAdapter.setOnLoadMoreListener(this, mRvSecond)
        mSchoolAdapter.setEnableLoadMore(true)

        // City and area indexes are set to -1 before setSelectData runs, so choices made under a
        // previous province are not copied; the first list then moves to city and cities are
        // requested for the new provinceCode.
        mProvinceAdapter.setOnItemClickListener { adapter, view, i ->
            mProvinceAdapter.selectIndex = i
            mCityAdapter.selectIndex = -1
            mAreaAdapter.selectIndex = -1
            page = 1
            setSelectData()
            // Moving selectIndex up by one keeps the first list on the next level, and setData
            // uses that index to pick which adapter receives the result.
            mFirstAdapter.selectIndex = mFirstAdapter.selectIndex + 1
            mFirstAdapter.notifyDataSetChanged()
            mSchoolCityPresenter.getData(page, provinceCode, "", "", schoolType, mEtSearch.text.toString())
        }

        // Same steps as a province pick, leaving the area index unchanged and querying by province
        // and city code.
        mCityAdapter.setOnItemClickListener { adapter, view, i ->
            mCityAdapter.selectIndex = i
            page = 1
            setSelectData()
            mFirstAdapter.selectIndex = mFirstAdapter.selectIndex + 1
            mFirstAdapter.notifyDataSetChanged()
            mSchoolCityPresenter.getData(page, provinceCode, cityCode, "", schoolType, mEtSearch.text.toString())
        }

        mAreaAdapter.setOnItemClickListener { adapter, view, i ->
            mAreaAdapter.selectIndex = i
            page = 1
            setSelectData()
            mFirstAdapter.selectIndex = mFirstAdapter.selectIndex + 1
            mFirstAdapter.notifyDataSetChanged()
            mSchoolCityPresenter.getData(page, provinceCode, cityCode, areaCode, schoolType, mEtSearch.text.toString())
        }

        // Without course mode a school pick is final: its id and name are stored and the list only
        // redraws. With course mode it moves to level 4 and fetches courses through getCourseData.
        mSchoolAdapter.setOnItemClickListener { adapter, view, i ->
            mSchoolAdapter.selectIndex = i
            if (!isShowCourse) {
                mSchoolAdapter.selectIndex = i + 1

                schoolId = mSchoolAdapter.data[i].school_id.toString()
                school = mSchoolAdapter.data[i].school_name
                mSchoolAdapter.notifyDataSetChanged()

            } else {
                setSelectData()
                mFirstAdapter.selectIndex = mFirstAdapter.selectIndex + 1
                mFirstAdapter.notifyDataSetChanged()
                page = 1
                mSchoolCityPresenter.getCourseData()
            }

        }

        // A course pick only moves the highlight and stores the course id and name.
        mSubjectAdapter.setOnItemClickListener { adapter, view, i ->
            mSubjectAdapter.selectIndex = i
            mSubjectAdapter.notifyDataSetChanged()

            subjectId = mSubjectAdapter.data[i].id.toString()
            subject = mSubjectAdapter.data[i].name
        }

        mRvSecond.setAdapter(mProvinceAdapter)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_school_filter)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_done -> {
                dismiss()

                // What is reported depends on how deep the first list went: at selectIndex 1 it
                // sends province and city with empty area and school, while at 3 or 4 it sends
                // everything collected.
                if (mFirstAdapter.selectIndex == 0) {
                    mSchoolCityListener?.onFilterData(province, "", "", "", "")
                } else if (mFirstAdapter.selectIndex == 1) {
                    mSchoolCityListener?.onFilterData(province, city, "", "", "")
                } else if (mFirstAdapter.selectIndex == 2) {
                    mSchoolCityListener?.onFilterData(province, city, area, "", "")
                } else if (mFirstAdapter.selectIndex == 3) {
                    mSchoolCityListener?.onFilterData(province, city, area, schoolId, school)
                } else {
                    //课程
                    mSchoolCityListener?.onFilterData(province, city, area, schoolId, school)

                }


                // Names and selection indexes are reset and the province list is put back so the
                // next show starts at the top level; provinceCode, cityCode and areaCode keep
                // their values.
                province = ""
                city = ""
                area = ""
                schoolId = ""
                school = ""
                subjectId = ""
                subject = ""

                mProvinceAdapter.selectIndex = -1
                mCityAdapter.selectIndex = -1
                mAreaAdapter.selectIndex = -1
                mSchoolAdapter.selectIndex = -1
                mSubjectAdapter.selectIndex = -1
                mFirstAdapter.selectIndex = 0
                mFirstAdapter.notifyDataSetChanged()
                mRvSecond.setAdapter(mProvinceAdapter)

                dismiss()
            }
            R.id.tv_search -> {
                getData(false)
            }
            // Each tab sets its schoolType, greys all three tabs, highlights the tapped one and
            // reruns the current query from page 1.
            R.id.tv_middle_school -> {
                schoolType = 1
                clearSchoolStatus()
                mTvMiddleSchool.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewMiddleSchool.visible()
                getData(false)
            }
            R.id.tv_primary_school -> {
                schoolType = 2
                clearSchoolStatus()
                mTvPrimarySchool.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewPrimarySchool.visible()
                getData(false)
            }
            R.id.tv_kindergarten -> {
                schoolType = 3
                clearSchoolStatus()
                mTvKindergarten.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewKindergarten.visible()
                getData(false)
            }
        }
    }

    private fun clearSchoolStatus() {
        mTvMiddleSchool.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewMiddleSchool.invisible()
        mTvPrimarySchool.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewPrimarySchool.invisible()
        mTvKindergarten.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewKindergarten.invisible()
    }

    /**
     * The second list is switched to the tapped level before the prerequisite checks, so when a
     * required code is missing that level's adapter stays shown with its current items and no
     * request is made.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            R.id.rl_root -> {
                mFirstAdapter.selectIndex = position
                mFirstAdapter.notifyDataSetChanged()

                clearFirstData(position)


                if (position == 1 && provinceCode == "") {//如果没选省不能看城市
                    return
                } else if (position == 2 && cityCode == "") {//没选城市不能看区县
                    return
                } else if (position == 4 && schoolId == "") {//没选学校怎么看课程
                    return
                }
                page = 1
                // Positions 3 and 4 share the else branch, querying with all three codes.
                when (position) {
                    0 -> {
                        mSchoolCityPresenter.getData(page, "", "", "", schoolType, mEtSearch.text.toString())
                    }
                    1 -> {
                        mSchoolCityPresenter.getData(page, provinceCode, "", "", schoolType, mEtSearch.text.toString())
                    }
                    2 -> {
                        mSchoolCityPresenter.getData(page, provinceCode, cityCode, "", schoolType, mEtSearch.text.toString())
                    }
                    else -> {
                        mSchoolCityPresenter.getData(page, provinceCode, cityCode, areaCode, schoolType, mEtSearch.text.toString())
                    }
                }
            }
        }
    }

    /**
     * School and course highlights are always cleared. The top three levels also empty the search
     * text so later queries send no search filter, while level 3 first copies the province, city
     * and area chosen in the adapters into the fields.
     */
    private fun clearFirstData(position: Int) {
        mSchoolAdapter.selectIndex = -1
        mSubjectAdapter.selectIndex = -1
        when (position) {
            0 -> {
                mEtSearch.setText("")
                mRvSecond.setAdapter(mProvinceAdapter)
            }
            1 -> {
                mEtSearch.setText("")
                mRvSecond.setAdapter(mCityAdapter)
            }
            2 -> {
                mEtSearch.setText("")
                mRvSecond.setAdapter(mAreaAdapter)
            }
            3 -> {
                provinceCode = mProvinceAdapter.getCode()
                province = mProvinceAdapter.getName()
                cityCode = mCityAdapter.getCode()
                city = mCityAdapter.getName()
                areaCode = mAreaAdapter.getCode()
                area = mAreaAdapter.getName()
                mRvSecond.setAdapter(mSchoolAdapter)
            }
            4 -> {
                mRvSecond.setAdapter(mSubjectAdapter)
            }
        }
    }

    /**
     * Copies every adapter's current choice into the fields; called before each fetch that follows
     * a pick so the codes sent to the presenter match what is highlighted.
     */
    private fun setSelectData() {
        provinceCode = mProvinceAdapter.getCode()
        province = mProvinceAdapter.getName()

        cityCode = mCityAdapter.getCode()
        city = mCityAdapter.getName()

        areaCode = mAreaAdapter.getCode()
        area = mAreaAdapter.getName()

        schoolId = mSchoolAdapter.getSchoolId()
        school = mSchoolAdapter.getSchoolName()
    }

    override fun onLoadMoreRequested() {
        getData(true)
    }

    /**
     * Resets to the province level and refetches with whatever codes the fields still hold.
     */
    fun clear() {
        mFirstAdapter.selectIndex = 0
        mFirstAdapter.notifyDataSetChanged()
        clearFirstData(0)
        getData(false)
    }

    /**
     * Example: at page 2 a load-more call asks for page 3, while a search or tab tap goes back to
     * page 1; the loading indicator is hidden again in the result and error callbacks.
     */
    private fun getData(isLoadMore: Boolean) {
        loading()
        if (isLoadMore) {
            page += 1
        } else {
            page = 1
        }

        mSchoolCityPresenter.getData(page, provinceCode, cityCode, areaCode, schoolType, mEtSearch.text.toString())
    }

    fun setData(data: SchoolCityBean) {
        // Headers are removed first so adding mSearchView below does not stack it twice.
        mSchoolAdapter.removeAllHeaderView()
        mRvSecond.scrollTo(0, 0)

        // Any search text sends the result to the school list even at levels 0 to 2, because the
        // search box lives only in that list's header; otherwise data.data goes to the adapter
        // matching selectIndex.
        if (mFirstAdapter.selectIndex == 3 || mEtSearch.text.toString().isNotEmpty()) {
            mSchoolAdapter.setNewData(data.school)
            mSchoolAdapter.setEnableLoadMore(true)
            mSchoolAdapter.addHeaderView(mSearchView)
            mRvSecond.setAdapter(mSchoolAdapter)
            return
        }

        if (mFirstAdapter.selectIndex == 2) {
            mAreaAdapter.setNewData(data.data)
            mRvSecond.setAdapter(mAreaAdapter)
        } else if (mFirstAdapter.selectIndex == 1) {
            mCityAdapter.setNewData(data.data)
            mRvSecond.setAdapter(mCityAdapter)
        } else if (mFirstAdapter.selectIndex == 0) {
            mProvinceAdapter.setNewData(data.data)
            mRvSecond.setAdapter(mProvinceAdapter)
        }
    }

    /**
     * Appends the next page to the school list after ending the load-more state.
     */
    fun setMoreData(data: SchoolCityBean) {
        mSchoolAdapter.loadMoreComplete()
        mSchoolAdapter.data.addAll(data.school)
        mSchoolAdapter.notifyDataSetChanged()
    }

    fun loadFinish() {
        mSchoolAdapter.loadMoreEnd()
    }

    fun setOnSchoolCityListener(listener: SchoolCityListener) {
        mSchoolCityListener = listener
    }

    /**
     * Example: count 3 at page 3 ends load more, while count 5 at page 1 leaves it on.
     */
    override fun onSchoolCityData(data: SchoolCityBean) {
        hideLoading()
        setData(data)
        if (data.count <= page) {
            loadFinish()
        }
    }

    override fun onMoreSchoolCityData(data: SchoolCityBean) {
        hideLoading()
        setMoreData(data)
        if (data.count <= page) {
            loadFinish()
        }

    }

    override fun onCourseData(data: ArrayList<SchoolCityBean.Data>) {
        mRvSecond.scrollTo(0, 0)
        mSubjectAdapter.setNewData(data)
        mRvSecond.setAdapter(mSubjectAdapter)
    }

    /**
     * Any error ends load more; on page 1 that one fixed message is treated as an empty result and
     * clears the school list, and any other message is shown as a toast.
     */
    override fun showApiError(e: ApiException) {
        loadFinish()
        hideLoading()
        e.toString()
        if (e.msg == "暂无数据" && page == 1) {
            mSchoolAdapter.data.clear()
            mSchoolAdapter.notifyDataSetChanged()
        } else {
            e.msg.toast()
        }
    }

    /**
     * AutoSize adaptation is off while the popup shows and is re-applied in onDismiss with a base
     * width of 375; context must be an Activity or the cast throws.
     */
    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    /**
     * Showing translates from offset 1 to 0 and dismissing reverses it, with the same duration
     * value.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 260)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 260)
    }

    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }

    /**
     * Passes back names plus the school id; the province, city and area codes stay inside the
     * popup.
     */
    interface SchoolCityListener {
        fun onFilterData(province: String, city: String, area: String, schoolId: String, school: String)
    }
}
