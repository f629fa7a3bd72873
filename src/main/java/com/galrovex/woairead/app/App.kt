/*
 * App keeps itself in a static field for global access and holds the login state. Its single
 * lifecycle callback adapts each new activity's density and tracks the activity in ActivityManager
 * from creation to destruction. Network and third-party setup live in initOkGo and initThird,
 * which onCreate does not call, so they run only when some other code calls them.
 */
package com.galrovex.woairead.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.galrovex.woairead.utils.ActivityManager
import com.galrovex.woairead.utils.Constant
import com.lzy.okgo.OkGo
import com.zh.sdk.login.PlatformConfig
import com.zh.thirdpay.weixin.WXPay

import me.jessyan.autosize.AutoSize

class App : Application() {

    // 当前登录用户 id，-1 表示未登录
    var usersId: Int = -1

    // 是否已登录
    var login: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // This is set before anything else, so the lateinit App.app is ready once onCreate has
        // begun. Reading it before Application.onCreate throws.
        app = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // 设计稿宽度 375dp
                AutoSize.autoConvertDensityBaseOnWidth(activity, 375f)
                // Every activity is added on creation and removed on destruction, so
                // ActivityManager holds exactly the activities that are alive.
                ActivityManager.get().addActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                ActivityManager.get().removeActivity(activity)
            }
        })
    }

    /**
     * 网络请求初始化，请求前调用
     */
    fun initOkGo() {
        OkGo.getInstance().init(this)
    }

    /**
     * 第三方 SDK 初始化（推送、微信登录分享、微信支付）
     */
    fun initThird() {
        JPushInterface.init(this)
        PlatformConfig.setWeixin(Constant.WX_APP_ID)
        WXPay.init(this, Constant.WX_APP_ID)
    }

    companion object {
        lateinit var app: App

        /**
         * Java callers see this method as getAppContext(). The rename avoids a JVM signature clash
         * with the getApp() getter that Kotlin generates for app.
         */
        @JvmName("getAppContext")
        fun getApp(): App = app
    }
}
