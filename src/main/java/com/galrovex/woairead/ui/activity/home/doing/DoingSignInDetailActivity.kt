/*
 * Shows one user's sign-in record for an activity, with a calendar that marks the days they signed
 * in. configData copies the ids and date from the passed log bean and scrolls the calendar to that
 * date. The only data request here is in onCalendarSelect, which asks the presenter for the picked
 * day. Its answer arrives in onDoingSignInDetail, which fills the page and stores the bean in
 * mData. onLikeSuccess then flips the like state on that bean locally, with no refetch, and may
 * post an EventBus event.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.support.v4.content.ContextCompat
import android.view.View
import com.haibin.calendarview.CalendarView
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.DoingSignInDetailContract
import com.galrovex.woairead.entity.DoingDetailSignInLogBean
import com.galrovex.woairead.entity.DoingSignInChangeEntity
import com.galrovex.woairead.entity.DoingSignInDetailBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DoingSignInDetailPresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.TimeUtils
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_doing_sign_in_detail.*
import org.greenrobot.eventbus.EventBus

class DoingSignInDetailActivity : BaseActivity(), DoingSignInDetailContract.View, View.OnClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {
    private lateinit var mDoingSignInDetailPresenter: DoingSignInDetailPresenter
    /**
     * These four hold 0 or empty until configData finds a DATA extra; with no extra, later
     * requests go out with these defaults.
     */
    var doingId = 0
    var logId = 0
    var uId = 0
    var date = ""
    /**
     * Set only by onDoingSignInDetail, so a like answered before any detail arrives must check
     * isInitialized first.
     */
    private lateinit var mData: DoingSignInDetailBean
    override fun configView() {
        iv_back.setOnClickListener(this)//返回
        ll_like.setOnClickListener(this)//点赞
        iv_calendar_left.setOnClickListener(this)//往左
        iv_calendar_right.setOnClickListener(this)//往右
        // The rich text view is used only to display the record's HTML, so typing into it is
        // blocked.
        re_content.setInputEnabled(false)
        // Starts the header from the calendar's current month; onMonthChange keeps it in step as
        // the user pages through months.
        tv_year_month.text = "${calendarView.curYear}年${calendarView.curMonth}月"
        calendarView.setOnMonthChangeListener(this)
        calendarView.setOnCalendarSelectListener(this)
    }

    override fun initData() {
    }

    override fun configData() {
        mDoingSignInDetailPresenter = DoingSignInDetailPresenter(this)
        mDoingSignInDetailPresenter.setTag(this)
        if (intent.getSerializableExtra(Constant.DATA) != null) {
            val bean = intent.getSerializableExtra(Constant.DATA) as DoingDetailSignInLogBean
            doingId = bean.activity_id
            logId = bean.record_id
            uId = bean.uid
            date = bean.time
            tv_title.text = bean.nickname
            tv_content_title.text = bean.nickname
            val curDate = Calendar.getInstance()
            // The extra's time must be in yyyy-MM-dd form for this parse to land on the right day.
            curDate.timeInMillis = TimeUtils.string2Milliseconds(date, "yyyy-MM-dd")
            // Calendar.MONTH counts from zero, so March reads as 2 and is passed as 3, the 1 to 12
            // month the calendar view takes.
            calendarView.scrollToCalendar(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH) + 1, curDate.get(Calendar.DAY_OF_MONTH), true)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.ll_like -> {
                // The loading view is hidden again in onLikeSuccess or showApiError.
                loading()
                mDoingSignInDetailPresenter.likeSignInLog(logId)
            }
            R.id.iv_calendar_left -> {
                calendarView.scrollToPre(true)
            }
            R.id.iv_calendar_right -> {
                calendarView.scrollToNext(true)
            }
        }
    }

    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        tv_year_month.text = "${year}年${month}月"
    }

    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
        loading()
        // Parts are not zero-padded, so month 3 day 5 gives "-3-5" rather than "-03-05".
        date = "${calendar.year}-${calendar.month}-${calendar.day}"
        // The second argument is always 0 here; the day's record is found by user and date.
        mDoingSignInDetailPresenter.getData(doingId, 0, uId, date)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_doing_sign_in_detail
    }

    override fun onDestroy() {
        super.onDestroy()
        mDoingSignInDetailPresenter.detachView()
    }

    override fun onDoingSignInDetail(data: DoingSignInDetailBean) {
        hideLoading()
        // Old marks are dropped first, so only the days in this answer stay highlighted.
        calendarView.clearSchemeDate()
        mData = data
        // Liking goes to the record shown, which changes with the day picked.
        logId = data.record_id
        re_content.html = data.content
        tv_date.text = data.time_
        tv_like.text = data.liked.toString()
        // An is_liked value of 2 shows the filled icon; any other value shows the gray one.
        iv_like.setImageResource(if (data.is_liked == 2) R.mipmap.ic_issue_reply_like else R.mipmap.ic_issue_reply_like_gray)
        // Each sign-in day in days is parsed as yyyy-MM-dd and keyed by the calendar's toString,
        // the key setSchemeDate looks up.
        val map = mutableMapOf<String, com.haibin.calendarview.Calendar>()
        for (day in data.days) {
            val curDate = Calendar.getInstance()
            curDate.timeInMillis = TimeUtils.string2Milliseconds(day, "yyyy-MM-dd")
            val calendar = com.haibin.calendarview.Calendar()
            calendar.year = curDate.get(Calendar.YEAR)
            calendar.month = curDate.get(Calendar.MONTH) + 1
            calendar.day = curDate.get(Calendar.DAY_OF_MONTH)
            calendar.schemeColor = ContextCompat.getColor(this, R.color.app_color)//如果单独标记颜色、则会使用这个颜色
            map[calendar.toString()] = calendar
        }
        calendarView.setSchemeDate(map)
    }

    override fun onLikeSuccess(data: String) {
        hideLoading()
        if (::mData.isInitialized) {
            // A value of 1 flips to 2 and adds one, so 4 likes become 5; any other value flips to
            // 1 and subtracts one.
            if (mData.is_liked == 1) {
                mData.is_liked = 2
                mData.liked = mData.liked + 1
            } else {
                mData.is_liked = 1
                mData.liked = mData.liked - 1
            }
            tv_like.text = mData.liked.toString()
            iv_like.setImageResource(if (mData.is_liked == 2) R.mipmap.ic_issue_reply_like else R.mipmap.ic_issue_reply_like_gray)
            // The INDEX extra goes out with the event so the sender can update its own row (it
            // defaults to 0 when absent), but only while that row's record is the one shown.
            if (mData.record_id == (intent.getSerializableExtra(Constant.DATA) as? DoingDetailSignInLogBean)?.record_id) {
                EventBus.getDefault().post(DoingSignInChangeEntity(mData.is_liked, mData.liked, intent.getIntExtra(Constant.INDEX, 0)))
            }
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // The full exception goes to the log, and only its msg is shown to the user.
        e.toString().logE("DoingSignInDetailActivity")
        e.msg.toast()
    }
}
