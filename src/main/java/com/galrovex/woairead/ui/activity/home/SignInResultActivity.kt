/*
 * Shows a success screen whose title, message and button label depend on the TYPE extra, along
 * with the points from DATA, then counts down three seconds. When the countdown ends, type 2 moves
 * on to SignInShareActivity and other types pop the stack through ActivityManager. A click on back
 * or done pops the stack at once.
 */
package com.galrovex.woairead.ui.activity.home

import android.os.CountDownTimer
import android.view.View
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_sign_in_result.*

/**
 * 打卡成功界面
 */
class SignInResultActivity :BaseActivity(),View.OnClickListener{

    // Ticks every 80 ms and shows whole seconds left using integer division, so 2950 ms shows as
    // 2.
    private val mCountDownTimer = object : CountDownTimer(3000, 80) {
        override fun onTick(l: Long) {
            if (type == 2){
                tv_hint.text = (l/1000).toString()+"s后跳转分享页"
            }else{
                tv_hint.text = (l/1000).toString()+"s后跳转首页"
            }
        }

        override fun onFinish() {
            if (type == 2){
                // Reusing this intent passes its TYPE and DATA extras on to the share screen.
                startActivity(intent.setClass(this@SignInResultActivity, SignInShareActivity::class.java))
                finish()
            }else{
                ActivityManager.get().popAllActivityToOne()
            }
        }
    }

    override fun configView() {
    }

    override fun configData() {
        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        // A missing TYPE counts as 1.
        type = intent.getIntExtra(Constant.TYPE,1)
        tv_title.text = if (type == 3) "分享成功" else "打卡成功"
        tv_info.text = when(type){
            2 -> "恭喜你，打卡成功！"
            1 -> "恭喜你，微朗读发布成功！"
            else -> "恭喜你，分享成功"
        }

        btn_done.text = if (type == 2){
            "返 回"
        }else{
            "确 定"
        }
        tv_integral.text = "+"+intent.getIntExtra(Constant.DATA,0).toString()
    }

    override fun initData() {
        mCountDownTimer.start()
    }

    // Set in configData and read by the timer callbacks above.
    var type :Int=0

    override fun onClick(v: View?) {
        ActivityManager.get().popAllActivityToOne()
    }

    override fun getLayoutId()=R.layout.activity_sign_in_result

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onFinish from starting or popping activities after this screen is gone.
        mCountDownTimer.cancel()
    }
}
