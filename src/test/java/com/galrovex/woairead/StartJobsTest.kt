package com.galrovex.woairead

import com.galrovex.woairead.app.App
import com.galrovex.woairead.ui.activity.MainActivity
import kotlinx.android.synthetic.main.popup_privacy_agreement.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @Test
    fun a1PrivacyAgreeOpensMainAndIsRemembered() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val welcome = launch().get()
        assertTrue(visibleTexts().contains("《隐私协议》"))
        windowWith(R.id.btn_agree).btn_agree.performClick()
        waitUntil { welcome.isFinishing }
        next(welcome, MainActivity::class.java)

        val again = launch().get()
        assertFalse(visibleTexts().contains("《隐私协议》"))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun a1PrivacyDisagreeClosesTheApp() {
        val welcome = launch().get()
        windowWith(R.id.tv_disagree).tv_disagree.performClick()
        waitUntil { welcome.isFinishing }
        assertEquals(null, shadowOf(welcome).nextStartedActivity)
    }
}
