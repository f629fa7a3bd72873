/*
 * Serializable XBanner entry whose reported banner URL is the url field, not img.
 */
package com.galrovex.woairead.entity

import com.stx.xhb.xbanner.entity.SimpleBannerInfo
import java.io.Serializable

data class BannerBean(var img: String, var url: String) : SimpleBannerInfo(), Serializable {
    override fun getXBannerUrl(): Any = url


}
