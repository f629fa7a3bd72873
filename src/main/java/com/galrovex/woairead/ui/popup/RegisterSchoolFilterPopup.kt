/*
 * Shows a bottom popup for picking a school step by step: province, city, area, school and, when
 * isShowCourse is true, a course. mFirstAdapter lists the steps and keeps the current one in
 * selectIndex, while mSecondAdapter shows the options for that step. SchoolCityPresenter fills
 * those options through the SchoolCityContract.View callbacks. Picking an option stores its code
 * and name in the public fields, moves to the next step and requests page 1, while reopening an
 * earlier step clears every choice below it. The school step adds a header with a search box and
 * school-type tabs and loads further pages on scroll, and Done hands the collected names and ids
 * to SchoolCityListener.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.LinearLayout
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

class RegisterSchoolFilterPopup(context: Context, isShowCourse: Boolean) : BasePopupWindow(context),
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener,
    SchoolCityContract.View {

    private lateinit var mSchoolCityPresenter: SchoolCityPresenter

    private lateinit var mEtSearch: EditText
    private lateinit var mTvSearch: TextView

    private lateinit var mRvFirst: RecyclerView
    private lateinit var mRvSecond: RecyclerView

    private lateinit var mLlMiddleSchool: LinearLayout
    private lateinit var mTvMiddleSchool: TextView
    private lateinit var mViewMiddleSchool: View

    private lateinit var mLlPrimarySchool: LinearLayout
    private lateinit var mTvPrimarySchool: TextView
    private lateinit var mViewPrimarySchool: View

    private lateinit var mLlKindergarten: LinearLayout
    private lateinit var mTvKindergarten: TextView
    private lateinit var mViewKindergarten: View

    private lateinit var mFirstAdapter: SchoolFilterFirstAdapter
    private lateinit var mSecondAdapter: SchoolFilterSecondAdapter

    private lateinit var mSearchView: View

    /**
     * Selected school-type tab: 0 for none, and 1, 2 or 3 for the middle school, primary school
     * and kindergarten tabs. It is sent with every region or school request and is reset to 0
     * whenever a province, city or area is picked.
     */
    var schoolType = 0
    /**
     * Page of the current request. getData resets it to 1 for a new query and adds one for
     * load-more, and the callbacks compare it with data.count to stop paging.
     */
    var page = 1
    /**
     * The codes narrow each presenter request. The names, together with schoolId, school,
     * subjectId and subject, are what Done passes to the listener.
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

    /**
     * When true a course step (selectIndex 4) follows the school step; when false, choosing a
     * school only marks it.
     */
    var isShowCourse = isShowCourse


    private var mSchoolCityListener: SchoolCityListener? = null

    init {
        setPopupGravity(Gravity.BOTTOM)
        setAllowDismissWhenTouchOutside(false)
        // The presenter is built with this view and tagged with it before the first request, which
        // asks for page 1 with no region codes, no type and no search text.
        mSchoolCityPresenter = SchoolCityPresenter(this)
        mSchoolCityPresenter.setTag(this)
        page = 1
        mSchoolCityPresenter.getData(page, "", "", "", schoolType, "")
        initEvent()
    }

    private fun initEvent() {
        // Inflated on its own so setData can attach it as the option list's header on the school
        // step; the search box and type tabs are looked up in it, not in the popup.
        mSearchView = LayoutInflater.from(context).inflate(R.layout.item_school_filter_search, null)

        mEtSearch = mSearchView.findViewById(R.id.et_search)
        mTvSearch = mSearchView.findViewById(R.id.tv_search)

        mLlMiddleSchool = mSearchView.findViewById(R.id.ll_middle_school)
        mTvMiddleSchool = mSearchView.findViewById(R.id.tv_middle_school)
        mViewMiddleSchool = mSearchView.findViewById(R.id.view_middle_school)

        mLlPrimarySchool = mSearchView.findViewById(R.id.ll_primary_school)
        mTvPrimarySchool = mSearchView.findViewById(R.id.tv_primary_school)
        mViewPrimarySchool = mSearchView.findViewById(R.id.view_primary_school)

        mLlKindergarten = mSearchView.findViewById(R.id.ll_kindergarten)
        mTvKindergarten = mSearchView.findViewById(R.id.tv_kindergarten)
        mViewKindergarten = mSearchView.findViewById(R.id.view_kindergarten)


        mTvSearch.setOnClickListener(this)
        mLlMiddleSchool.setOnClickListener(this)
        mLlPrimarySchool.setOnClickListener(this)
        mLlKindergarten.setOnClickListener(this)

        // The lists and the Cancel and Done buttons belong to the popup's own content view from
        // onCreateContentView.
        mRvFirst = findViewById(R.id.rv_first)
        mRvSecond = findViewById(R.id.rv_second)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)

        mRvFirst.layoutManager = LinearLayoutManager(context)
        mFirstAdapter = SchoolFilterFirstAdapter(R.layout.item_school_filter_first, isShowCourse)
        // Both adapters share this one click handler, and onItemClick tells them apart by the
        // clicked view's id.
        mFirstAdapter.onItemClickListener = this
        mRvFirst.adapter = mFirstAdapter

        mRvSecond.layoutManager = LinearLayoutManager(context)
        mSecondAdapter = SchoolFilterSecondAdapter(R.layout.item_school_filter_second)
        mSecondAdapter.setLoadMoreView(CommLoadMoreView())
        mSecondAdapter.setOnLoadMoreListener(this, mRvSecond)
        // Load-more stays off until setData shows the school step.
        mSecondAdapter.setEnableLoadMore(false)
        mSecondAdapter.onItemClickListener = this
        mRvSecond.adapter = mSecondAdapter
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_school_filter)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            // Reports the current selection as it stands; any choice not yet made is still the
            // empty string left by clearFirstData or the field defaults.
            R.id.tv_done -> {
                dismiss()
                mSchoolCityListener?.onFilterData(
                    province,
                    city,
                    area,
                    schoolId,
                    school,
                    subjectId,
                    subject
                )
                dismiss()
            }
            R.id.tv_search -> {
                // Searching restarts at page 1 with the text in mEtSearch plus the current codes
                // and type.
                getData(false)
            }
            R.id.ll_middle_school -> {
                // Each tab sets its type, greys all three tabs through clearSchoolFilter,
                // highlights itself and reloads page 1.
                schoolType = 1
                clearSchoolFilter()
                mTvMiddleSchool.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewMiddleSchool.visible()
                getData(false)
            }
            R.id.ll_primary_school -> {
                schoolType = 2
                clearSchoolFilter()
                mTvPrimarySchool.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewPrimarySchool.visible()
                getData(false)
            }
            R.id.ll_kindergarten -> {
                schoolType = 3
                clearSchoolFilter()
                mTvKindergarten.setTextColor(ContextCompat.getColor(context, R.color.app_color))
                mViewKindergarten.visible()
                getData(false)
            }
        }
    }

    private fun clearSchoolFilter() {
        mTvMiddleSchool.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewMiddleSchool.invisible()

        mTvPrimarySchool.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewPrimarySchool.invisible()

        mTvKindergarten.setTextColor(ContextCompat.getColor(context, R.color.font_sub_gray))
        mViewKindergarten.invisible()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Clicks on an rl_root view come from the step list; any other clicked view is treated as
        // a row of the option list.
        if (view != null && view.id == R.id.rl_root) {
            // A later step cannot be opened directly: with selectIndex 1 (city), a tap on position
            // 3 only shows the toast for the city step and returns.
            if (mFirstAdapter.selectIndex < position) {
                if (mFirstAdapter.selectIndex == 0) {
                    "请选择省".toast()
                } else if (mFirstAdapter.selectIndex == 1) {
                    "请选择市".toast()
                } else if (mFirstAdapter.selectIndex == 2) {
                    "请选择区".toast()
                } else if (mFirstAdapter.selectIndex == 3) {
                    "请选择学校".toast()
                }
                return
            }

            // Re-tapping the current step does nothing, so its loaded options and search text are
            // kept.
            if (mFirstAdapter.selectIndex == position) {
                return
            }

            mFirstAdapter.selectIndex = position
            mFirstAdapter.notifyDataSetChanged()

            // Going back clears choices from that step down. For example, position 1 keeps the
            // province but drops city, area, school and course, then page 1 is reloaded with the
            // remaining codes.
            clearFirstData(position)

            getData(false)

        } else {
            // The tapped row is saved on the current step's item so setData can highlight it again
            // when the user comes back to this step.
            mFirstAdapter.data[mFirstAdapter.selectIndex].index = position
            if (mFirstAdapter.selectIndex == 3) { //如果是第四级
                // Without courses the school step is the last one: it records the school and marks
                // the row but requests nothing.
                if (!isShowCourse) {
                    mSecondAdapter.selectIndex = position + 1
                    schoolId = mSecondAdapter.data[position].school_id.toString()
                    school = mSecondAdapter.data[position].school_name
                    mSecondAdapter.notifyDataSetChanged()
                } else {
                    // With courses the school is stored, the step moves to 4 and the course list
                    // is fetched; onCourseData then fills the option list.
                    setSelectData(position)

                    //选择下一级
                    mFirstAdapter.selectIndex++
                    mFirstAdapter.notifyDataSetChanged()

                    page = 1
                    mSchoolCityPresenter.getCourseData()
                }
            } else if (mFirstAdapter.selectIndex == 4) { //课程

                // Course step: only the highlight and the subject fields change, and no request is
                // made.
                mSecondAdapter.selectIndex = position
                mSecondAdapter.notifyDataSetChanged()

                subjectId = mSecondAdapter.data[position].id.toString()
                subject = mSecondAdapter.data[position].name

            } else {
                // Province, city or area: a new region resets the type tab, stores the code and
                // name for the current step, moves to the next step and loads its page 1, which
                // now carries the new code.
                schoolType = 0
                clearSchoolFilter()
                setSelectData(position)

                //选择下一级
                mFirstAdapter.selectIndex++
                mFirstAdapter.notifyDataSetChanged()

                getData(false)
            }
        }
    }

    /**
     * School and course choices are always cleared; region fields are cleared from the given level downward
     * (0 clears all three, 2 clears only the area). Positions 3 and 4 clear only the school and course.
     */
    private fun clearFirstData(position: Int) {
        schoolId = ""
        school = ""
        subjectId = ""
        subject = ""
        // -1 leaves no option row highlighted after the reset.
        mSecondAdapter.selectIndex = -1
        // Only steps 0 to 2 also clear the search text.
        when (position) {
            0 -> {
                mEtSearch.setText("")
                provinceCode = ""
                cityCode = ""
                areaCode = ""
                province = ""
                city = ""
                area = ""
            }
            1 -> {
                mEtSearch.setText("")
                cityCode = ""
                city = ""
                areaCode = ""
                area = ""
            }
            2 -> {
                mEtSearch.setText("")
                areaCode = ""
                area = ""
            }
        }
    }

    private fun setSelectData(position: Int) {
        // Reads the tapped row from the option list: region steps take code and name, and the
        // school step takes school_id and school_name. Any other step writes nothing.
        when (mFirstAdapter.selectIndex) {
            0 -> {
                provinceCode = mSecondAdapter.data[position].code
                province = mSecondAdapter.data[position].name
            }
            1 -> {
                cityCode = mSecondAdapter.data[position].code
                city = mSecondAdapter.data[position].name
            }
            2 -> {
                areaCode = mSecondAdapter.data[position].code
                area = mSecondAdapter.data[position].name
            }
            3 -> {
                schoolId = mSecondAdapter.data[position].school_id.toString()
                school = mSecondAdapter.data[position].school_name
            }
        }
    }

    override fun onLoadMoreRequested() {
        // Called when the option list scrolls to its end, which can only happen on the school step
        // because load-more is enabled only there.
        getData(true)
    }

    fun clear() {
        // Returns to the first step, clears every choice including the search text, and reloads
        // page 1.
        mFirstAdapter.selectIndex = 0
        mFirstAdapter.notifyDataSetChanged()
        clearFirstData(0)
        getData(false)
    }

    private fun getData(isLoadMore: Boolean) {
        // The loading indicator is hidden again in onSchoolCityData, onMoreSchoolCityData or
        // showApiError.
        loading()
        if (isLoadMore) {
            // Load-more asks for the next page and any other call starts over: page 3 becomes 4 on
            // scroll, but 1 after a tab change or search.
            page++
        } else {
            page = 1
        }
        mSchoolCityPresenter.getData(
            page,
            provinceCode,
            cityCode,
            areaCode,
            schoolType,
            mEtSearch.text.toString()
        )
    }

    fun setData(data: SchoolCityBean) {
        // The header is removed first so that it appears at most once, and only on the school
        // step.
        mSecondAdapter.removeAllHeaderView()
        // On the school step rows come from data.school and can page; other steps use data.data
        // without paging.
        if (mFirstAdapter.selectIndex == 3) {
            mSecondAdapter.addHeaderView(mSearchView)
            mSecondAdapter.setNewData(data.school)
            mSecondAdapter.setEnableLoadMore(true)
        } else {
            mSecondAdapter.setNewData(data.data)
            mSecondAdapter.setEnableLoadMore(false)
        }
        // Restores the highlight saved by onItemClick for this step when that index lies inside
        // data.data.
        val index = mFirstAdapter.data[mFirstAdapter.selectIndex].index
        if (index < data.data.size) {
            mSecondAdapter.selectIndex = index
            mSecondAdapter.notifyDataSetChanged()
        }
        mRvSecond.scrollTo(0, 0)
    }

    fun setMoreData(data: SchoolCityBean) {
        // Ends the current load-more spinner, then appends the new page to the existing rows
        // instead of replacing them.
        mSecondAdapter.loadMoreComplete()
        if (mFirstAdapter.selectIndex < 3) {
            mSecondAdapter.data.addAll(data.data)
        } else {
            mSecondAdapter.data.addAll(data.school)
        }
        mSecondAdapter.notifyDataSetChanged()
    }

    fun loadFinish() {
        mSecondAdapter.loadMoreEnd()
    }

    fun setOnSchoolCityListener(listener: SchoolCityListener) {
        mSchoolCityListener = listener
    }

    override fun onSchoolCityData(data: SchoolCityBean) {
        hideLoading()
        setData(data)
        // data.count is compared with the page just loaded: count 2 after page 2 ends paging,
        // while count 5 after page 2 leaves it open.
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
        // The course list gets no search header and no paging.
        mSecondAdapter.removeAllHeaderView()
        mSecondAdapter.setNewData(data)
        mSecondAdapter.setEnableLoadMore(false)
        mRvSecond.scrollTo(0, 0)
    }


    override fun showApiError(e: ApiException) {
        // On the no-data message the option list is emptied so rows from an earlier query do not
        // linger. In every case paging ends, loading hides and the message is shown as a toast.
        if (e.msg == "暂无数据") {
            mSecondAdapter.data.clear()
            mSecondAdapter.notifyDataSetChanged()
        }
        loadFinish()
        hideLoading()
        e.toString()
        e.msg.toast()
    }

    override fun showPopupWindow(anchorView: View?) {
        // The context is cast to Activity, so the popup has to be built with an Activity. AutoSize
        // adaptation is cancelled while the popup is showing.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides in from 1f to 0f over 260 ms; the dismiss animation runs the same path in
        // reverse.
        return getTranslateVerticalAnimation(1f, 0f, 260);
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 260)
    }

    override fun onDismiss() {
        // Turns AutoSize's width-based density conversion back on for the Activity with a 375
        // width, after showPopupWindow cancelled it.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375.0f);
        super.onDismiss()
    }

    /**
     * Set with setOnSchoolCityListener. It receives only names for province, city and area, but
     * both an id and a name for the school and the subject.
     */
    interface SchoolCityListener {
        fun onFilterData(
            province: String,
            city: String,
            area: String,
            schoolId: String,
            school: String,
            subjectId: String,
            subject: String
        )
    }
}
