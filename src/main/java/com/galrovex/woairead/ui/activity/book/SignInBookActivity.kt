/*
 * Lets the user submit a reading check-in for one book chapter. The book, chapter id and page
 * arrive as intent extras and are shown on screen, and the done button sends them with the typed
 * text through CommonPresenter as an Api.BOOK_SIGN_IN request. Blank text is rejected with a toast
 * before any request is made. A loading indicator covers the request: success shows
 * SingInSuccessPopup, whose listener closes the screen, and an error hides the loading and toasts
 * the message.
 */
package com.galrovex.woairead.ui.activity.book

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.ui.popup.SingInSuccessPopup
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import kotlinx.android.synthetic.main.activity_sign_in_book.*

class SignInBookActivity :BaseActivity(),View.OnClickListener,CommonContract.View {

    private lateinit var mSingInSuccessPopup:SingInSuccessPopup
    private lateinit var mCommonPresenter:CommonPresenter
    var page :Int=0
    var bookData:CollBookBean?=null
    var directoryId :Int =0

    override fun configView() {
        // With a translucent status bar the content draws underneath it, so the placeholder view
        // is given the status bar height to push the layout down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            view_status_bar.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this))
        }

        iv_back.setOnClickListener(this)
        btn_done.setOnClickListener(this)
    }

    override fun configData() {
        // Missing extras fall back to null and 0. With no book, the name and cover path are empty
        // and goods_id is sent as 0.
        bookData = intent.getParcelableExtra<CollBookBean>(Constant.DATA)
        directoryId = intent.getIntExtra(Constant.ID,0)
        page = intent.getIntExtra(Constant.INDEX,0)
        tv_page.text = page.toString()
        tv_book_name.text = bookData?.goods_name ?:""
        iv_book_img.loadCenter(this, bookData?.cover_img ?:"")
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mSingInSuccessPopup = SingInSuccessPopup(this)
        // Closing the success popup finishes this screen.
        mSingInSuccessPopup.listener = {
            finish()
        }
    }

    override fun initData() {}

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_done->{
                // isInputEmpty returns true when the text is not blank, so the request is sent
                // only then.
                if (isInputEmpty()){
                    loading()
                    val params = HttpParams()
                    // For page 12 of chapter 5, the request carries chapter_id=5 and read=12.
                    params.put("goods_id",bookData?.goods_id ?:0)
                    params.put("chapter_id",directoryId)
                    params.put("read",page)
                    params.put("content",et_content.text.toString())
                    mCommonPresenter.option(Api.BOOK_SIGN_IN,params)
                }
            }
            R.id.iv_back->{
                finish()
            }
        }
    }

    override fun getLayoutId(): Int=R.layout.activity_sign_in_book

    //检查输入是否为空
    private fun isInputEmpty():Boolean{
        val name = et_content.text.toString()
        // Whitespace-only input counts as blank: a prompt is toasted and false is returned.
        if (name.isBlank()){
            "请输入打卡内容".toast()
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // mCommonPresenter is lateinit, so this relies on configData having run. Otherwise Kotlin
        // throws UninitializedPropertyAccessException.
        mCommonPresenter.detachView()
    }

    // The response data and type are ignored, and every success shows the same popup.
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        mSingInSuccessPopup.setContent("该书籍已打卡成功！")
        mSingInSuccessPopup.showPopupWindow()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.msg.toast()
        e.toString().logE("SignInBookActivity")
    }

}
