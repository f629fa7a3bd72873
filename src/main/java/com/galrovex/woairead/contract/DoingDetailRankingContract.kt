/*
 * Declares the activity ranking screen: getDetailRankingList pages through the board for an
 * activity id, with first-load and load-more callbacks. getDetailMyRanking fetches the user's own
 * row as one DoingDetailRankingBean, the same type used for each list entry.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.DoingDetailRankingBean
import com.galrovex.woairead.entity.ListDataBean

/**
 * 活动详情 榜单
 */
interface DoingDetailRankingContract {

    interface View : BaseContract.BaseView {

        /**
         * 获取前一百名数据列表成功
         */
        fun onDoingDetailRankingList(data: ListDataBean<DoingDetailRankingBean>)

        /**
         * 获取自己的排名数据成功
         */
        fun onDoingDetailMyRanking(data: DoingDetailRankingBean)

        /**
         * 加载更多前一百名数据成功
         */
        fun onMoreDoingDetailRankingList(data: ListDataBean<DoingDetailRankingBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 获取前一百名数据列表
         */
        fun getDetailRankingList(id: Int, page: Int)

        /**
         * 获取自己的排名数据
         */
        fun getDetailMyRanking(id: Int)

    }

}
