/*
 * The presenter holds its view until detachView. Requests are tagged with mObject, so detachView
 * can cancel through OkGo every request sharing that tag.
 */
package com.galrovex.woairead.base

import com.lzy.okgo.OkGo

/**
 * Presenter 基类：持有界面，请求以 mObject 为标记，界面销毁时取消
 */
open class BasePresenter<V>(view: V) : BaseContract.BasePresenter<V> {

    var mView: V? = view

    // 请求标记，一般传入所在的 Activity / Fragment
    var mObject: Any = this

    // 调用方写作 setTag(x) 和 tag = x 两种形式
    var tag: Any
        get() = mObject
        @JvmName("assignTag") set(value) {
            mObject = value
        }

    fun setTag(tag: Any) {
        mObject = tag
    }

    /**
     * 取消本 presenter 标记的请求并释放界面
     */
    fun detachView() {
        OkGo.getInstance().cancelTag(mObject)
        // After this call mView is null, so any callback that arrives later has to check it before
        // use.
        mView = null
    }
}
