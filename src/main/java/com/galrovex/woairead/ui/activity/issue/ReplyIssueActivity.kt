/*
 * Lets the user write a rich-text answer to a question and post it. configData reads the question
 * id and title from the intent and creates two presenters. Images picked from the gallery are
 * uploaded one by one, and each returned path is inserted into the editor as an image. Submitting
 * runs a JavaScript snippet in the editor that reads the first img src and calls back into
 * JsInterfaces.imageUrl, which posts the id, the editor HTML and that image to
 * Api.ADD_ISSUE_REPLY. On success the activity returns result code 200 and closes; on errors it
 * clears loading and shows the message.
 */
package com.galrovex.woairead.ui.activity.issue

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.JavascriptInterface
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.presenter.CommonUploadImagePresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_reply_issue.*

/**
 * 回复问题
 */
class ReplyIssueActivity : BaseActivity(), View.OnClickListener, CommonContract.View, CommonUploadImageContract.View {

    override fun getLayoutId() = R.layout.activity_reply_issue

    override fun configView() {
        tv_more.setOnClickListener(this)

        iv_back.setOnClickListener(this)

        rl_add.setOnClickListener(this)

        // JavaScript must be on for the submit snippet in onClick, which calls window.android, the
        // name that the interface below is registered under.
        re_content.settings.javaScriptEnabled = true
        //js交互接口
        re_content.addJavascriptInterface(JsInterfaces(), "android")

        re_content.setPlaceholder("写回答…")
        re_content.setEditorFontSize(15)
        re_content.setEditorFontColor(ContextCompat.getColor(this, R.color.font_color))
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setEditorHeight(320)
        re_content.setPadding(16, 16, 16, 16)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.focusEditor()
    }

    override fun configData() {
        tv_title.text = intent.getStringExtra(Constant.TITLE)
        // Falls back to 0 when the extra is missing, and the reply is then posted with question_id
        // 0.
        questionId = intent.getIntExtra(Constant.ID, 0)

        // onClick, onActivityResult and the JS callback all use these lateinit presenters, so they
        // must not run before configData.
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)

        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)
    }

    //问题id
    var questionId = 0

    //通用唯一网络请求p
    private lateinit var mCommonPresenter: CommonPresenter

    //上传图片
    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_more -> {
                // Only a null or empty HTML string is rejected; any non-empty markup goes on to
                // submission.
                if (re_content.html.isNullOrEmpty()) {
                    "请输入内容".toast()
                } else {
                    //取出第一张图片地址，通过js接口回调提交
                    re_content.loadUrl("javascript:(function(){var imgs = document.getElementsByTagName('img');if(imgs.length>0){window.android.imageUrl(imgs[0].src)}else{window.android.imageUrl('')}})()")
                }
            }
            // Up to 9 images, compressed when 800 KB or larger; the result comes back in
            // onActivityResult under CHOOSE_REQUEST.
            R.id.rl_add -> {
                //图片选择
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                        .compress(true)// 是否压缩
                        .isGif(true)// 是否显示gif图片
                        .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .minimumCompressSize(800)// 小于800kb的图片不压缩
                        .synOrAsy(false)//同步true或异步false 压缩 默认同步
                        .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
            }
        }
    }

    // An inner class, so the callback can read questionId, re_content and mCommonPresenter of the
    // enclosing activity.
    inner class JsInterfaces {
        /**
         * WebView exposes only methods with this annotation to page JavaScript on API 17 and
         * above.
         */
        @JavascriptInterface
        fun imageUrl(image: String) {
            // WebView runs JavaScript interface calls on a background thread, so reading the
            // editor and showing loading are posted to the UI thread.
            runOnUiThread {
                loading()
                val params = HttpParams()
                params.put("question_id", questionId)
                params.put("description", re_content.html)
                // The snippet passes an empty string when the answer has no img elements.
                params.put("img", image)
                mCommonPresenter.option(Api.ADD_ISSUE_REPLY, params)
            }
        }
    }

    /**
     * 返回圖片地址
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the forResult code passed to the picture selector.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Loading is shown once for the whole batch, and each onUploadSuccess calls
            // hideLoading.
            loading()
            // compressPath is read because the selector was opened with compress(true).
            val list = PictureSelector.obtainMultipleResult(data)
            //上传图片
            list.forEach { mCommonUploadImagePresenter.upload(it.compressPath, "answer") }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonPresenter.detachView()
        mCommonUploadImagePresenter.detachView()
    }

    override fun initData() = Unit

    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        data.toast()
        // The launching activity receives result code 200 before this one closes.
        setResult(200)
        finish()
    }

    override fun onUploadSuccess(data: String, selectType: Int) {
        // The returned path is prefixed with Api.BASE_URL to form the image src, with empty alt
        // text.
        re_content.insertImage(Api.BASE_URL + data, "")
        hideLoading()
    }

    // Both presenters report failures here, so a failed upload and a failed submission both clear
    // loading and show e.msg.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("ReplyIssueActivity")
        e.msg.toast()
    }
}
