/*
 * Five fixed text and background colour pairs; PageLoader.draw fills the page with bgColor and
 * paints the title, status and text in fontColor.
 */
package com.galrovex.woairead.ui.view.page

import android.graphics.Color

/**
 * Page background and text colours, in the order of the reader's colour buttons.
 */
enum class PageStyle(val fontColor: Int, val bgColor: Int) {
    BG_0(Color.parseColor("#333333"), Color.parseColor("#F5F1E8")),
    BG_1(Color.parseColor("#2F3A2C"), Color.parseColor("#CCE8CF")),
    BG_2(Color.parseColor("#4A3B2A"), Color.parseColor("#E8D5B0")),
    BG_3(Color.parseColor("#2A3440"), Color.parseColor("#D3E0EC")),
    BG_4(Color.parseColor("#8A8A8A"), Color.parseColor("#1E1E1E"))
}
