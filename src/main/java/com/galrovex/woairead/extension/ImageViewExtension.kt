/*
 * Glide helpers that load a URL into an ImageView as a plain, circle-cropped, center-cropped or
 * round-cornered image. Each helper first passes the url through isHttp, which turns a relative
 * path into a full address on Api.BASE_URL. It then applies RequestOptions with an error image:
 * bg_error by default, or the given res, which then also serves as the placeholder. The wrappers
 * at the end take the ImageView as the first argument.
 */
package com.galrovex.woairead.extension

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrovex.woairead.R
import com.galrovex.woairead.common.GlideRoundTransform
import com.galrovex.woairead.http.Api

/**
 * ImageView 图片加载扩展
 */
//一般的图片加载
fun ImageView.load(context: Context, url: String?) {
    // url?. skips isHttp for a null url, so Glide receives null rather than the text "null".
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(RequestOptions().error(R.mipmap.bg_error))
        .into(this)
}

//圆形头像图片加载
fun ImageView.loadCircle(context: Context, url: String?, res: Int) {
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(RequestOptions().circleCrop().error(res).placeholder(res))
        .into(this)
}

fun ImageView.loadCircle(context: Context, url: String?) {
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(RequestOptions().circleCrop().error(R.mipmap.bg_error))
        .into(this)
}

fun ImageView.loadCenter(context: Context, url: String?) {
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(RequestOptions().centerCrop().error(R.mipmap.bg_error))
        .into(this)
}

fun ImageView.loadCenter(context: Context, url: String?, res: Int) {
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(RequestOptions().centerCrop().error(res).placeholder(res))
        .into(this)
}

fun ImageView.loadRadius(context: Context, url: String?, radius: Int) {
    // The radius is passed unchanged to GlideRoundTransform, after the center crop is requested.
    Glide.with(context)
        .load((url?.isHttp()))
        .apply(
            RequestOptions()
                .centerCrop()
                .transform(GlideRoundTransform(radius))
                .error(R.mipmap.bg_error)
        )
        .into(this)
}

/**
 * An empty string, or one containing "http" anywhere, comes back as is; otherwise BASE_URL is
 * prepended, so "img/a.png" becomes Api.BASE_URL + "img/a.png". A null receiver would yield the
 * text "null" via toString().
 */
fun String?.isHttp(): String = if (this.isNullOrEmpty() || this.contains("http")) this.toString()
else Api.BASE_URL + this

// 调用方也写作 loadXxx(imageView, context, url, ...)
@JvmName("loadCircleOf") fun loadCircle(imageView: ImageView, context: Context, url: String?, res: Int) = imageView.loadCircle(context, url, res)

/**
 * JvmName is needed because each wrapper shares its JVM signature with the extension it calls.
 */
@JvmName("loadCenterOf") fun loadCenter(imageView: ImageView, context: Context, url: String?) = imageView.loadCenter(context, url)

@JvmName("loadCenterOf") fun loadCenter(imageView: ImageView, context: Context, url: String?, res: Int) = imageView.loadCenter(context, url, res)

@JvmName("loadRadiusOf") fun loadRadius(imageView: ImageView, context: Context, url: String?, radius: Int) = imageView.loadRadius(context, url, radius)
