/*
 * Uploads one image from a local path as a form field, then reports the returned string and the
 * caller's selectType to the view.
 */
package com.galrovex.woairead.presenter

import com.luck.picture.lib.tools.PictureFileUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.app.App
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.utils.EncodeUtils

class CommonUploadImagePresenter :BasePresenter<CommonUploadImageContract.View>,CommonUploadImageContract.Presenter<CommonUploadImageContract.View>{
    constructor(view:CommonUploadImageContract.View):super(view)

    /**
     * The image is read and encoded by EncodeUtils.imageToBase64 on the calling thread before the
     * request is queued, because it is evaluated as a params argument.
     */
    override fun upload(path:String,type: String,selectType:Int){
        OkGo.post<ResultDataBean<String>>(Api.COMMON_UPLOAD_IMAGE).params("type",type)
            .params("img",EncodeUtils.imageToBase64(path))
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<String>>(){
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                // The view receives data first, and only then is the picture cache directory for
                // App.app cleared; on error the cache is left in place.
                override fun onSuccess(response: Response<ResultDataBean<String>>) {
                    mView?.onUploadSuccess(response.body().data,selectType)
                    PictureFileUtils.deleteCacheDirFile(App.app)
                }
            })
    }
}
