/*
 * PageLoader.setPageMode stores the chosen mode in the reading settings.
 */
package com.galrovex.woairead.ui.view.page

/**
 * COVER turns pages left/right; SCROLL moves the text upwards (auto scroll).
 */
enum class PageMode {
    COVER, SCROLL
}
