/*
 * Collects the fields for a new activity, publishes it, and then sends the user to payment or to
 * the activity's detail screen. The date fields are filled by a date popup, and pictures chosen in
 * a gallery picker are uploaded and inserted into the rules editor. Pressing done checks the
 * required fields and shows a hint popup; confirming that popup builds the request and starts the
 * publish call. The publish result opens either the pay popup, when the reward option is checked,
 * or the success popup; both paths finish this screen.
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
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.contract.PublishDoingContract
import com.galrovex.woairead.extension.hideSoftKeyboard
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonUploadImagePresenter
import com.galrovex.woairead.presenter.PublishDoingPresenter
import com.galrovex.woairead.ui.popup.DoingPartakePayPopup
import com.galrovex.woairead.ui.popup.PublishDoingDateSelectPopup
import com.galrovex.woairead.ui.popup.PublishDoingHintPopup
import com.galrovex.woairead.ui.popup.PublishDoingSuccessPopup
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_publish_doing.*

class PublishDoingActivity : BaseActivity(), View.OnClickListener, PublishDoingDateSelectPopup.SelectListener,
        CommonUploadImageContract.View, DoingPartakePayPopup.PayListener, PublishDoingContract.View {

    // One popup serves both date fields; selectType records which field the next selection goes
    // to.
    private lateinit var mDateSelectPopup: PublishDoingDateSelectPopup
    // 0 sends the selected date to the start field and any other value sends it to the end field;
    // it is set just before the date popup is shown.
    var selectType = 0
    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter
    private lateinit var mDoingPartakePayPopup: DoingPartakePayPopup
    private lateinit var mPublishDoingPresenter: PublishDoingPresenter
    private lateinit var mPublishDoingHintPopup: PublishDoingHintPopup
    private lateinit var mPublishDoingSuccessPopup: PublishDoingSuccessPopup

    override fun getLayoutId() = R.layout.activity_publish_doing

    override fun initData() {

    }

    // Sets up the title bar and the rules editor, and registers this screen as the click listener
    // for every button.
    override fun configView() {

        tv_title.text = "发布活动"

        iv_back.setOnClickListener(this)

        // The editor needs JavaScript enabled, and the stylesheet is loaded from the app's assets
        // so that inserted images follow it.
        re_content.settings.javaScriptEnabled = true
        re_content.setPlaceholder("请输入活动规则")
        re_content.setEditorFontSize(15)
        re_content.setEditorFontColor(ContextCompat.getColor(this, R.color.font_color))
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setEditorHeight(170)
        re_content.setPadding(16, 15, 16, 14)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.focusEditor()

        et_title.requestFocus()

        tv_start_date.setOnClickListener(this)
        tv_end_date.setOnClickListener(this)
        cb_people_num.setOnClickListener(this)
        cb_doing_incite.setOnClickListener(this)
        cb_open.setOnClickListener(this)
        btn_done.setOnClickListener(this)
        rl_add.setOnClickListener(this)
    }

    // Creates the presenters and popups and wires their callbacks back to this screen; onClick and
    // the result callbacks use these lateinit fields, so they need this method to have run first.
    override fun configData() {

        mPublishDoingPresenter = PublishDoingPresenter(this)
        mPublishDoingPresenter.setTag(this)

        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)

        mDoingPartakePayPopup = DoingPartakePayPopup(this)
        mDoingPartakePayPopup.mPayListener = this

        mDateSelectPopup = PublishDoingDateSelectPopup(this)
        mDateSelectPopup.setOnSelectListener(this)

        mPublishDoingHintPopup = PublishDoingHintPopup(this)
        // Runs only after the user confirms the hint popup, so the request is built from the field
        // values at that moment, not when done was pressed.
        mPublishDoingHintPopup.listener = {
            loading()
            mPublishDoingPresenter.publish(setParams())
        }

        mPublishDoingSuccessPopup = PublishDoingSuccessPopup(this)
        // `it` is the value the success popup passes back, and it is forwarded to the detail
        // screen under Constant.DATA before this screen closes.
        mPublishDoingSuccessPopup.listener = {
            startActivity(Intent(this, DoingDetailActivity::class.java).putExtra(Constant.DATA, it))
            finish()
        }
    }

    // Ids not listed here, and a null view, fall through and do nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            // The keyboard is hidden before the popup opens so that it does not cover the picker.
            R.id.tv_end_date -> {
                hideSoftKeyboard()
                selectType = 1
                mDateSelectPopup.showPopupWindow()
            }
            R.id.tv_start_date -> {
                hideSoftKeyboard()
                selectType = 0
                mDateSelectPopup.showPopupWindow()
            }
            // Unchecking only hides the extra fields; their text stays and is still sent by
            // setParams.
            R.id.cb_people_num -> ll_partake_people.visibility = if (cb_people_num.isChecked) View.VISIBLE else View.GONE
            R.id.cb_doing_incite -> ll_doing_incite.visibility = if (cb_doing_incite.isChecked) View.VISIBLE else View.GONE
            R.id.cb_open -> {
            }
            // Nothing is sent from here; a valid form only opens the confirmation popup.
            R.id.btn_done -> {
                hideSoftKeyboard()
                if (isParamsEmpty()) {
                    mPublishDoingHintPopup.showPopupWindow()
                }
            }
            R.id.rl_add -> {

                // The result comes back in onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)//最大图片选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .sizeMultiplier(0.5f)// glide 加载图片大小
                        .compress(true)// 是否压缩
                        .isGif(true)// 是否显示gif图片
                        .previewEggs(true)// 预览图片时是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                        .minimumCompressSize(800)
                        .synOrAsy(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }

    // Returns true only when every required field is filled. The first empty field in order
    // (start, end, title, rules, then the optional groups) shows its toast and stops the check.
    private fun isParamsEmpty(): Boolean {
        if (tv_start_date.text.isNullOrBlank()) {
            "请选择开始时间".toast()
            return false
        } else if (tv_end_date.text.isNullOrBlank()) {
            "请选择结束时间".toast()
            return false
        } else if (et_title.text.isNullOrBlank()) {
            "请输入活动标题".toast()
            return false
        } else if (re_content.html.isNullOrBlank()) {
            "请输入活动规则".toast()
            return false
        }
        // The people count is required only when that option is checked.
        if (cb_people_num.isChecked) {
            if (et_partake_people.text.isNullOrBlank()) {
                "请输入参与人数".toast()
                return false
            }
        }
        // When the reward option is checked, the day count, entry amount and initial bonus are all
        // required.
        if (cb_doing_incite.isChecked) {
            if (et_sign_day_num.text.isNullOrBlank()) {
                "请输入打卡天数".toast()
                return false
            } else if (et_partake_money.text.isNullOrBlank()) {
                "请输入参与金额".toast()
                return false
            } else if (et_init_bonus.text.isNullOrBlank()) {
                "请输入初始奖金".toast()
                return false
            }
        }
        return true
    }

    // Builds the publish request from the current field values; the numbers are sent as the raw
    // text typed by the user.
    private fun setParams(): HttpParams {
        val params = HttpParams()
        params.put("title", et_title.text.toString())
        params.put("description", re_content.html)
        // The picker writes dates as "Y/M/D h:m", and each "/" is turned into "-", giving "Y-M-D
        // h:m".
        params.put("startime", tv_start_date.text.toString().replace("/", "-"))
        params.put("endtime", tv_end_date.text.toString().replace("/", "-"))
        // Both flags use 2 for checked and 1 for unchecked.
        params.put("isxz", if (cb_people_num.isChecked) 2 else 1)
        params.put("isjl", if (cb_doing_incite.isChecked) 2 else 1)
        // Written as a negation, but the result matches the flags above: unchecked gives 1 and
        // checked gives 2.
        params.put("isgk", if (!cb_open.isChecked) 1 else 2)
        // These four values are always sent, even when their option is unchecked, and then they
        // may be empty.
        params.put("cyrs", et_partake_people.text.toString())
        params.put("dkts", et_sign_day_num.text.toString())
        params.put("cyje", et_partake_money.text.toString())
        params.put("csjj", et_init_bonus.text.toString())
        return params
    }

    //选取图片
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST must match the request code passed to forResult in the rl_add handler.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // A single loading indicator covers all uploads, and onUploadSuccess hides it after
            // each success.
            loading()
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Every selected picture is uploaded, up to the 9 the picker allows.
            // The upload uses the compressed path, which the picker fills because compression is
            // enabled.
            selectList.forEach { mCommonUploadImagePresenter.upload(it.compressPath, "activity") }
        }
    }

    // Receives the picked date parts as strings and writes them exactly as given, with no padding
    // or range check.
    override fun onDateSelect(year: String, month: String, day: String, hour: String, minute: String) {
        if (selectType == 0) {
            tv_start_date.text = "$year/$month/$day $hour:$minute"
        } else {
            // The end date is written in the same format as the start date, with one space before
            // the time.
            tv_end_date.text = "$year/$month/$day $hour:$minute"
        }
    }

    // Shared error path for both presenters; it hides the loading indicator so a failed publish or
    // upload does not leave it showing.
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("PublishDoingActivity")
        e.msg.toast()
    }

    // Type 3 marks a completed payment for the result screen; money and the activity id are passed
    // through unchanged.
    override fun onPaySuccess(i: Int, money: String) {
        startActivityForResult(Intent(this, DoingPayResultActivity::class.java).putExtra(Constant.DATA, money).putExtra(Constant.ID, i).putExtra(Constant.TYPE, 3), 0)
        finish()
    }

    // The server returns a relative path, and Api.BASE_URL is placed in front of it to form the
    // image address inserted into the editor.
    override fun onUploadSuccess(data: String, selectType: Int) {
        re_content.insertImage(Api.BASE_URL + data, "")
        hideLoading()
    }

    // Same as a successful payment but with type 4, so the result screen can show the cancelled
    // case.
    override fun onPayCancel(i: Int, money: String) {
        startActivityForResult(Intent(this, DoingPayResultActivity::class.java).putExtra(Constant.ID, i).putExtra(Constant.DATA, money).putExtra(Constant.TYPE, 4), 0)
        finish()
    }

    // data is the new activity's id as text; toInt throws if it is not a plain integer.
    override fun onPublishSuccess(data: String, msg: String) {
        hideLoading()
        if (cb_doing_incite.isChecked) {
            mDoingPartakePayPopup.setMoney(et_init_bonus.text.toString())
            // The popup needs this id when it reports the payment to onPaySuccess or onPayCancel.
            mDoingPartakePayPopup.doingId = data.toInt()
            mDoingPartakePayPopup.setType("初始奖金")
            mDoingPartakePayPopup.showPopupWindow()
        } else {
            mPublishDoingSuccessPopup.doingId = data.toInt()
            mPublishDoingSuccessPopup.showPopupWindow()
        }
    }

    // Detaches the presenters and the pay popup so that late responses do not call back into a
    // destroyed screen.
    override fun onDestroy() {
        super.onDestroy()
        mPublishDoingPresenter.detachView()
        mCommonUploadImagePresenter.detachView()
        mDoingPartakePayPopup.detachView()
    }

}
