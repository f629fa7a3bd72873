/*
 * Checks a new password against its repeat and returns false after toasting the first failing
 * rule. The rules run in order: empty, repeat empty, mismatch, then a length of 6 to 16 with no
 * spaces.
 */
package com.galrovex.woairead.extension

fun passwordLegal(pwd: String, rePwd: String): Boolean {
    return when {
        pwd.isEmpty() -> {
            "密码不能为空，请输入".toast()
            false
        }
        rePwd.isEmpty() -> {
            "再次输入密码不能为空，请输入".toast()
            false
        }
        pwd != rePwd -> {
            "两次密码输入不一致，请重新输入".toast()
            false
        }
        (pwd.length < 6 || pwd.length > 16 || pwd.contains(" ")) -> {
            "密码由6-16位数字、字母或者符号组成，不能包含空格".toast()
            false
        }
        else -> true
    }
}
