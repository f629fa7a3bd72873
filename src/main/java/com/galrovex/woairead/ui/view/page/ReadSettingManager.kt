/*
 * Keeps the reader's display settings in a private preference store and hands them out through one
 * shared instance. Every getter reads the store again, so a value set anywhere is seen by the next
 * read. Writes use apply(), which updates memory at once and saves to disk in the background. The
 * text size default is worked out at each read: 16sp at a scaledDensity of 3.0 gives 48 px.
 */
package com.galrovex.woairead.ui.view.page

import android.content.Context
import com.galrovex.woairead.app.App
import com.galrovex.woairead.utils.UiUtils

/**
 * Reader settings, kept in SharedPreferences "read_setting".
 */
class ReadSettingManager private constructor() {
    /**
     * App.app is read here, when the first getInstance() call builds the manager.
     */
    private val sp = App.app.getSharedPreferences("read_setting", Context.MODE_PRIVATE)

    /**
     * Nothing in this class writes night mode or full screen; with nothing stored both read false.
     */
    val isNightMode: Boolean
        get() = sp.getBoolean(NIGHT_MODE, false)

    val isFullScreen: Boolean
        get() = sp.getBoolean(FULL_SCREEN, false)

    /** 0 means not set. */
    var brightness: Int
        get() = sp.getInt(BRIGHTNESS, 0)
        set(value) = sp.edit().putInt(BRIGHTNESS, value).apply()

    /** In px. */
    var textSize: Int
        get() = sp.getInt(TEXT_SIZE, UiUtils.sp2px(16f))
        set(value) = sp.edit().putInt(TEXT_SIZE, value).apply()

    /**
     * Stored as the enum ordinal, so reordering the PageStyle or PageMode constants changes what
     * saved values mean.
     */
    var pageStyle: PageStyle
        get() = PageStyle.values()[sp.getInt(PAGE_STYLE, 0)]
        set(value) = sp.edit().putInt(PAGE_STYLE, value.ordinal).apply()

    val pageMode: PageMode
        get() = PageMode.values()[sp.getInt(PAGE_MODE, 0)]

    fun setPageMode(mode: PageMode) {
        sp.edit().putInt(PAGE_MODE, mode.ordinal).apply()
    }

    companion object {
        private const val NIGHT_MODE = "night_mode"
        private const val FULL_SCREEN = "full_screen"
        private const val BRIGHTNESS = "brightness"
        private const val TEXT_SIZE = "text_size"
        private const val PAGE_STYLE = "page_style"
        private const val PAGE_MODE = "page_mode"

        private var instance: ReadSettingManager? = null

        fun getInstance(): ReadSettingManager {
            // The manager is built on the first call and reused by every later one.
            return instance ?: ReadSettingManager().also { instance = it }
        }
    }
}
