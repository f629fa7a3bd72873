/*
 * Minimal body with a code and a result string; toResultData turns it into a ResultDataBean whose
 * msg is result and whose data is a bare Any().
 */
package com.galrovex.woairead.http

import com.galrovex.woairead.entity.ResultDataBean

import java.io.Serializable

data class SimpleResponse(
    var code: Int, var result: String
) : Serializable {

    fun toResultData(): ResultDataBean<Any> {
        return ResultDataBean<Any>(
            code, result, Any()
        ).apply {
            this.code = this@SimpleResponse.code
            this.msg = result
        }
    }

    companion object {
        private const val serialVersionUID = -1477609349345966116L
    }
}
