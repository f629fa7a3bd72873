/*
 * Base OkGo callback that signs each request and turns the JSON body into the callback's generic
 * type. onStart runs before sending and adds a user id, a timestamp with its signature, and
 * optionally a device header. convertResponse reads the subclass's type argument by reflection,
 * checks the server code and parses the body. onError(Response) reduces every failure to one
 * ApiException for the subclass's abstract onError.
 */
package com.galrovex.woairead.http

import android.os.Build
import android.util.Log

import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.request.base.Request
import com.galrovex.woairead.app.App
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.extension.spGetBoolean
import com.galrovex.woairead.extension.spGetUserInt
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.DevicesUtils
import com.galrovex.woairead.utils.EncryptUtils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.Response

abstract class JsonCallback<T> : AbsCallback<T>() {

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)
        // The stored user id is added only when the caller gave no uid and the stored id is
        // positive.
        val params = request?.params?.urlParamsMap?.get("uid")
        if (params == null || params.size == 0) {
            val userId = spGetUserInt(Constant.USER_ID)
            if (userId > 0) {
                request?.params("uid", userId, true)
            }
        }
        val time = System.currentTimeMillis() / 1000
        // sign is the MD5 of the seconds value followed by a fixed suffix, so it changes with
        // every second and must travel with time.
        val sign = EncryptUtils.MD5("${time}YOUR_SIGN_SALT")
        request?.params("time", time)
        request?.params("sign", sign)
        // The device header is sent only after the privacy-agreement flag is true.
        if (spGetBoolean(Constant.PRIVACY_AGREEMENT)) {
            request?.headers?.put("info", "model:" + Build.BRAND + " " + Build.MODEL + ", version: Android " + Build.VERSION.RELEASE + ", Mac: " + DevicesUtils.getMac(App.app))
        }
    }

    /**
     * 解析网络返回的 response 对象，生成 onSuccess 回调中需要的数据对象
     */
    @Throws(Throwable::class)
    override fun convertResponse(response: Response): T? {

        // This needs a subclass that fixes the type, e.g. object :
        // JsonCallback<ResultDataBean<Book>>().
        val superclassTypeParameter = javaClass.genericSuperclass
            ?: throw TypeCastException("null cannot be cast to non-null type java.lang.reflect.ParameterizedType")

        val type = (superclassTypeParameter as ParameterizedType).actualTypeArguments[0]
        // T must itself be generic. For ResultDataBean<Book>, rawType is ResultDataBean and
        // typeArgument is Book; a plain String fails here.
        val parameterized = type as? ParameterizedType ?: throw IllegalStateException("没有填写泛型参数")
        val rawType = parameterized.rawType
        val typeArgument = parameterized.actualTypeArguments[0]
        val jBody = response.body()
        val jsonStr = jBody!!.string()
        response.close()
        val backResponse = when {

            // Void means no data is expected. The body is read as SimpleResponse and no code check
            // happens.
            typeArgument == Void::class.java -> Convert.fromJson<SimpleResponse>(jsonStr, SimpleResponse::class.java)
                .toResultData()

            rawType == ResultDataBean::class.java -> {
                // This first parse only reads code. Anything other than 1 becomes an ApiException
                // carrying the server msg. The second parse uses the full type so data becomes
                // Book.
                val resultDataBean = Convert.fromJson<ResultDataBean<T>>(jsonStr, ResultDataBean::class.java)
                val code = resultDataBean.code
                if (code != 1) {
                    throw ApiException(code, resultDataBean.msg)
                }
                Convert.fromJson(jsonStr, parameterized)
            }

            else -> {
                Log.e("JsonCallback", "基类错误无法解析!")
                throw ApiException("10003", "基类错误无法解析!")
            }
        }
        return backResponse as T
    }


    /**
     * ApiException codes other than 10003 pass through unchanged. Code 10003 is only printed. Any
     * other exception becomes code 10003 with a generic message and is forwarded.
     */
    override fun onError(response: com.lzy.okgo.model.Response<T>) {
        response.exception.printStackTrace()
        if (response.exception is ApiException) {
            if ((response.exception as ApiException).code != 10003) {
                onError(response.exception as ApiException)
            }
        } else {
            Log.e("JsonCallback", response.exception.toString())
            onError(ApiException(10003, "服务器走丢了，请稍后重试"))
        }
    }

    /*返回更全面的错误信息*/
    abstract fun onError(e: ApiException)

}
