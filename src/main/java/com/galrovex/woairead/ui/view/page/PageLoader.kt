/*
 * Turns a book's chapter text into pages and draws the current page with its title, battery level,
 * clock and page number. refreshChapterList must run first: until it does, openChapter and
 * saveRecord return at once. openChapter reads the chapter text, layout splits it into lines and
 * pages for the view's size, and next and prev move pagePos or change chapter. Each change is
 * reported through OnPageChangeListener and redrawn by invalidating pageView. After closeBook,
 * refreshing and opening stay disabled.
 */
package com.galrovex.woairead.ui.view.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.galrovex.woairead.common.db.BookRepository
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.utils.UiUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lays out the current chapter of collBook into pages for its PageView. Chapter texts are read
 * from BookRepository; a chapter not saved yet is asked for through requestChapters and opened
 * again by openChapter once it is saved. The reading position is kept per book in
 * SharedPreferences "book_record".
 */
class PageLoader(private val pageView: PageView, collBook: CollBookBean?) {

    /**
     * onChapterChange comes before a chapter opens. requestChapters gets one chapter whose text is
     * not stored. onCategoryFinish gets the whole list after each refresh. onPageCountChange
     * follows every layout.
     */
    interface OnPageChangeListener {
        fun onChapterChange(pos: Int)
        fun requestChapters(requestChapters: List<TxtChapter>)
        fun onCategoryFinish(chapters: List<TxtChapter>)
        fun onPageCountChange(count: Int)
        fun onPageChange(pos: Int)
    }

    /**
     * A null book becomes an empty bean. The saved position is read only once, in init, so
     * replacing collBook later does not reload it.
     */
    var collBook: CollBookBean = collBook ?: CollBookBean()
    var chapterPos = 0
        private set
    var pagePos = 0
        private set
    /** STATUS_LOADING, STATUS_FINISH or STATUS_ERROR (no chapters / empty chapter). */
    var pageStatus = STATUS_LOADING
        private set

    private var listener: OnPageChangeListener? = null
    private var chapterList: List<TxtChapter> = ArrayList()
    /**
     * Gate for openChapter, saveRecord and chapter turns; set only by refreshChapterList.
     */
    private var isChapterListPrepare = false
    /**
     * Set by the first openChapter. Later refreshes then keep the current page, and onSizeChanged
     * lays out only once it is set.
     */
    private var isChapterOpen = false
    /**
     * Set by closeBook and never cleared.
     */
    private var isClose = false
    /** Open the chapter on its last page (turning back from the next chapter). */
    private var toLastPage = false
    /**
     * Null while the chapter is not stored or there is no chapter.
     */
    private var content: String? = null
    /**
     * Each page holds at most linesPerPage lines.
     */
    private var pages: List<List<String>> = ArrayList()
    private var battery = 100

    private val settings = ReadSettingManager.getInstance()
    private var pageStyle = settings.pageStyle
    /**
     * Keys are the book id plus a suffix, e.g. "42_chapter" for goods_id 42.
     */
    private val record = pageView.context.getSharedPreferences("book_record", Context.MODE_PRIVATE)
    private val bookId: String
        get() = collBook.goods_id.toString()

    private val margin = UiUtils.dip2px(16f)
    private val tipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = UiUtils.sp2px(12f).toFloat() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = settings.textSize.toFloat() }
    /**
     * Example: margin 48 and tip text 36 give 48 + 72 = 120 px for each of the title and status
     * rows.
     */
    private val tipHeight: Int
        get() = margin + (tipPaint.textSize * 2).toInt()
    private val lineHeight: Float
        get() = textPaint.textSize * 1.6f

    /** Height of the text area between the title and the status line. */
    internal val contentHeight: Int
        get() = pageView.height - 2 * tipHeight

    init {
        // A saved chapter out of range is reset by refreshChapterList; a saved page out of range
        // is clamped by layout.
        chapterPos = record.getInt(bookId + KEY_CHAPTER, 0)
        pagePos = record.getInt(bookId + KEY_PAGE, 0)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    /** Takes the chapters from collBook.bookChapters and opens the current one. */
    fun refreshChapterList() {
        if (isClose) return
        chapterList = collBook.bookChapters.map { TxtChapter(it.id, it.title, it.is_read, it.is_test) }
        isChapterListPrepare = true
        // A shorter or empty list restarts at the beginning; an empty list then ends in
        // STATUS_ERROR in openChapter.
        if (chapterPos >= chapterList.size) {
            chapterPos = 0
            pagePos = 0
        }
        listener?.onCategoryFinish(chapterList)
        // Only the first refresh opens a chapter, so a refresh after chapters arrive keeps the
        // reader's place.
        if (!isChapterOpen) {
            listener?.onChapterChange(chapterPos)
            openChapter()
        }
    }

    fun openChapter() {
        if (isClose || !isChapterListPrepare) return
        isChapterOpen = true
        // Looked up by book id and chapter title.
        content = chapterList.getOrNull(chapterPos)?.let { BookRepository.getInstance().getChapterInfo(bookId, it.title) }
        if (chapterList.isEmpty()) {
            pageStatus = STATUS_ERROR
        } else if (content == null) {
            pageStatus = STATUS_LOADING
            // The status stays loading; the caller must call openChapter again once the chapter is
            // stored.
            listener?.requestChapters(listOf(chapterList[chapterPos]))
        }
        // Runs even without text, so a page count of 0 is reported.
        layout()
    }

    fun skipToChapter(pos: Int) {
        toLastPage = false
        changeChapter(pos)
    }

    fun skipPreChapter(): Boolean {
        if (chapterPos - 1 < 0) return false
        skipToChapter(chapterPos - 1)
        return true
    }

    fun skipNextChapter(): Boolean {
        if (chapterPos + 1 >= chapterList.size) return false
        skipToChapter(chapterPos + 1)
        return true
    }

    /**
     * Unlike tipPaint, the value goes to the paint without conversion. pagePos is kept and clamped
     * by layout, so the same page number may show other text.
     */
    fun setTextSize(textSize: Int) {
        textPaint.textSize = textSize.toFloat()
        settings.textSize = textSize
        layout()
    }

    /**
     * Only stored in the settings; this class never reads the mode.
     */
    fun setPageMode(pageMode: PageMode) {
        settings.setPageMode(pageMode)
        pageView.invalidate()
    }

    fun setPageStyle(pageStyle: PageStyle) {
        this.pageStyle = pageStyle
        settings.pageStyle = pageStyle
        pageView.invalidate()
    }

    fun updateBattery(level: Int) {
        battery = level
        pageView.invalidate()
    }

    fun updateTime() {
        pageView.invalidate()
    }

    /**
     * Saves nothing before the chapters are ready, so an unloaded book cannot overwrite its saved
     * place with zeros. It also saves nothing after closeBook, so save first.
     */
    fun saveRecord() {
        if (!isChapterListPrepare) return
        record.edit().putInt(bookId + KEY_CHAPTER, chapterPos).putInt(bookId + KEY_PAGE, pagePos).apply()
    }

    /**
     * Dropping the listener ends all callbacks.
     */
    fun closeBook() {
        isClose = true
        isChapterListPrepare = false
        isChapterOpen = false
        listener = null
        chapterList = ArrayList()
        pages = ArrayList()
        content = null
    }

    /** Next page, or the first page of the next chapter. */
    internal fun next(): Boolean {
        // Pages inside a chapter can only be turned once the chapter is laid out.
        if (pageStatus == STATUS_FINISH && pagePos < pages.size - 1) {
            pagePos++
            listener?.onPageChange(pagePos)
            pageView.invalidate()
            return true
        }
        // False at the last chapter.
        return skipNextChapter()
    }

    /** Previous page, or the last page of the previous chapter. */
    internal fun prev(): Boolean {
        if (pageStatus == STATUS_FINISH && pagePos > 0) {
            pagePos--
            listener?.onPageChange(pagePos)
            pageView.invalidate()
            return true
        }
        if (chapterPos - 1 < 0) return false
        // Read by layout to land on the last page of the previous chapter.
        toLastPage = true
        changeChapter(chapterPos - 1)
        return true
    }

    /** Lays the chapter out again for a new view size. */
    internal fun onSizeChanged() {
        // Nothing is laid out before the first chapter opens.
        if (isChapterOpen) layout()
    }

    /**
     * offset is the auto-scroll distance in pixels. The page is drawn that far up, with the next
     * page following below it, clipped to the content area so the text never covers the title or
     * status rows.
     */
    internal fun draw(canvas: Canvas, offset: Int) {
        canvas.drawColor(pageStyle.bgColor)
        tipPaint.color = pageStyle.fontColor
        textPaint.color = pageStyle.fontColor
        val width = pageView.width
        val height = pageView.height
        // Falls back to the book name when there is no chapter.
        val title = chapterList.getOrNull(chapterPos)?.title ?: collBook.goods_name
        // A baseline of margin minus ascent puts the top of the text at the margin.
        canvas.drawText(title, margin.toFloat(), margin - tipPaint.ascent(), tipPaint)
        val bottom = (height - margin).toFloat() - tipPaint.descent()
        // The clock is read at draw time, so updateTime only needs a redraw.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        canvas.drawText("$battery%  $time", margin.toFloat(), bottom, tipPaint)
        if (pageStatus == STATUS_FINISH) {
            // One-based, e.g. "3/12".
            val pageTip = "${pagePos + 1}/${pages.size}"
            canvas.drawText(pageTip, width - margin - tipPaint.measureText(pageTip), bottom, tipPaint)
        }
        when (pageStatus) {
            STATUS_LOADING -> drawCenter(canvas, "正在加载中...")
            STATUS_ERROR -> drawCenter(canvas, "暂无内容")
            else -> {
                canvas.save()
                canvas.clipRect(0, tipHeight, width, tipHeight + contentHeight)
                drawPage(canvas, pages[pagePos], tipHeight - offset.toFloat())
                if (offset > 0 && pagePos + 1 < pages.size) {
                    // The next page starts where the current content area ends.
                    drawPage(canvas, pages[pagePos + 1], (tipHeight + contentHeight - offset).toFloat())
                }
                canvas.restore()
            }
        }
    }

    private fun drawPage(canvas: Canvas, lines: List<String>, top: Float) {
        // First baseline, so the top of the first line sits at top.
        var y = top - textPaint.ascent()
        for (line in lines) {
            canvas.drawText(line, margin.toFloat(), y, textPaint)
            y += lineHeight
        }
    }

    private fun drawCenter(canvas: Canvas, text: String) {
        // Centred horizontally; half the height is used as the baseline.
        val x = (pageView.width - textPaint.measureText(text)) / 2
        canvas.drawText(text, x, pageView.height / 2f, textPaint)
    }

    private fun changeChapter(pos: Int) {
        // An index outside the list leaves chapter and page unchanged.
        if (pos !in chapterList.indices) return
        chapterPos = pos
        // Reset to the first page; toLastPage overrides this in layout.
        pagePos = 0
        listener?.onChapterChange(pos)
        openChapter()
    }

    /** Splits the chapter text into lines of the view width and pages of the view height. */
    private fun layout() {
        val text = content
        // Not measured yet: laid out again from onSizeChanged.
        if (text != null && (pageView.width <= 2 * margin || contentHeight <= 0)) {
            pageStatus = STATUS_LOADING
            return
        }
        if (text != null) {
            pages = splitPages(text)
            // Text with only blank paragraphs gives no pages, and so STATUS_ERROR.
            pageStatus = if (pages.isEmpty()) STATUS_ERROR else STATUS_FINISH
            // Example: 12 pages puts pagePos at 11.
            if (toLastPage) pagePos = pages.size - 1
            toLastPage = false
            // Example: a saved page 30 with 12 pages becomes 11.
            pagePos = pagePos.coerceIn(0, Math.max(0, pages.size - 1))
        } else {
            // pageStatus is left as openChapter set it.
            pages = ArrayList()
        }
        listener?.onPageCountChange(pages.size)
        if (pageStatus == STATUS_FINISH) listener?.onPageChange(pagePos)
        pageView.invalidate()
    }

    private fun splitPages(text: String): List<List<String>> {
        val width = (pageView.width - 2 * margin).toFloat()
        // Example: 1680 / 64 = 26.25, so 26 lines per page, and never fewer than 1.
        val linesPerPage = Math.max(1, (contentHeight / lineHeight).toInt())
        val lines = ArrayList<String>()
        for (paragraph in text.split("\n")) {
            // Blank paragraphs are dropped, so no empty lines appear between paragraphs.
            if (paragraph.isBlank()) continue
            var start = 0
            while (start < paragraph.length) {
                // breakText counts the characters that fit the width. The minimum of 1 keeps the
                // loop moving when a single character is wider than the width.
                val count = Math.max(1, textPaint.breakText(paragraph, start, paragraph.length, true, width, null))
                lines.add(paragraph.substring(start, start + count))
                start += count
            }
        }
        // The last page may be shorter: 60 lines at 26 per page give pages of 26, 26 and 8.
        return lines.chunked(linesPerPage)
    }

    companion object {
        const val STATUS_LOADING = 1
        const val STATUS_FINISH = 2
        const val STATUS_ERROR = 3

        private const val KEY_CHAPTER = "_chapter"
        private const val KEY_PAGE = "_page"
    }
}
