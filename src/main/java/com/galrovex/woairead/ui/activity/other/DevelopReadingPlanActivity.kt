/*
 * Shows a static intro screen whose start button opens DevelopReadingAnswerActivity and whose back
 * button closes it. Only configView does work; configData and initData are empty.
 */
package com.galrovex.woairead.ui.activity.other

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.extension.push
import com.galrovex.woairead.utils.UiUtils
import kotlinx.android.synthetic.main.activity_develop_reading_plan.*

class DevelopReadingPlanActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_develop_reading_plan

    override fun configView() {
        // On KitKat and later the status bar is made translucent, so the layout can be drawn under
        // it. view_status_bar is sized to the status bar height to keep the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, Color.BLACK)
            //设置透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.getStatusHeight(this)
            )
        }

        iv_back.setOnClickListener(this)
        btn_start.setOnClickListener(this)
    }

    override fun configData() {

    }

    override fun initData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.btn_start -> push(DevelopReadingAnswerActivity::class.java)

        }
    }

}
