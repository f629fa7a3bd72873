// Stand-in for the private sign-in/share SDK (com.zh.sdk.login), not served by any registry and not rebuilt: only the
// members this app calls. It reaches no outside service.
package com.zh.sdk.login.share_media

import android.graphics.Bitmap

/**
 * A web page to share: its address, title, description and picture (an image url or a thumbnail).
 */
class ShareWebMedia {
    var webPageUrl: String? = null
    var title: String? = null
    var description: String? = null
    var image: String? = null
    private var thumb: Bitmap? = null

    fun setThumb(thumb: Bitmap?) {
        this.thumb = thumb
    }

    fun getThumb(): Bitmap? = thumb
}
