/*
 * Declares the home banner request: getBanner takes no arguments and is answered by onBannerData
 * with the whole banner list, unpaged.
 */
package com.galrovex.woairead.contract

import com.galrovex.woairead.base.BaseContract
import com.galrovex.woairead.entity.BannerBean

/**
 * 首页轮播图
 */
interface HomeBannerContract {

    interface View : BaseContract.BaseView {

        /**
         * 加载轮播图成功
         * data:轮播数据
         */
        fun onBannerData(data: List<BannerBean>)

    }

    interface Presenter<T> : BaseContract.BasePresenter<T> {

        /**
         * 加载轮播
         */
        fun getBanner()

    }

}
