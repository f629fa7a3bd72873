/*
 * Draws each banner by casting the view to ImageView and the model to BannerBean, then loading the
 * bean's img with a corner radius of 4.
 */
package com.galrovex.woairead.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.galrovex.woairead.entity.BannerBean
import com.galrovex.woairead.extension.loadRadius
import com.stx.xhb.xbanner.XBanner

class BannerAdapter(private val context: Context)
    :XBanner.XBannerAdapter{

    override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
        (view as ImageView).loadRadius(context,(model as BannerBean).img,4)
    }

}
