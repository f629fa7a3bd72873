/*
 * Pairs a View and a Presenter: getCollectData takes only a page, and results are ListDataBean of
 * the nested IssueFollowBean.Data type, not IssueFollowBean itself.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IssueFollowBean
import com.galrovex.woairead.entity.ListDataBean

interface MyCollectContract {
    interface View: BaseContract.BaseView{
        fun onCollectList(data: ListDataBean<IssueFollowBean.Data>)
        fun onMoreCollectList(data: ListDataBean<IssueFollowBean.Data>)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getCollectData(page: Int)
    }

}
