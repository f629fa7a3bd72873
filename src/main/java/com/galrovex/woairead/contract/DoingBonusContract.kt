/*
 * Declares the bounty detail screen with two requests keyed by the same Int id: getDetailBonus
 * fills onDoingBonus with the summary bean. getDoingBonusList pages through entries, answered by
 * onDoingBonusList for a first load and onMoreDoingBonusList for later pages.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingBonusBean
import com.galrovex.woairead.entity.DoingBonusListBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 赏金详情
 */
interface DoingBonusContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取赏金主数据成功
         */
        fun onDoingBonus(data: DoingBonusBean)

        /**
         * 获取赏金列表成功
         */
        fun onDoingBonusList(data: ListDataBean<DoingBonusListBean>)

        /**
         * 加载更多赏金列表成功
         */
        fun onMoreDoingBonusList(data: ListDataBean<DoingBonusListBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取赏金主数据
         */
        fun getDetailBonus(id: Int)

        /**
         * 获取赏金列表
         * page:页码
         */
        fun getDoingBonusList(id: Int, page: Int)

    }

}
