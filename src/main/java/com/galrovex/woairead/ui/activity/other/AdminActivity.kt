/*
 * Runs an admin dashboard. At start it requests summary figures and the province list. The figures
 * fill the counters and a line chart of read counts, and the province list feeds a region-picker
 * popup. Picking a region requests the figures again with that region's three values and labels
 * the filter row. Row taps either toggle the statistics section or open other screens, some with a
 * type or data extra. The presenters and popup are built in configData, so that must run before
 * initData or any tap, and both presenters are detached in onDestroy.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.idtk.smallchart.chart.LineChart
import com.idtk.smallchart.data.LineData
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.AdminContract
import com.galrovex.woairead.contract.ProvinceContract
import com.galrovex.woairead.entity.AdminBean
import com.galrovex.woairead.entity.AdminProvinceBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AdminPresenter
import com.galrovex.woairead.presenter.ProvincePresenter
import com.galrovex.woairead.ui.popup.AdminProvinceSelectPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils

class AdminActivity : BaseActivity(), AdminContract.View, View.OnClickListener,
    ProvinceContract.View, AdminProvinceSelectPopup.SelectListener {

    /**
     * All three lateinit fields are set only in configData, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdminPresenter: AdminPresenter
    private lateinit var mProvincePresenter: ProvincePresenter
    private lateinit var mAdminProvinceSelectPopup: AdminProvinceSelectPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_admin
    }

    override fun configView() {
        findViewById<TextView>(R.id.tv_title).text = "管理员"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_area).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_statistic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_integral).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_total_number).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_total_integral).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_total_feedback).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report_download).setOnClickListener(this)
    }

    override fun configData() {
        // This indicator is cleared by hideLoading in onAdminData or showApiError, while
        // onProvinceData leaves it alone.
        loading()
        mAdminPresenter = AdminPresenter(this)
        mAdminPresenter.setTag(this)
        mProvincePresenter = ProvincePresenter(this)
        mProvincePresenter.setTag(this)
        mAdminProvinceSelectPopup = AdminProvinceSelectPopup(this)
        mAdminProvinceSelectPopup.setOnSelectListener(this)
    }

    override fun initData() {
        // The first figures request carries no region, and its results arrive in onAdminData,
        // while the province list arrives in onProvinceData.
        mAdminPresenter.getAdmin()
        mProvincePresenter.getProvinceData(true)
    }

    override fun onAddressSelect(pro: AdminProvinceBean, city: AdminProvinceBean, area: AdminProvinceBean) {
        loading()
        // Each reply replaces every counter and the chart, so the screen always shows the most
        // recently returned region's figures.
        mAdminPresenter.getAdmin(pro.value, city.value, area.value)
        findViewById<TextView>(R.id.tv_select_area).text = pro.text + "-" + city.text + "-" + area.text
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.ll_statistic -> {//展开/收起统计数据
                // The toggle reads the current visibility, so only GONE counts as collapsed, and a
                // VISIBLE or INVISIBLE area is hidden and gets the right-pointing arrow.
                if (findViewById<LinearLayout>(R.id.ll_statistic_data_area).visibility == View.GONE) {
                    findViewById<LinearLayout>(R.id.ll_statistic_data_area).visible()
                    findViewById<ImageView>(R.id.iv_statistic).setImageResource(R.mipmap.ic_dow_gray)
                } else {
                    findViewById<LinearLayout>(R.id.ll_statistic_data_area).gone()
                    findViewById<ImageView>(R.id.iv_statistic).setImageResource(R.mipmap.ic_right_gray)
                }
            }
            R.id.ll_integral -> {//积分排行

                startActivity(Intent(this, AdminIntegralListActivity::class.java))
            }
            R.id.ll_total_number -> {//总人数

                // Both total rows open the same screen, and the TYPE extra (0 here, 1 for total
                // integral) is the only difference between them.
                startActivity(Intent(this, AdminSelectDataActivity::class.java).putExtra(Constant.TYPE, 0))
            }
            R.id.ll_total_integral -> {//总积分

                startActivity(Intent(this, AdminSelectDataActivity::class.java).putExtra(Constant.TYPE, 1))
            }
            R.id.ll_total_feedback -> {//总反馈

                // The feedback screen gets DATA = 1 rather than a TYPE extra.
                startActivity(Intent(this, FeedBackActivity::class.java).putExtra(Constant.DATA, 1))
            }
            R.id.ll_report_download -> {//报告下载

                startActivity(Intent(this, ReportDownloadActivity::class.java))
            }
            R.id.ll_select_area -> {//筛选地区

                mAdminProvinceSelectPopup.showPopupWindow()
            }
        }
    }

    override fun onAdminData(data: AdminBean) {
        hideLoading()
        findViewById<TextView>(R.id.tv_today_add_number).text = "${data.countJR}人"
        // Today's read count is taken from the last entry of read, so the list is treated as
        // oldest-first. If read is null or empty, the label keeps its previous text.
        if (data.read?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.tv_today_read_number).text = data.read!![data.read!!.size - 1].read.toString()
        }
        findViewById<TextView>(R.id.tv_total_number).text = data.countZR.toString()
        findViewById<TextView>(R.id.tv_total_integral).text = data.countZJ.toString()
        findViewById<TextView>(R.id.tv_total_feedback).text = data.countZF.toString()
        findViewById<TextView>(R.id.tv_total_book_comment).text = data.countZS.toString()
        findViewById<TextView>(R.id.tv_total_sign_in).text = data.countZD.toString()
        findViewById<TextView>(R.id.tv_total_journal).text = data.countZX.toString()
        // A non-null but empty list still reaches setLineChart, which clears the old chart and
        // adds an empty one.
        if (data.read != null) {
            setLineChart(data)
        }
    }

    private fun setLineChart(data: AdminBean) {
        // The container is emptied first so that repeated region selections replace the chart
        // instead of stacking new ones under it.
        findViewById<LinearLayout>(R.id.linearLayout).removeAllViews()
        val array = ArrayList<PointF>()
        val xData = ArrayList<String>()
        val lineData = LineData()
        // Assumes read is non-null: onAdminData only calls this when the list is non-null. An
        // empty list gives a chart with no points.
        for (i in 0 until data.read!!.size) {
            // The `!!` on time throws a NullPointerException if any entry lacks a time.
            xData.add(data.read!![i].time!!)
            // This writes into the bean itself, and the today label was already filled above. For
            // readings [5, 3, 0] the label shows 0 while the points are (0,5), (1,3), (2,2).
            if (i == (data.read!!.size - 1) && data.read!![i].read == 0) {//最后一天为0则设置成2
                data.read!![i].read = 2
            }
            // X is the list index rather than a date, and the labels in xData line up with the
            // points by that same index.
            array.add(PointF(i.toFloat(), data.read!![i].read.toFloat()))
        }
        lineData.setValue(array)
        // The hex literal is a Long because it exceeds Int.MAX_VALUE, and toInt() turns it into
        // the ARGB int for opaque red.
        lineData.setColor(0xffff0000.toInt())
        lineData.setPaintWidth(UiUtils.dip2px(1F))
        lineData.setTextSize(UiUtils.dip2px(10F))
        val mChart = LineChart(this)
        mChart.setData(lineData)
        mChart.setXData(xData)
        findViewById<LinearLayout>(R.id.linearLayout).addView(mChart)
    }

    override fun onProvinceData(data: MutableList<AdminProvinceBean>) {
        mAdminProvinceSelectPopup.setData(data)
    }

    /**
     * Errors from either presenter end here, so a failed province request also hides the loading
     * indicator.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AdminActivity")
        e.msg.toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // setTag in configData and detachView here bracket each presenter's use by this screen.
        mAdminPresenter.detachView()
        mProvincePresenter.detachView()
    }
}
