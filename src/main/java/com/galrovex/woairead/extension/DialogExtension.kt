/*
 * Shows and closes the shared loading dialog; by default it attaches to the activity
 * ActivityManager reports as current, and the !! throws if there is none.
 */
package com.galrovex.woairead.extension

import android.app.Activity
import com.galrovex.woairead.ui.popup.LoadingDialog
import com.galrovex.woairead.utils.ActivityManager

fun loading(activity: Activity = ActivityManager.get().currentActivity()!!) =
    LoadingDialog.get().create(activity).show()

fun hideLoading() = LoadingDialog.get().close()
