/*
 * Shows a centered agreement dialog that can't be closed by touching outside or pressing back, so
 * the user has to tap agree or disagree. Both choices dismiss the popup and then pass the tapped
 * view to listener, and the caller tells the two apart by its id. The two underlined links instead
 * open TextActivity with an Api constant and a title, and the popup stays open. While the popup is
 * visible, AutoSize adaptation is cancelled on the host, and onDismiss turns width-based
 * adaptation back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.utils.Constant
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

class PrivacyAgreementPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private lateinit var mTvUserAgreement: TextView
    private lateinit var mTvPrivacyAgreement: TextView
    private lateinit var mBtnAgree: Button
    private lateinit var mTvDisagree: TextView

    init {
        popupGravity = Gravity.CENTER
        initEvent()
        isAllowDismissWhenTouchOutside = false
        isBackPressEnable = false
    }

    /**
     * This is declared after the init block, so its null initializer runs after init and any value
     * set there would be lost. Assign it after construction.
     */
    var listener: ((View) -> Unit)? = null

    private fun initEvent() {
        mTvUserAgreement = findViewById(R.id.tv_user_agreement)
        mTvPrivacyAgreement = findViewById(R.id.tv_privacy_agreement)
        mBtnAgree = findViewById(R.id.btn_agree)
        mTvDisagree = findViewById(R.id.tv_disagree)
        mBtnAgree.setOnClickListener(this)
        mTvDisagree.setOnClickListener(this)
        mTvUserAgreement.setOnClickListener(this)
        mTvPrivacyAgreement.setOnClickListener(this)
        // Assigning flags replaces every existing paint flag, so anti-aliasing has to be switched
        // back on in the next line.
        mTvUserAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mTvUserAgreement.paint.isAntiAlias = true
        mTvPrivacyAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mTvPrivacyAgreement.paint.isAntiAlias = true

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_privacy_agreement)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultAlphaAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultAlphaAnimation(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_agree -> {
                dismiss()
                listener?.invoke(v)
            }
            // Disagree takes the same path as agree, dismissing and then calling listener, so only
            // the view's id tells them apart.
            R.id.tv_disagree -> {
                dismiss()
                listener?.invoke(v)
            }
            R.id.tv_user_agreement ->{
                context.startActivity(
                    Intent(
                    context,
                    TextActivity::class.java
                ).putExtra(Constant.DATA, Api.USER_PROTOCOL)
                    .putExtra(Constant.TITLE, ("用户协议")))
            }
            R.id.tv_privacy_agreement ->{
                context.startActivity(
                    Intent(
                    context,
                    TextActivity::class.java
                ).putExtra(Constant.DATA, Api.LAW_CLAUSE)
                    .putExtra(Constant.TITLE, ("隐私协议")))
            }
        }
    }

    override fun showPopupWindow(parentView: View?) {
        // The cast needs the popup to be built with an Activity context, or showing it throws
        // ClassCastException.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(parentView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Turns width-based density adaptation back on with 375 as the base width, undoing the
        // cancelAdapt call made by either show overload.
        AutoSize.autoConvertDensityBaseOnWidth(
            context as Activity,
            375.0f
        )
        super.onDismiss()
    }
}
