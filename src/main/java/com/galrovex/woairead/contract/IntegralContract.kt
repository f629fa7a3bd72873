/*
 * Declares the points leaderboard, whose two requests share the same filters: getRanking fetches
 * the user's own standing into onRankingData. getIntegralList pages through the board for
 * onIntegralList and onMoreIntegralList. Both take type, province, city, area, school and times as
 * Strings, with type choosing the scope.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.IntegralBean
import com.galrovex.woairead.entity.IntegralListBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 积分排行榜
 */
interface IntegralContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载个人排行数据成功
         */
        fun onRankingData(data: IntegralBean)

        /**
         * 获取积分排行列表成功
         * data:数据
         */
        fun onIntegralList(data: ListDataBean<IntegralListBean>)

        /**
         * 加载更多积分排行列表成功
         * data:数据
         */
        fun onMoreIntegralList(data: ListDataBean<IntegralListBean>)

    }

    /**
     * Keep the filters of both methods in step. getIntegralList adds only page, placed second
     * between type and province, so the two calls differ in argument order when written
     * positionally.
     */
    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载个人排行数据
         * type:viewspace(网站排行) book(晒朗读排行) class(班级排行) school(学校排行) city(市排行) prov(省排行) area(区县排行)
         */
        fun getRanking(type: String, province: String, city: String, area: String, school: String, times: String)

        /**
         * 获取积分排行
         * type:viewspace(网站排行) book(晒朗读排行) class(班级排行) school(学校排行) city(市排行) prov(省排行) area(区县排行)
         * page:页码
         */
        fun getIntegralList(type: String, page: Int, province: String, city: String, area: String, school: String, times: String)

    }

}
