/*
 * Shows the result of an activity payment, chosen by an integer type from the intent: types 1 and
 * 3 are successes, 2 and 4 cancellations. configData reads the extras and prepares a
 * DoingPartakePayPopup, and initData sets the icon and texts. For successes, initData also starts
 * a three-second countdown that ends in ActivityManager.popAllActivityToOne. On cancellation the
 * done button reopens the popup, and its success callback opens the detail page if none exists,
 * then finishes this screen.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.ui.popup.DoingPartakePayPopup
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_doing_pay_result.*

//活动支付结果页
class DoingPayResultActivity : BaseActivity(), View.OnClickListener, DoingPartakePayPopup.PayListener {

    override fun getLayoutId() = R.layout.activity_doing_pay_result
    // 1: 参与支付成功 2: 参与支付取消 3: 初始奖金支付成功 4: 初始奖金支付取消
    var type = 1
    var doingId = 0
    var money = ""
    lateinit var mDoingPartakePayPopup: DoingPartakePayPopup

    // The label uses integer division of the remaining milliseconds, so 1999 ms shows "1s" and
    // anything under 1000 ms shows "0s".
    private val mCountDownTimer = object : CountDownTimer(3000, 80) {
        override fun onTick(p0: Long) {
            tv_hint.text = "${p0 / 1000}s后跳转首页"
        }

        override fun onFinish() {
           ActivityManager.get().popAllActivityToOne()
        }
    }

    override fun configView() {
        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    override fun configData() {
        type = intent.getIntExtra(Constant.TYPE, 1)
        doingId = intent.getIntExtra(Constant.ID, 0)
        // A missing extra gives null here, so the amount falls back to an empty string.
        money = intent.getStringExtra(Constant.DATA) ?: ""

        // The lateinit popup must be assigned before initData or onClick use it, or Kotlin throws
        // UninitializedPropertyAccessException.
        mDoingPartakePayPopup = DoingPartakePayPopup(this)
        mDoingPartakePayPopup.mPayListener = this
        mDoingPartakePayPopup.doingId = doingId
        mDoingPartakePayPopup.setMoney(money)
    }

    override fun initData() {

        // 成功与取消显示不同的图标
        iv.setImageResource(
            if (type == 1 || type == 3) R.mipmap.ic_doing_pay_success
            else R.mipmap.ic_doing_pay_cancel)


        // Only the success types run the countdown, so cancel pages stay until the user acts.
        if (type == 1 || type == 3) {
            tv_hint.visible()
            mCountDownTimer.start() // 计时器开始跳转
        }

        when (type) {

            // 参与支付成功
            1 -> {
                tv_title.text = "付款成功"
                tv_status.text = "恭喜你，参与活动付款成功！"
                btn_done.text = "确 定"
            }

            // 参与支付取消
            2 -> {
                tv_title.text = "取消支付"
                tv_status.text = "你已取消支付！"
                btn_done.text = "重新付款"
            }

            // 初始奖金支付成功
            3 -> {
                tv_title.text = "付款成功"
                tv_status.text = "恭喜你，初始奖金付款成功！"
                btn_done.text = "确 定"

            }

            // 初始奖金支付取消
            4 -> {
                tv_title.text = "取消支付"
                tv_status.text = "你已取消支付！"
                btn_done.text = "重新付款"
                // Only type 4 changes the popup's type, and type 2 keeps the popup's default.
                mDoingPartakePayPopup.setType("初始奖金")
            }
        }
    }

    override fun onClick(p0: View) {
        // On cancel pages the done button retries payment instead of leaving.
        if (p0.id == R.id.btn_done && (type == 2 || type == 4)) {
            mDoingPartakePayPopup.showPopupWindow() // 重新支付
            return
        }

        // Type 3 cancels the countdown and opens the detail page without finishing this one, so
        // the stack is not popped later.
        if (p0.id == R.id.btn_done && type == 3) {
            mCountDownTimer.cancel()
            // 初始奖金支付之后，进入活动详情
            startActivity(Intent(this, DoingDetailActivity::class.java).putExtra(Constant.DATA, doingId))
            return
        }

        // The back arrow for every type, and done for type 1, end the same way as the countdown.
        ActivityManager.get().popAllActivityToOne()
    }

    override fun onPaySuccess(type: Int, money: String) {
        // The check avoids stacking a second detail page when one is already open.
        if (!ActivityManager.get().isExistActivity(DoingDetailActivity::class.java)) {
            startActivity(Intent(this, DoingDetailActivity::class.java).putExtra(Constant.DATA, doingId))
        }
        finish()
    }

    // A cancelled retry does nothing, so this result page stays as it is.
    override fun onPayCancel(type: Int, doingMoney: String) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending onFinish from popping activities after this screen is gone.
        mCountDownTimer.cancel()
        mDoingPartakePayPopup.detachView()
    }
}
