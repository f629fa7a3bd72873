/*
 * Pairs a View and a Presenter: getGoldOrIntegral takes an api string and a page and feeds
 * MyGoldBean callbacks, while getType is separate and yields a String-to-String map.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.MyGoldBean

interface MyGoldOrIntegralContract {
    interface View: BaseContract.BaseView{
        fun onGoldOrIntegralData(data: MyGoldBean)
        fun onMoreGoldOrIntegralData(data: MyGoldBean)
        fun onGoldType(data: Map<String, String>)
    }

    interface Presenter<T>: BaseContract.BasePresenter<T>{
        fun getGoldOrIntegral(api: String, page: Int)
        fun getType()
    }
}
