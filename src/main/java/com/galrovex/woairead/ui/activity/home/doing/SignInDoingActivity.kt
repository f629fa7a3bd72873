/*
 * Lets the user write a check-in entry in a rich-text editor, insert pictures, and submit it.
 * Choosing pictures opens a gallery picker whose result arrives in onActivityResult, where the
 * first picked image's compressed file goes to the upload presenter. On success, onUploadSuccess
 * inserts the returned path, prefixed with Api.BASE_URL, into the editor as an image. Tapping done
 * sends the two intent ids and the editor's HTML through the common presenter, and success opens a
 * popup whose listener closes the activity.
 */
package com.galrovex.woairead.ui.activity.home.doing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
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
import com.galrovex.woairead.ui.popup.SingInSuccessPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_sign_in_doing.*

class SignInDoingActivity : BaseActivity(), View.OnClickListener, CommonUploadImageContract.View, CommonContract.View {

    // Sent as activity_id; read from the Constant.DATA extra, 0 when the extra is absent.
    private var id = 0
    // Sent as ua_id; read from the Constant.ID extra, 0 when absent.
    private var uaId = 0
    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mSingInSuccessPopup: SingInSuccessPopup
    override fun getLayoutId(): Int = R.layout.activity_sign_in_doing

    override fun configView() {
        tv_title.text = "打卡"
        iv_back.setOnClickListener(this)
        rl_add.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        // re_content exposes WebView settings; JavaScript is switched on before the placeholder,
        // font, height and CSS calls that follow.
        re_content.settings.javaScriptEnabled = true
        re_content.setPlaceholder("请添加问题描述")
        re_content.setEditorFontSize(15)
        re_content.setEditorFontColor(ContextCompat.getColor(this, R.color.font_color))
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setEditorHeight(170)
        re_content.setPadding(16, 15, 16, 15)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.focusEditor()
    }

    override fun configData() {
        id = intent.getIntExtra(Constant.DATA, 0)
        uaId = intent.getIntExtra(Constant.ID, 0)
        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mSingInSuccessPopup = SingInSuccessPopup(this)
        // Uses the same result code as the back button, so the caller receives 200 whether or not
        // a check-in was submitted.
        mSingInSuccessPopup.listener = {
            setResult(200)
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // 200 is not Activity.RESULT_OK (-1), so a caller must compare against 200 itself.
                setResult(200)
                finish()
            }
            R.id.rl_add -> {
                // Allows up to 9 images, with camera capture and GIFs. The picked list returns to
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)// 最大图片选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                        .compress(true)// 是否压缩 true or false
                        .isGif(true)// 是否显示gif图片 true or false
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                        .minimumCompressSize(800)// 小于800kb的图片不压缩
                        .synOrAsy(false)//同步true或异步false 压缩 默认同步
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
            R.id.btn_done -> {
                // The loading indicator shown here is hidden in onOptionSuccess or showApiError.
                loading()
                val httpParams = HttpParams()
                httpParams.put("activity_id", id)
                httpParams.put("ua_id", uaId)
                // The editor's current HTML is sent, including any img tags inserted after
                // uploads, each pointing at BASE_URL plus the server path.
                httpParams.put("content", re_content.html)
                mCommonPresenter.option(Api.DOING_DETAIL_SIGN, httpParams)
            }
        }
    }

    override fun initData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the request code passed to forResult in the rl_add branch, or picked
        // images are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            loading()
            val localMedia = PictureSelector.obtainMultipleResult(data)
            // 只上传第一张图片的压缩文件
            val compressPath = localMedia[0].compressPath
            // Passes "clock" along with the file. The result comes back through onUploadSuccess or
            // showApiError.
            mCommonUploadImagePresenter.upload(compressPath, "clock")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonUploadImagePresenter.detachView()
    }

    override fun onUploadSuccess(data: String, selectType: Int) {
        // The server returns a relative path. For example, data "x/y.jpg" becomes Api.BASE_URL +
        // "x/y.jpg" before insertion.
        re_content.insertImage(Api.BASE_URL + data, "")
        hideLoading()
    }

    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        // Submission is complete here; closing the popup triggers the listener set in configData.
        mSingInSuccessPopup.showPopupWindow()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        // Logs the full exception under this tag, then shows only e.msg to the user.
        e.toString().logE("SignInDoingActivity")
        e.msg.toast()
    }
}
