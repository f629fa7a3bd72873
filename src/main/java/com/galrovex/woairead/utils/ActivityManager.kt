/*
 * Keeps an ordered list of live activities, oldest first, and finishes runs of them on request.
 * The pop methods only call finish(); an entry leaves the list only when removeActivity is called
 * for it.
 */
package com.galrovex.woairead.utils

import android.app.Activity

/**
 * Activity 栈管理，由 App 在 Activity 创建、销毁时维护
 */
class ActivityManager private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 栈顶（最后打开）的 Activity
     */
    fun currentActivity(): Activity? = activities.lastOrNull()

    /**
     * 关闭除栈底（首页）之外的全部 Activity
     */
    fun popAllActivityToOne() {
        // drop returns a new list, so removals made while activities finish cannot disturb this
        // loop.
        for (activity in activities.drop(1)) {
            activity.finish()
        }
    }

    /**
     * 关闭 cls 之上的全部 Activity，回到最近打开的 cls
     */
    fun popActivityToThis(cls: Class<*>) {
        // Matches the exact class and takes the newest copy: for [Main, A, B, A, C] and A the
        // index is 3, so only C finishes.
        val index = activities.indexOfLast { it.javaClass == cls }
        if (index < 0) return
        for (activity in activities.drop(index + 1)) {
            activity.finish()
        }
    }

    fun isExistActivity(cls: Class<*>): Boolean = activities.any { it.javaClass == cls }

    companion object {
        private val instance = ActivityManager()

        fun get(): ActivityManager = instance
    }
}
