/*
 * These are the parent types for screen contracts: views report API failures, and presenters are
 * typed by their view.
 */
package com.galrovex.woairead.base

import com.galrovex.woairead.http.ApiException

/**
 * MVP 基础契约
 */
interface BaseContract {

    interface BaseView {
        // 接口请求失败
        fun showApiError(e: ApiException)
    }

    interface BasePresenter<T>
}
