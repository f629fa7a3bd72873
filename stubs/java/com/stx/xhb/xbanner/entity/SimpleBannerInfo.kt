// Replacement of XBanner (com.stx.xhb.xbanner), not served by any registry: only the members this app calls.
package com.stx.xhb.xbanner.entity

/**
 * Base of a banner slide's data.
 */
abstract class SimpleBannerInfo {
    abstract fun getXBannerUrl(): Any?
}
