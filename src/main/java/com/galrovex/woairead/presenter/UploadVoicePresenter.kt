/*
 * Uploads a recorded audio file to Api.UPLOAD_VOICE as the audio part of a POST, then removes the
 * local copy and passes the server's string data to the view.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.UploadVoiceContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.utils.FileUtils

import java.io.File

class UploadVoicePresenter(view: UploadVoiceContract.View) :
    BasePresenter<UploadVoiceContract.View>(view),
    UploadVoiceContract.Presenter<UploadVoiceContract.View> {


    override fun upload(file: File) {

        // Passing a File as a param makes OkGo send the request as a multipart file upload.
        OkGo.post<ResultDataBean<String>>(Api.UPLOAD_VOICE)
            .params("audio", file)
            .tag(this.mObject)
            .execute(object : JsonCallback<ResultDataBean<String>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    // the local recording is no longer needed once uploaded
                    FileUtils.delete(file)
                    mView?.onUploadVoiceSuccess(response.body().data)

                }
            })
    }
}
