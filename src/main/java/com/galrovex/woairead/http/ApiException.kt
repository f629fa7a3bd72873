/*
 * Exception carrying a numeric code and a message; the String-code constructor parses with
 * Integer.valueOf, so a non-numeric code throws NumberFormatException.
 */
package com.galrovex.woairead.http

class ApiException : Exception {

    //异常代码
    var code: Int = 0
    var msg: String = ""

    constructor(code: String, msg: String) : super(msg) {
        this.code = Integer.valueOf(code)
        this.msg = msg
    }

    constructor(code: Int, msg: String) : super(msg) {
        this.code = code
        this.msg = msg
    }

    override fun toString(): String {
        return this.code.toString() + "--" + this.msg
    }
}
