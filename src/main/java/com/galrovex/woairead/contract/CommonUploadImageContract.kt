/*
 * Declares image upload by local path and type string, answered by onUploadSuccess with a String
 * result and an Int selectType.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract

/**
 * 通用图片上传契约
 */
interface CommonUploadImageContract {

    interface View : BaseContract.BaseView {
        fun onUploadSuccess(data: String, selectType: Int)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        /**
         * selectType is -1 unless given, and it matches the selectType parameter of
         * onUploadSuccess.
         */
        fun upload(path: String, type: String, selectType: Int = -1)
    }

}
