/*
 * Runs the sign-in share screen. Startup shows a loading indicator and asks the presenter for
 * share data keyed by the intent's Constant.ID extra. The presenter answers through onShareData,
 * which stores mData and shows add_up. The two share buttons build a web-page share from mData
 * through SocialApi, with this activity as the ShareListener. Only a completed WEIXIN_CIRCLE share
 * calls presenter.share(id), whose reply onShareSuccess forwards to SignInResultActivity.
 */
package com.galrovex.woairead.ui.activity.home

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.githang.statusbar.StatusBarCompat
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.SignInShareContract
import com.galrovex.woairead.entity.SignInShareBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.SignInSharePresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.UiUtils
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.listener.ShareListener
import com.zh.sdk.login.share_media.ShareWebMedia

/**
 * 签到分享页
 */
class SignInShareActivity : BaseActivity(), SignInShareContract.View,View.OnClickListener, ShareListener {

    /**
     * Created in configData, which must run before initData, the share callbacks and onDestroy use
     * it.
     */
    private lateinit var mSignInSharePresenter:SignInSharePresenter
    /**
     * Stays uninitialized until onShareData runs, so each share handler checks isInitialized and
     * ignores taps made before the data arrives.
     */
    lateinit var mData:SignInShareBean
    /**
     * Remains empty when the intent has no Constant.ID extra, and the empty string is still passed
     * to getData and share.
     */
    var id:String = ""

    override fun configView() {
        // On API 19 and above the status bar is translucent, so the content draws beneath it; the
        // placeholder view is resized to the status bar height to push the content below.
        if(Build.VERSION.SDK_INT>=19) {
            StatusBarCompat.setStatusBarColor(this, Color.BLACK)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            var statusView = findViewById<View>(R.id.view_status_bar)
            statusView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this))
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wechat_circle).setOnClickListener(this)
    }

    override fun configData() {
        mSignInSharePresenter = SignInSharePresenter(this)
        mSignInSharePresenter.setTag(this)
    }

    override fun initData() {
        loading()
        intent.getStringExtra(Constant.ID)?.let {
            id = it
        }
        mSignInSharePresenter.getData(id)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in_share
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_back->{
                finish()
            }
            R.id.iv_wechat->{
                // If mData is not yet loaded the tap does nothing, with no message.
                if(this@SignInShareActivity::mData.isInitialized){
                    val shareMedia = ShareWebMedia()
                    shareMedia.webPageUrl = mData.shareurl
                    shareMedia.title = mData.title
                    shareMedia.image = mData.shareimg
                    shareMedia.description = mData.description
                    SocialApi.get(this).doShare(this, PlatformType.WEIXIN, shareMedia, this)
                }
            }
            R.id.iv_wechat_circle ->{
                if(this@SignInShareActivity::mData.isInitialized){
                    val shareMedia = ShareWebMedia()
                    shareMedia.webPageUrl = mData.shareurl
                    shareMedia.title = mData.title
                    shareMedia.image = mData.shareimg
                    shareMedia.description = mData.description
                    SocialApi.get(this).doShare(this, PlatformType.WEIXIN_CIRCLE, shareMedia, this)
                }
            }
        }
    }

    override fun onComplete(p0: PlatformType?) {
        "分享成功".toast()
        //朋友圈分享成功才记录分享成功
        if(PlatformType.WEIXIN_CIRCLE==p0){
            // A second loading indicator appears here, hidden again by onShareSuccess or
            // showApiError.
            loading()
            mSignInSharePresenter.share(id)
        }
    }

    override fun onError(p0: PlatformType?, p1: String?) {
        "分享失败".toast()
    }

    override fun onCancel(p0: PlatformType?) {
        "分享取消".toast()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSignInSharePresenter.detachView()
    }

    override fun onShareData(data: SignInShareBean) {

        mData = data

        // Hides the indicator shown in initData.
        hideLoading()

        findViewById<TextView>(R.id.tv_day).text = data.add_up.toString()
    }

    override fun onShareSuccess(data: String) {
        hideLoading()
        // The reply must be a decimal integer string, because toInt throws otherwise. It is sent
        // as Constant.DATA with Constant.TYPE set to 3.
        startActivity(Intent(this,SignInResultActivity::class.java).putExtra(Constant.DATA, data.toInt()).putExtra(Constant.TYPE, 3))
    }

    /**
     * Handles failures of both getData and share by hiding the indicator and logging, without
     * showing the user a message.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("SignInShareActivity")
    }
}
