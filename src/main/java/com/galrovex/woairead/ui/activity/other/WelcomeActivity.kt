/*
 * Launch gate that blocks the app until the privacy agreement is accepted. An acceptance stored
 * together with version 208 leads straight to initPage. Otherwise a popup is shown: the agree
 * button saves both values, grants JCollectionAuth and continues, and any other button closes the
 * app. initPage starts networking, restores login state, opens MainActivity and removes this
 * screen.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent

import cn.jiguang.api.utils.JCollectionAuth

import com.galrovex.woairead.R
import com.galrovex.woairead.app.App
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.extension.spGetBoolean
import com.galrovex.woairead.extension.spGetInt
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.extension.spPut
import com.galrovex.woairead.ui.activity.MainActivity
import com.galrovex.woairead.ui.popup.PrivacyAgreementPopup
import com.galrovex.woairead.utils.Constant

class WelcomeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_welcome
    override fun initData() {}

    override fun configView() {}

    override fun configData() {
        // Both checks must pass, so an acceptance saved under a different version number shows the
        // popup again.
        if (spGetBoolean(Constant.PRIVACY_AGREEMENT) && 208 == spGetInt(Constant.PRIVACY_AGREEMENT_VERSION)) {
            initPage()
        } else {
            val privacyAgreementPopup = PrivacyAgreementPopup(this)
            privacyAgreementPopup.listener = { v ->
                if (v.id == R.id.btn_agree) {
                    spPut(Constant.PRIVACY_AGREEMENT, true)
                    spPut(Constant.PRIVACY_AGREEMENT_VERSION, 208)
                    // Collection authorization is granted only after the user agrees, never on the
                    // plain startup path.
                    JCollectionAuth.setAuth(this, true)
                    initPage()
                } else {
                    finish()
                }
            }
            privacyAgreementPopup.showPopupWindow()
        }
    }

    fun initPage() {
        // The HTTP client is set up only after consent, on either path.
        App.app.initOkGo()
        initLoginData()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun initLoginData() {
        App.app.usersId = spGetUserInt(Constant.USER_ID)
        // A stored id of 0 or more counts as logged in; any negative id means logged out.
        App.app.login = App.app.usersId >= 0
    }

}
