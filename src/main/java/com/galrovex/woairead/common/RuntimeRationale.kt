/*
 * Gives AndPermission the dialog shown before refused permissions are asked for again. A static
 * dialog covers permissions refused for good. Both dialogs list the permissions by display name,
 * one per line, and can only be closed with a button.
 */
package com.galrovex.woairead.common

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * Explains the permissions about to be asked for again after the user refused them once.
 */
class RuntimeRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        val names = TextUtils.join("\n", Permission.transformText(context, permissions))
        AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("该功能需要以下权限：\n$names")
                .setPositiveButton("继续") { _, _ -> executor.execute() }
                .setNegativeButton("取消") { _, _ -> executor.cancel() }
                .show()
    }

    companion object {
        private const val REQUEST_CODE_SETTING = 1

        /** For permissions refused for good: offers to open the app's permission settings. */
        fun showSettingDialog(context: Context, permissions: List<String>) {
            val names = TextUtils.join("\n", Permission.transformText(context, permissions))
            AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("请在设置中开启以下权限：\n$names")
                    .setPositiveButton("去设置") { _, _ ->
                        AndPermission.with(context).runtime().setting().start(REQUEST_CODE_SETTING)
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
    }
}
