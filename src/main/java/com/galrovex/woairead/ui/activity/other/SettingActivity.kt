/*
 * Hosts the account settings screen: each row click opens a popup, starts another activity, or
 * starts a request whose result comes back through the SettingContract or
 * CommonUploadImageContract view callbacks. Popup choices arrive in the listener methods
 * implemented here. Those methods show a loading indicator and hand the value to SettingPresenter.
 * The matching success callback hides the indicator, toasts the message and posts a login-success
 * event on EventBus. configData must run before initData and before any click, because it creates
 * the lateinit presenters and popups they use. An avatar change goes picker → onActivityResult →
 * upload → changeUserImg. WeChat binding chains OAuth code → access token → user info → bind.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.util.Log
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.contract.SettingContract
import com.galrovex.woairead.entity.SchoolCityBean
import com.galrovex.woairead.entity.ThirdLoginBean
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.logD
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.spGetUserStr
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonUploadImagePresenter
import com.galrovex.woairead.presenter.SettingPresenter
import com.galrovex.woairead.ui.activity.user.ChangePasswordActivity
import com.galrovex.woairead.ui.activity.user.ChangePhoneActivity
import com.galrovex.woairead.ui.activity.user.PersonalSignatureActivity
import com.galrovex.woairead.ui.popup.ChangeIdCardPopup
import com.galrovex.woairead.ui.popup.ChangeNickNamePopup
import com.galrovex.woairead.ui.popup.CourseSelectPopup
import com.galrovex.woairead.ui.popup.HintPopup
import com.galrovex.woairead.ui.popup.SchoolFilterPopup
import com.galrovex.woairead.ui.popup.SexSelectPopup
import com.galrovex.woairead.utils.ClearCacheUtils
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Constant.BIND_WECHAT
import com.galrovex.woairead.utils.Constant.HEAD_IMG
import com.galrovex.woairead.utils.Constant.ID_CARD
import com.galrovex.woairead.utils.Constant.NICK_NAME
import com.galrovex.woairead.utils.Constant.PHONE
import com.galrovex.woairead.utils.Constant.SCHOOL
import com.galrovex.woairead.utils.Constant.SEX
import com.galrovex.woairead.utils.Constant.SUBJECT_NAME
import com.galrovex.woairead.utils.Constant.WX_APP_ID
import com.galrovex.woairead.utils.Constant.WX_APP_SECRET
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.UserInfoUtils
import com.zh.sdk.login.PlatformType
import com.zh.sdk.login.SocialApi
import com.zh.sdk.login.api.WXApi
import com.zh.sdk.login.listener.AuthListener
import com.zh.sdk.login.util.LogUtils
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus

/**
 * Implements every popup listener and both presenter view contracts itself, so all results come
 * back to this one instance. A loading indicator started by a request is hidden only in a success
 * callback or in showApiError.
 */
class SettingActivity : BaseActivity(), View.OnClickListener, CommonUploadImageContract.View,
    SettingContract.View, ChangeNickNamePopup.ChangeNickNameListener, SchoolFilterPopup.SchoolCityListener,
    CourseSelectPopup.SelectListener, SexSelectPopup.SelectListener,
    ChangeIdCardPopup.ChangeIdCardListener {

    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter
    private lateinit var mSettingPresenter: SettingPresenter
    private lateinit var mChangeNickNamePopup: ChangeNickNamePopup
    /**
     * Not private, and re-created on every school-row click, so it stays uninitialized until the
     * first click; only that click branch reads it.
     */
    lateinit var mSchoolFilterPopup: SchoolFilterPopup
    lateinit var mCourseSelectPopup: CourseSelectPopup
    lateinit var mSexSelectPopup: SexSelectPopup
    /**
     * Confirmation popup for account deletion; its listener, set in configData, is the only caller
     * of deleteAccount.
     */
    lateinit var mHintPopup: HintPopup
    private lateinit var mChangeIdCardPopup: ChangeIdCardPopup

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Every clickable row and button is routed to onClick through this activity; a view missing
     * from this list never reaches onClick.
     */
    override fun configView() {
        tv_title.text = "设置"
        iv_back.setOnClickListener(this)
        ll_user_img.setOnClickListener(this)
        ll_change_nick_name.setOnClickListener(this)
        ll_personal_signature.setOnClickListener(this)
        ll_sex.setOnClickListener(this)
        ll_change_password.setOnClickListener(this)
        ll_change_phone.setOnClickListener(this)
        ll_user_guide.setOnClickListener(this)
        ll_law_clause.setOnClickListener(this)
        ll_about_me.setOnClickListener(this)
        ll_school.setOnClickListener(this)
        ll_school_course.setOnClickListener(this)
        btn_logout.setOnClickListener(this)
        ll_wechat.setOnClickListener(this)
        ll_clear_cache.setOnClickListener(this)
        ll_delete_account.setOnClickListener(this)
        ll_third_sdk.setOnClickListener(this)
        ll_id_card.setOnClickListener(this)
        tv_version.text = "版本号：2.0.8"
    }

    /**
     * Creates the presenters and popups and points their listeners back at this activity.
     * Everything later in the class reads these lateinit fields, so this must run before initData
     * and before any click, or an uninitialized-property exception is thrown.
     */
    override fun configData() {
        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)

        mSettingPresenter = SettingPresenter(this)
        mSettingPresenter.setTag(this)

        mChangeNickNamePopup = ChangeNickNamePopup(this)
        mChangeNickNamePopup.listener = this

        mChangeIdCardPopup = ChangeIdCardPopup(this)
        mChangeIdCardPopup.listener = this

        mCourseSelectPopup = CourseSelectPopup(this)
        mCourseSelectPopup.setOnSelectListener(this)

        mSexSelectPopup = SexSelectPopup(this)
        mSexSelectPopup.setOnSelectListener(this)

        mHintPopup = HintPopup(this)
        // Runs only when the user confirms the hint popup; the loading shown here stays up until
        // onDeleteAccountSuccess or showApiError.
        mHintPopup.listener = {
            loading(this@SettingActivity)
            mSettingPresenter.deleteAccount()
        }
    }

    /**
     * Fills the labels from locally stored user values rather than from the server, then requests
     * the course list. The loading shown here is hidden in onCourseData or in showApiError.
     */
    override fun initData() {
        loading()
        iv_user_img.loadCircle(this@SettingActivity, spGetUserStr(HEAD_IMG), R.mipmap.ic_def_user_img)
        tv_nick_name.text = spGetUserStr(NICK_NAME)
        tv_school.text = spGetUserStr(SCHOOL)
        tv_school_course.text = spGetUserStr(SUBJECT_NAME)
        tv_phone.text = spGetUserStr(PHONE)
        tv_id_card.text = spGetUserStr(ID_CARD)
        val sex = spGetUserInt(SEX)
        // Stored sex is coded as 1 or 2, and any other value shows the unknown label; for example,
        // 2 displays 女 and 0 displays 未知.
        tv_sex.text = if (sex == 1) "男" else if (sex == 2) "女" else "未知"
        // Only the stored value 2 counts as bound; any other value leaves the label empty.
        tv_wechat.text = if (spGetUserInt(BIND_WECHAT) == 2) "已绑定" else ""
        mSettingPresenter.getCourseData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.ll_change_nick_name -> {
                mChangeNickNamePopup.showPopupWindow()
            }
            R.id.ll_school -> {//学校
                // A fresh popup is built on each click with false passed to its constructor; the
                // chosen school arrives in onFilterData.
                mSchoolFilterPopup = SchoolFilterPopup(this,false)
                mSchoolFilterPopup.setOnSchoolCityListener(this)
                mSchoolFilterPopup.showPopupWindow()
            }
            R.id.ll_school_course -> {//所授科目
                mCourseSelectPopup.showPopupWindow()
            }
            R.id.ll_sex -> {//性别
                mSexSelectPopup.showPopupWindow()
            }
            R.id.ll_user_img -> {//修改头像
                // Picks one image from the gallery or camera, crops it square with a circular mask
                // and compresses it. The result comes back in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .imageFormat(".png")
                    .isZoomAnim(true)
                    .enableCrop(true)// 是否裁剪
                    .compress(true)// 是否压缩
                    .withAspectRatio(1, 1)// 裁剪比例
                    .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(true)// 是否圆形裁剪
                    .minimumCompressSize(800)
                    .synOrAsy(false)//同步true或异步false 压缩 默认同步
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片
                    .isDragFrame(true)// 是否可拖动裁剪框(固定)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }

            //个人签名
            R.id.ll_personal_signature -> {
                startActivity(Intent(this,PersonalSignatureActivity::class.java))
            }

            //修改密码
            R.id.ll_change_password -> {
                startActivity(Intent(this,ChangePasswordActivity::class.java))
            }

            //更换手机
            R.id.ll_change_phone -> {
                startActivity(Intent(this,ChangePhoneActivity::class.java))
            }

            //修改身份证号
            R.id.ll_id_card -> {
                mChangeIdCardPopup.showPopupWindow()
            }

            //用户指南
            R.id.ll_user_guide -> {
                startActivity(
                    Intent(this,TextActivity::class.java)
                        .putExtra(Constant.DATA, Api.USER_GUIDE)
                        .putExtra(Constant.TITLE, "用户指南")
                )
            }

            //法律条款
            R.id.ll_law_clause -> {
                startActivity(
                    Intent(this,TextActivity::class.java)
                        .putExtra(Constant.DATA,Api.LAW_CLAUSE)
                        .putExtra(Constant.TITLE,"法律条款及隐私政策")
                )
            }

            //关于我们
            R.id.ll_about_me -> {
                startActivity(
                    Intent(this,TextActivity::class.java)
                        .putExtra(Constant.DATA,Api.ABOUT_ME)
                        .putExtra(Constant.TITLE,"关于我们")
                )
            }

            //第三方SDK情况说明
            R.id.ll_third_sdk -> {
                startActivity(
                    Intent(this,TextActivity::class.java)
                        .putExtra(Constant.DATA,Api.THIRD_SDK)
                        .putExtra(Constant.TITLE,"第三方SDK情况说明")
                )
            }

            //微信绑定
            R.id.ll_wechat -> {
                // Starts the WeChat OAuth flow; loginListener receives the authorization code and
                // continues the chain.
                SocialApi.get(this)
                    .doOauthVerify(this, PlatformType.WEIXIN, loginListener())
            }

            //清除缓存
            R.id.ll_clear_cache -> {
                // The success toast follows the cache clear unconditionally; no return value is
                // checked.
                ClearCacheUtils.clearAllCache(this)
                "清理成功".toast()
            }

            //注销账号
            R.id.ll_delete_account -> {
                mHintPopup.setContent("注销账号将会彻底删除该账号且无法恢复，确定要注销账号吗？")
                mHintPopup.showPopupWindow()
            }

            //退出登录
            R.id.btn_logout -> {
                // Local logout: clears the stored user info and closes the screen without any
                // server call.
                UserInfoUtils.clearUserInfo()
                finish()
            }
        }
    }

    /**
     * Builds the OAuth callback. onComplete trades the code from the map for an access token and
     * hands the reply to getWXApiListener. A missing code is passed on as null.
     */
    private fun loginListener(): AuthListener {
        return object : AuthListener {
            override fun onComplete(platform_type: PlatformType, map: Map<String, String>) {
                Log.d("LoginActivity", "code：" + map["code"])
                WXApi.getAccessToken(WX_APP_ID, WX_APP_SECRET, map["code"], getWXApiListener())
            }

            override fun onError(platform_type: PlatformType, err_msg: String) {
                Log.e("LoginActivity", err_msg)
                "绑定失败".toast()
            }

            override fun onCancel(platform_type: PlatformType) {
                "绑定取消".toast()
            }
        }
    }

    /**
     * One callback type answers both the token request and the user-info request, so onComplete
     * tells the two replies apart by which keys are present.
     */
    private fun getWXApiListener(): WXApi.Callback {
        return object : WXApi.Callback {

            override fun onComplete(data: Map<String, String>) {
                Convert.toJson(data).logD("LoginActivity")
                // token response: fetch user info; user info response: bind with unionid
                if (!data["access_token"].isNullOrBlank()) {
                    WXApi.getUserInfo(data["openid"], data["access_token"], getWXApiListener())
                } else if (!data["unionid"].isNullOrBlank()) {
                    // Missing fields are sent as empty strings; success lands in onBindSuccess and
                    // failure in showApiError.
                    mSettingPresenter.bind(
                        data["unionid"] ?: "",
                        data["openid"] ?: "",
                        data["nickname"] ?: "",
                        data["sex"] ?: "",
                        data["headimgurl"] ?: ""
                    )
                } else {
                    "绑定失败".toast()
                }
            }

            /**
             * Any failure in the token step or the user-info step ends here.
             */
            override fun onError(message: String?) {
                hideLoading()
                "绑定失败".toast()
                LogUtils.d(message)
            }
        }
    }

    /**
     * The label changes at once, before onChangeNickNameSuccess confirms it. A server error goes
     * to showApiError, and the old text is not restored.
     */
    override fun onNickName(str: String) {
        loading()
        mSettingPresenter.changeNickName(str)
        tv_nick_name.text = str
    }

    /**
     * Unlike the nickname, the ID-card label is set only from the server's reply, in
     * onChangeIdCardSuccess.
     */
    override fun onChangeIdCard(str: String) {
        loading()
        mSettingPresenter.changeIdCard(str)
    }

    /**
     * All five location fields from the school popup are sent, but only the school name is
     * displayed.
     */
    override fun onFilterData(
        province: String,
        city: String,
        area: String,
        schoolId: String,
        school: String
    ) {
        loading()
        mSettingPresenter.changeSchool(province,city,area,schoolId,school)
        tv_school.text = school
    }

    /**
     * Sends the course id as a string and shows the course name immediately.
     */
    override fun onCourseSelect(data: SchoolCityBean.Data) {
        loading()
        mSettingPresenter.changeCourse(data.id.toString())
        tv_school_course.text = data.name
    }

    /**
     * Uses the same 1/2/other coding as initData, so the label matches what initData would show
     * for the same value.
     */
    override fun onSexSelect(sex: Int) {
        loading()
        mSettingPresenter.changeSex(sex)
        tv_sex.text = if (sex == 1) "男" else if (sex == 2) "女" else "未知"
    }

    /**
     * Both presenters are lateinit, so this relies on configData having run before destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCommonUploadImagePresenter.detachView()
        mSettingPresenter.detachView()
    }

    /**
     * Only a successful pick under CHOOSE_REQUEST is handled; a cancelled or empty result does
     * nothing and shows no loading. The first item's compressed path is uploaded with the type
     * "face", which matches compress(true) in the picker setup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) { //头像处理
                    val imgList = PictureSelector.obtainMultipleResult(data)
                    if (!imgList.isNullOrEmpty()) {
                        loading()
                        mCommonUploadImagePresenter.upload(
                            imgList[0].compressPath, "face"
                        )
                    }
                }
            }
        }
    }

    /**
     * Hides the loading started in initData and gives the course popup its options, so they are
     * ready before the course row is clicked.
     */
    override fun onCourseData(data: ArrayList<SchoolCityBean.Data>) {
        hideLoading()
        mCourseSelectPopup.setData(data)
    }

    /**
     * Shows the uploaded image from the returned value, then chains changeUserImg with that same
     * value. The loading from onActivityResult stays up until onChangeUserImgSuccess or
     * showApiError. selectType is not read.
     */
    override fun onUploadSuccess(data: String,selectType:Int) {
        iv_user_img.loadCircle(this,data,R.mipmap.ic_def_user_img)
        mSettingPresenter.changeUserImg(data)
    }

    override fun onChangeUserImgSuccess(msg: String) {
        // Posts the login-success constant so that subscribers on the default EventBus can react
        // to the changed profile; every change callback below does the same.
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    override fun onChangeNickNameSuccess(msg: String) {
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    /**
     * Shows the ID-card value returned by the server, not the text the user typed.
     */
    override fun onChangeIdCardSuccess(data: String, msg: String) {
        tv_id_card.text = data
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    override fun onChangeSchoolSuccess(msg: String) {
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    override fun onChangeCourseSuccess(msg: String) {
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    override fun onChangeSexSuccess(msg: String) {
        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN_SUCCESS)
        hideLoading()
        msg.toast()
    }

    /**
     * Sets the bound label; the returned bean is not read.
     */
    override fun onBindSuccess(data: ThirdLoginBean) {
        tv_wechat.text = "已绑定"
    }

    /**
     * Clears the local user data the same way logout does, but only after the server confirms the
     * deletion.
     */
    override fun onDeleteAccountSuccess(data: String) {
        hideLoading()
        UserInfoUtils.clearUserInfo()
        finish()
    }

    /**
     * Shared failure path for every presenter request: hides loading, logs the exception and
     * toasts its message.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("SettingActivity")
        e.msg.toast()
    }
}
