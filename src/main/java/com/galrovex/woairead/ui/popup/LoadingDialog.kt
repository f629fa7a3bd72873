/*
 * Builds and controls one shared loading Dialog that the back key can cancel but an outside touch
 * cannot. get() lazily creates the single LoadingDialog, and create(context) builds a fresh Dialog
 * from dialog_loading and returns the same object, so calls chain as get().create(ctx).show().
 * show() does nothing until create has run, and close() dismisses and then drops the Dialog, so
 * each new show needs another create.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.galrovex.woairead.R

class LoadingDialog {
    var mLoadingDialog: Dialog? = null
    var context: Context? = null


    companion object {
        private  var instance : LoadingDialog? = null
        /**
         * Creates the instance on first call and returns that same object afterwards, so the
         * dialog field is shared by every caller.
         */
        fun get(): LoadingDialog {
            if(instance==null){
                this.instance = LoadingDialog()
            }
            return instance!!
        }
    }


    /**
     * 创建加载进度框
     */
    fun create(context: Context): LoadingDialog {
        // Inflated with a null root, so the view's size comes only from the params passed to
        // setContentView below.
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout// 加载布局
        // 创建自定义样式dialog
        mLoadingDialog = Dialog(context, R.style.loading_dialog)
        //允许返回键取消
        mLoadingDialog!!.setCancelable(true)
        //不可点外部取消
        mLoadingDialog!!.setCanceledOnTouchOutside(false)
        mLoadingDialog!!.setContentView(
            layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )  // 设置布局
        return this
    }

    fun show() {

        if (mLoadingDialog != null) {
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog?.show()
            }
        }


    }

    fun close() {
        try {
            if (mLoadingDialog != null) {
                if (mLoadingDialog!!.isShowing) {
                    // 所属Activity已结束时不再dismiss
                    val dialogContext: Context = mLoadingDialog!!.getContext()
                    // A Dialog built with a theme wraps the given context in a
                    // ContextThemeWrapper, so one unwrap gives back the context passed to create,
                    // which is an Activity when create was called with one.
                    val baseContext = (dialogContext as ContextWrapper).baseContext
                    if (baseContext is Activity) {
                        val activity = baseContext
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            mLoadingDialog!!.dismiss()
                        }
                    } else {
                        mLoadingDialog!!.dismiss()
                    }
                    // Cleared even when dismiss was skipped for a finishing Activity, so show()
                    // stays a no-op until create runs again.
                    mLoadingDialog = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
