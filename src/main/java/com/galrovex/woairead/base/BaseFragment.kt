/*
 * The subclass layout is inflated without being attached, and the hooks then run in onViewCreated
 * on the fresh view. They therefore run again each time the fragment's view is recreated, for
 * example when a FragmentPagerAdapter page is detached and later shown again.
 */
package com.galrovex.woairead.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment 基类：视图创建后依次 initView → configData → initData
 */
abstract class BaseFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        configData()
        initData()
    }

    // 已创建的根视图（支持库 28 的 Fragment 没有 requireView）
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    // 布局 id
    abstract fun getLayoutId(): Int

    // 查找控件、设置监听
    abstract fun initView(convertView: View?)

    // 创建 presenter、读取参数
    abstract fun configData()

    // 首次请求数据
    abstract fun initData()
}
