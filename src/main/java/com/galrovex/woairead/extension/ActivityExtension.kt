/*
 * Navigation helpers for Activity, Fragment and Context receivers: plain starts, starts for a
 * result, and jumps that depend on login. Login state is the USER_ID int read from the user
 * preference store, and a value below zero counts as logged out. In that case isLogin itself opens
 * LoginActivity and returns false: with request code 999 from an Activity or Fragment, and as a
 * plain start from a Context. pushUserCenter runs that check first and opens UserCentreActivity
 * with request code 998 only when it passes. The top-level wrappers at the end take the receiver
 * as an ordinary parameter.
 */
package com.galrovex.woairead.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.galrovex.woairead.ui.activity.user.LoginActivity
import com.galrovex.woairead.ui.activity.user.UserCentreActivity
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.KeyboardUtils

/**
 * Activity 界面跳转扩展
 */

//隐藏键盘
fun Activity.hideSoftKeyboard() {
    KeyboardUtils.hideSoftInput(this)
}

/**
 * 跳转到页面
 */
fun Activity.push(clazz: Class<*>) = startActivity(Intent(this, clazz))

fun Fragment.push(clazz: Class<*>) = startActivity(Intent(activity, clazz))

/**
 * A call with only the class picks the one-parameter push above, because Kotlin prefers the
 * overload that needs no default value; here the second argument is handed to
 * startActivityForResult as the request code.
 */
fun Activity.push(clazz: Class<*>, resultCode: Int = 0) =
    startActivityForResult(Intent(this, clazz), resultCode)

fun Fragment.push(clazz: Class<*>, resultCode: Int = 0) =
    startActivityForResult(Intent(activity, clazz), resultCode)

fun Activity.push(intent: Intent) = startActivity(intent)

fun Fragment.push(intent: Intent) = startActivity(intent)

fun Activity.push(intent: Intent, resultCode: Int = 0) = startActivityForResult(intent, resultCode)

fun Fragment.push(intent: Intent, resultCode: Int = 0) = startActivityForResult(intent, resultCode)

/**
 * 跳转到登录页面
 */
fun Activity.pushLogin() {
    this.startActivityForResult(Intent(this, LoginActivity::class.java), 999)
}

fun Fragment.pushLogin() {
    this.startActivityForResult(
        Intent(this.activity, LoginActivity::class.java),
        999
    )
}

/**
 * 是否登录判断
 */
fun Activity.isLogin(): Boolean = if (Constant.USER_ID.spGetUserInt() < 0) {
    // The login screen opens with request code 999, the same code pushLogin uses, and false is
    // returned at once without waiting for the login result.
    this.startActivityForResult(Intent(this, LoginActivity::class.java), 999)
    false
} else {
    true
}

fun Fragment.isLogin(): Boolean = if (Constant.USER_ID.spGetUserInt() < 0) {
    this.startActivityForResult(
        Intent(this.activity, LoginActivity::class.java),
        999
    )
    false
} else {
    true
}

//在扩展函数中，this相当于函数类型参数的接受者，将它转换为正常的参数，所以调用的其他扩展需要能接受任意上下文
fun Context.isLogin(): Boolean = if (Constant.USER_ID.spGetUserInt() < 0) {
    // A plain Context has no startActivityForResult, so this variant only starts the login screen
    // and cannot hear back from it.
    this.startActivity(Intent(this, LoginActivity::class.java))
    false
} else {
    true
}

/**
 * 跳转到用户中心页面
 */
fun Activity.pushUserCenter(id: Int) {
    // isLogin here is the Activity variant, so a logged-out user gets the login screen (999) and
    // no user centre; otherwise the id travels under Constant.DATA with request code 998.
    if (isLogin()) this.startActivityForResult(
        Intent(this, UserCentreActivity::class.java).putExtra(
            Constant.DATA,
            id
        ), 998
    )
}

fun Fragment.pushUserCenter(id: Int) {
    if (isLogin()) this.startActivityForResult(
        Intent(
            this.activity, UserCentreActivity::class.java
        ).putExtra(Constant.DATA, id), 998
    )
}

fun Context.pushUserCenter(id: Int) {
    if (isLogin()) this.startActivity(
        Intent(this, UserCentreActivity::class.java).putExtra(
            Constant.DATA,
            id
        )
    )
}

// 调用方也写作 isLogin(activity)、pushUserCenter(activity, id)、hideSoftKeyboard(activity)
@JvmName("isLoginOf") fun isLogin(activity: Activity): Boolean = activity.isLogin()

/**
 * Each wrapper would compile to the same static JVM signature as its extension counterpart, which
 * takes the receiver as its first parameter, so JvmName keeps the two apart.
 */
@JvmName("isLoginOf") fun isLogin(fragment: Fragment): Boolean = fragment.isLogin()

@JvmName("pushUserCenterOf") fun pushUserCenter(activity: Activity, id: Int) = activity.pushUserCenter(id)

@JvmName("pushUserCenterOf") fun pushUserCenter(fragment: Fragment, id: Int) = fragment.pushUserCenter(id)

@JvmName("hideSoftKeyboardOf") fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()
