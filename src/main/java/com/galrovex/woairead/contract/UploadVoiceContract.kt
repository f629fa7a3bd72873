/*
 * Pairs a View and a Presenter: upload takes a java.io.File, and onUploadVoiceSuccess receives a
 * String.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import java.io.File

interface UploadVoiceContract {
    interface View : BaseContract.BaseView {
        fun onUploadVoiceSuccess(data: String)
    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {
        fun upload(file: File)
    }
}
