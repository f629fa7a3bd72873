/*
 * Shows a centered popup that asks the user to confirm unfollowing a name and reports the chosen
 * list position back. The caller fills the message and stores the position with setContent, then
 * assigns listener. Either button closes the popup, but only tv_done calls listener. Showing the
 * popup cancels AutoSize adaptation for the host Activity, and dismissing it switches width-based
 * density back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.galrovex.woairead.R

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class UnFollowHintPopup(context: Context): BasePopupWindow(context), View.OnClickListener {
    private lateinit var mTvContent: TextView
    /**
     * Holds the index passed to listener on confirm. It is 0 until setContent sets it.
     */
    var position=0
    var listener:(Int)->Unit={}
    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }
    private fun initEvent(){
        mTvContent=findViewById(R.id.tv_content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_done).setOnClickListener(this)
    }
    override fun onCreateContentView(): View = createPopupById(R.layout.popup_un_follow_hint)
    fun setContent(name :String,position:Int){
        this.position=position
        // The message is parsed as HTML, so the name is shown inside a colored font span, padded
        // with spaces.
        mTvContent.text=Html.fromHtml("确定要取消关注 <font color='#1D81F6'> $name </font> 吗？")
    }
    override fun onClick(v: View) {
        // The popup is dismissed first on both buttons. After that, only the done button passes
        // the stored position to listener.
        dismiss()
        if(v.id==R.id.tv_done){
            listener(position)
        }
    }
    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }
    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity,375f)
        super.onDismiss()
    }
}
