package com.galrovex.woairead.entity

import java.io.Serializable

/**
 * 接口返回的统一结构 {code, msg, data}，code 为 1 表示成功
 */
data class ResultDataBean<T>(var code: Int,
                             var msg: String,
                             var data: T) :
        Serializable
