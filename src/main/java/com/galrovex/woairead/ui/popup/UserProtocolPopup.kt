/*
 * Shows a centred consent popup whose text holds two tappable titles, each opening TextActivity
 * with its own Api address and title. Either button closes the popup and then hands the tapped
 * view to listener. While the popup shows, AutoSize adaptation is off for the host Activity, and
 * dismissal turns it back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.galrovex.woairead.R
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.ui.activity.other.TextActivity
import com.galrovex.woairead.utils.Constant
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

class UserProtocolPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    private lateinit var mTvContent: TextView
    var position: Int = 0
    /**
     * Runs after the popup is dismissed and receives the cancel or done view, so callers tell the
     * two apart by view id; the default does nothing.
     */
    var listener: (View) -> Unit = {}

    init {
        popupGravity = Gravity.CENTER
        initEvent()
    }

    private fun initEvent() {
        mTvContent = findViewById<View>(R.id.tv_content) as TextView

        mTvContent.text = "请务必认真阅读和理解本"

        mTvContent.append(setTextClick("《法律条款及隐私政策》", 0))
        mTvContent.append("和")
        mTvContent.append(setTextClick("《用户协议》", 1))
        mTvContent.append(
            "（以下简称《协议》）中规定的所有权利和限制。除非您接受本《协议》条款，否则您无权" +
                    "注册、登录或使用本协议所涉及的相关服务。您一旦注册、登录、使用或以任何方式使用本《协议》" +
                    "所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。" +
                    "如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。"
        )


        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        mTvContent.movementMethod = LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)
    }

    /**
     * One span covers all of str. Type 0 opens the law-clause page and any other value opens the
     * user-protocol page, passing the address under Constant.DATA and a title under
     * Constant.TITLE.
     */
    private fun setTextClick(str: String, type: Int): SpannableString {
        val spanHint = SpannableString(str)
        spanHint.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (type == 0) {
                    context.startActivity(
                        Intent(context, TextActivity::class.java)
                            .putExtra(Constant.DATA, Api.LAW_CLAUSE)
                            .putExtra(Constant.TITLE, "法律条款及隐私政策")
                    )
                } else {
                    context.startActivity(
                        Intent(context, TextActivity::class.java)
                            .putExtra(Constant.DATA, Api.USER_PROTOCOL)
                            .putExtra(Constant.TITLE, "用户协议")
                    )
                }
            }

            // Keeps the default link paint but forces the blue colour resource and drops the
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.blue)
                ds.isUnderlineText = false
            }
        }, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanHint
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_hint)
    }

    /**
     * Assigning plain str replaces the whole text, so the two clickable spans built in initEvent
     * are lost.
     */
    fun setContent(str: String, position: Int = 0) {
        this.position = position
        mTvContent.text = str
    }


    override fun onClick(v: View) {
        dismiss()
        listener(v)
    }

    override fun showPopupWindow(anchorView: View?) {
        // The context must be an Activity or this cast throws.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Turns adaptation back on with a 375 design width, reversing the cancelAdapt done on
        // show.
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity, 375f)
        super.onDismiss()
    }
}
