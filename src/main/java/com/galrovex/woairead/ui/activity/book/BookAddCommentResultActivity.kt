/*
 * Confirmation screen shown after a comment is published. It shows the comment kind and the points
 * passed in DATA. A three-second CountDownTimer started in initData updates the hint and then
 * calls popAllActivityToOne. onDestroy cancels the timer if the user leaves first.
 */
package com.galrovex.woairead.ui.activity.book

import android.os.CountDownTimer
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_book_add_comment_result.*

class BookAddCommentResultActivity : BaseActivity(), View.OnClickListener {

    //  type 1.长评  其他.短评
    var type = 0

    // Both the back icon and the done button end up here.
    override fun onClick(v: View?) {
        ActivityManager.get().popActivityToThis(BookDetailActivity::class.java)
    }

    // The timer ticks every 80 ms. Remaining milliseconds are divided by 1000 with integer
    // division, so 2500 ms left shows "2s".
    private val mCountDownTimer = object : CountDownTimer(3000, 80) {
        override fun onTick(millisUntilFinished: Long) {
            if (type == 2) {
                tv_hint.text = "${millisUntilFinished / 1000}s后跳转分享页"
            } else {
                tv_hint.text = "${millisUntilFinished / 1000}s后跳转首页"
            }
        }

        override fun onFinish() {
            ActivityManager.get().popAllActivityToOne()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_add_comment_result
    }

    override fun configView() {
        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        // A missing extra defaults to 1, which shows the long-comment texts.
        type = intent.getIntExtra(Constant.TYPE, 1)
        tv_title.text = if (type == 1) "书评发布成功" else "短评发布成功"
        tv_info.text = if (type == 1) "恭喜你，书评发布成功！" else "恭喜你，短评发布成功！"
        btn_done.text = "确 定"
        // The points string gets a plus sign in front, so "5" shows as "+5".
        tv_integral.text = "+${intent.getStringExtra(Constant.DATA) ?: ""}"
    }

    override fun initData() {
        mCountDownTimer.start()
    }

    override fun configData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer.cancel()
    }
}
