/*
 * Declares the paged home feed: getDynamic takes a type and a page number, and results come
 * through onDynamicList and onMoreDynamicList. type is a String even though it holds numeric
 * values such as -1, so callers convert ids to text.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DynamicBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 首页动态页面契约
 */
interface HomeDynamicContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取动态列表成功
         * data:数据
         */
        fun onDynamicList(data: ListDataBean<DynamicBean>)

        /**
         * 加载更多动态列表成功
         * data:数据
         */
        fun onMoreDynamicList(data: ListDataBean<DynamicBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载动态列表
         * type:-1:推荐   >0:是某个配置中的id
         * page:页码
         */
        fun getDynamic(type: String, page: Int)

    }

}
