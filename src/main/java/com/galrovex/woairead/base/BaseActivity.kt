/*
 * Subclasses supply a layout and three hooks. onCreate sets the content view first, so configView
 * can find views, and configData and initData run once those views exist.
 */
package com.galrovex.woairead.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Activity 基类：加载布局后依次 configView → configData → initData
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        configView()
        configData()
        initData()
    }

    // 布局 id
    abstract fun getLayoutId(): Int

    // 查找控件、设置监听
    abstract fun configView()

    // 创建 presenter、读取 intent
    abstract fun configData()

    // 首次请求数据
    abstract fun initData()
}
