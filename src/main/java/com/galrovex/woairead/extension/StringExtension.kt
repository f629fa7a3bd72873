/*
 * Toast and logcat helpers for String and Int values. Toasts use the application context from
 * App.getApp(), so they need no activity. Log calls default to the tag FFF for debug and EEE for
 * error, and Int values are shown as their text.
 */
package com.galrovex.woairead.extension

import android.util.Log
import android.widget.Toast
import com.galrovex.woairead.app.App

//显示Toast
fun String.toast(lengthLong: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(App.getApp(), this, lengthLong).show()

fun String.logD(tag: String = "FFF") {
    Log.d(tag, this)
}

fun String.logE(tag: String = "EEE") {
    Log.e(tag, this)
}

//显示Toast
fun Int.toast(lengthLong: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(App.getApp(), this.toString(), lengthLong).show()

fun Int.logD(tag: String = "FFF") {
    Log.d(tag, this.toString())
}

fun Int.logE(tag: String = "EEE") {
    Log.e(tag, this.toString())
}

// 调用方也写作 toast(msg)、logE(msg, tag)、logD(msg, tag)
fun toast(msg: String) = msg.toast()

/**
 * toast(msg) needs no JvmName because String.toast also takes an Int; these log wrappers share
 * their JVM signatures with the extensions.
 */
@JvmName("logDOf") fun logD(msg: String, tag: String = "FFF") = msg.logD(tag)

@JvmName("logEOf") fun logE(msg: String, tag: String = "EEE") = msg.logE(tag)
