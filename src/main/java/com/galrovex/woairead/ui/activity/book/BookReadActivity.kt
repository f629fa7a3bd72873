/*
 * Drives a full-screen book reader: it reads a book from the intent, gets a PageLoader from the
 * page view, and wires the loader, a chapter drawer and the top and bottom menus together. The
 * chapter directory is requested through one presenter and handed to the loader in
 * onDirectoryList. When the loader later asks for chapter text, a second presenter fetches it, and
 * onBookContent opens the chapter. Text size, page style, page mode and brightness controls act on
 * the loader and on ReadSettingManager. A broadcast receiver feeds battery and clock updates into
 * the loader, and onDestroy releases the presenters, receiver, loader and view.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookReadDirectoryAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.db.BookRepository
import com.galrovex.woairead.contract.BookDirectoryListContract
import com.galrovex.woairead.contract.BookReadContract
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.entity.BookChapterBean
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.setTopImage
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookDirectoryListPresenter
import com.galrovex.woairead.presenter.BookReadPresenter
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.ui.popup.BuyBookPayPopup
import com.galrovex.woairead.ui.view.page.PageLoader
import com.galrovex.woairead.ui.view.page.PageMode
import com.galrovex.woairead.ui.view.page.PageStyle
import com.galrovex.woairead.ui.view.page.PageView
import com.galrovex.woairead.ui.view.page.ReadSettingManager
import com.galrovex.woairead.ui.view.page.TxtChapter
import com.galrovex.woairead.utils.BrightnessUtils
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.ScreenUtils
import com.galrovex.woairead.utils.StringUtils
import com.galrovex.woairead.utils.SystemBarUtils
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.activity_book_read.*

import org.greenrobot.eventbus.EventBus

class BookReadActivity : BaseActivity(), BookDirectoryListContract.View, BookReadContract.View,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, CommonContract.View,
        BaseQuickAdapter.OnItemClickListener, BuyBookPayPopup.PayListener {
    /**
     * Starts true and nothing in this class changes it; it gates both saving the fetched chapter
     * list to BookRepository and saving the reading record in onPause.
     */
    private var isCollected = true
    /**
     * Chapter position to jump to once the directory arrives; -1 means no jump. onCategoryFinish
     * resets it to -1 after the jump, so a later directory refresh does not jump again.
     */
    var index: Int = -1
    private var isNightMode: Boolean = false
    /**
     * Decides whether the navigation bar is hidden and shown together with the status bar.
     */
    private var isFullScreen = true
    /**
     * A stored value of 0 means no brightness was saved; configView then falls back to the
     * system's manual brightness.
     */
    private var mBrightness: Int = 0
    /**
     * The four menu animations are loaded once by initMenuAnim; whether this one is initialized
     * serves as the flag for all four.
     */
    internal lateinit var mTopInAnim: Animation
    private lateinit var mTopOutAnim: Animation
    private lateinit var mBottomInAnim: Animation
    private lateinit var mBottomOutAnim: Animation

    /**
     * Holds the chapter list shown in the drawer; its positions match chapter indexes, so a
     * clicked position can be passed straight to skipToChapter.
     */
    internal lateinit var mAdapter: BookReadDirectoryAdapter
    /**
     * Built from read_pv_page in configView. The broadcast receiver and every listener dereference
     * it, so it must be assigned before the receiver is registered or any listener fires.
     */
    internal lateinit var mPageLoader: PageLoader
    /**
     * Taken from the book's goods_id, or 0 when the intent carries no book; it is sent with every
     * directory, content, progress and bookshelf request.
     */
    var bookId: Int = 0 //商品id
    private lateinit var mBookDirectoryListPresenter: BookDirectoryListPresenter
    internal lateinit var mBookReadPresenter: BookReadPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mBuyBookPayPopup: BuyBookPayPopup
    var mCollBook: CollBookBean? = null

    private var isRegistered: Boolean = false
    /**
     * Battery broadcasts pass EXTRA_LEVEL to the loader, defaulting to 0 when the extra is absent;
     * time-tick broadcasts refresh the loader's clock.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_BATTERY_CHANGED) {
                val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                mPageLoader!!.updateBattery(level)
            } else if (intent.action == Intent.ACTION_TIME_TICK) {
                mPageLoader!!.updateTime()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_book_read

    /**
     * Sets up the view in dependency order. The bars and menus are prepared first, the book is
     * read from the intent, the page loader is created, and the controls are synced to the saved
     * settings. Listeners that need the loader and adapter are attached last.
     */
    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK)
        SystemBarUtils.transparentStatusBar(this)
        hideSystemBar()
        initTopMenu()
        initBottomMenu()
        mCollBook = intent.getParcelableExtra(EXTRA_COLL_BOOK)
        bookId = mCollBook?.goods_id ?: 0
        // Defaults to -1 when the caller passes no index, which means no chapter jump.
        index = intent.getIntExtra(EXTRA_INDEX, -1)
        isNightMode = ReadSettingManager.getInstance().isNightMode
        isFullScreen = ReadSettingManager.getInstance().isFullScreen
        // Forces software rendering of the page view only on API levels 11 through 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            read_pv_page.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        iv_back.setOnClickListener(this)
        tv_directory.setOnClickListener(this)
        tv_brightness.setOnClickListener(this)
        tv_setting.setOnClickListener(this)
        tv_size_min.setOnClickListener(this)
        tv_size_center.setOnClickListener(this)
        tv_size_big.setOnClickListener(this)
        tv_page_left_right.setOnClickListener(this)
        tv_page_top_bottom.setOnClickListener(this)
        tv_sign_in.setOnClickListener(this)
        tv_add_bookshelf.setOnClickListener(this)
        tv_pre_chapter.setOnClickListener(this)
        tv_next_chapter.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
        // Registered before the style radio buttons are checked below, so syncing a button also
        // applies its style to the loader through onCheckedChanged.
        rg_bg_color.setOnCheckedChangeListener(this)
        tv_book_name.text = mCollBook?.goods_name ?: ""
        // mCollBook may still be null at this point; the null is passed straight to the view.
        mPageLoader = read_pv_page.getPageLoader(mCollBook)
        // Locked closed so the drawer cannot be swiped open. The directory button still opens it
        // in code, and a chapter click closes it.
        dl_slide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        dl_slide.setFocusableInTouchMode(false)
        // Uses the same is_add == 1 test that onClick uses before sending the add request.
        tv_add_bookshelf.setGone(mCollBook!=null&&mCollBook?.is_add==1)
        // Uses is_buy == 1; after a payment onPaySuccess sets is_buy to 2 and hides the button.
        tv_buy.setGone(mCollBook!=null&&mCollBook?.is_buy==1)
        //章节列表
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        mAdapter = BookReadDirectoryAdapter(R.layout.item_book_read_directory)
        //填充章节列表
        mAdapter.setOnItemClickListener(this)
        recyclerView.setAdapter(mAdapter)
        mBrightness = ReadSettingManager.getInstance().brightness
        // Example: a saved value of 0 is replaced by the current system manual brightness, which
        // then positions the seek bar.
        mBrightness = if (mBrightness == 0) BrightnessUtils.getManualScreenBrightness(this) else mBrightness
        sb_brightness_progress.progress = mBrightness
        // The saved size is in pixels, converted back to sp. Only 13, 16 and 20, the values the
        // three size buttons write, highlight a button; any other size leaves none highlighted.
        when (UiUtils.px2sp(ReadSettingManager.getInstance().textSize)) {
            13 -> {
                tv_size_min.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_min.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            }
            16 -> {
                tv_size_center.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_center.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            }
            20 -> {
                tv_size_big.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_big.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            }
        }
        // Styles map to the five radio buttons by ordinal 0 to 4. Checking a button fires the
        // group listener, which sets the same style on the loader again.
        val pageStyle: PageStyle = ReadSettingManager.getInstance().pageStyle
        when (pageStyle) {
            PageStyle.values()[0] -> {
                rb_first.isChecked = true//默认

            }
            PageStyle.values()[1] ->
                rb_second.isChecked = true
            PageStyle.values()[2] ->
                rb_third.isChecked = true
            PageStyle.values()[3] ->
                rb_fourth.isChecked = true
            PageStyle.values()[4] ->
                rb_fifth.isChecked = true
            else -> {}
        }
        when (ReadSettingManager.getInstance().pageMode) {
            PageMode.COVER -> {
                tv_page_left_right.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_page_top_bottom.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_page_left_right.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                tv_page_top_bottom.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            // Besides highlighting the top-bottom button, this branch checks rb_second, which
            // through the radio listener applies style ordinal 1.
            PageMode.SCROLL -> {
                rb_second.isChecked = true
                tv_page_left_right.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_page_top_bottom.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_page_left_right.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_page_top_bottom.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            }
        }
        // Must run after mPageLoader and mAdapter are assigned, because the listeners it installs
        // use both.
        initListener()
    }

    /**
     * Registers the receiver for battery and clock updates and creates the presenters and payment
     * popup. Everything created here is released in onDestroy.
     */
    override fun configData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive can run right away with the
        // current level; mPageLoader must already exist.
        registerReceiver(mReceiver, intentFilter)

        // Each presenter takes this activity as its view; all three are detached in onDestroy.
        mBookDirectoryListPresenter = BookDirectoryListPresenter(this)
        mBookDirectoryListPresenter.setTag(this)

        mBookReadPresenter = BookReadPresenter(this)
        mBookReadPresenter.setTag(this)

        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)

        mBuyBookPayPopup = BuyBookPayPopup(this)
        mBuyBookPayPopup.mPayListener = this
    }

    override fun initData() {
        // Uses the presenter created in configData, so configData must run first. The reply comes
        // back through onDirectoryList, or showApiError on failure.
        mBookDirectoryListPresenter.getData(bookId, 1, 99999)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
        //返回
            R.id.iv_back -> finish()
        //目录
            R.id.tv_directory -> {
                // Scrolls the drawer list to the loader's current chapter before opening it.
                // toggleMenu flips the menus, so it hides them here when they are showing.
                recyclerView.scrollToPosition(mPageLoader.chapterPos)
                toggleMenu(true)
                dl_slide.openDrawer(Gravity.START)
            }
        //亮度
            R.id.tv_brightness -> {
                // Brightness and settings act as exclusive tabs that share the area normally used
                // by ll_chapter. Closing the menu in toggleMenu restores the chapter panel and
                // clears both tab highlights.
                tv_brightness.setTopImage(R.mipmap.ic_read_brightness_select)
                tv_brightness.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                tv_setting.setTopImage(R.mipmap.ic_read_setting)
                tv_setting.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
                ll_brightness.visible()
                ll_chapter.gone()
                ll_setting.gone()
            }
        //设置
            R.id.tv_setting -> {
                tv_brightness.setTopImage(R.mipmap.ic_read_brightness)
                tv_brightness.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
                tv_setting.setTopImage(R.mipmap.ic_read_setting_select)
                tv_setting.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                ll_setting.visible()
                ll_chapter.gone()
                ll_brightness.gone()
            }
        //字体大小-最小
            R.id.tv_size_min -> {
                // Writes 13 sp as pixels, one of the three values configView recognises when
                // highlighting a size button.
                mPageLoader.setTextSize(UiUtils.sp2px(13f))
                tv_size_min.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_center.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_big.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_min.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                tv_size_center.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_size_big.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        //字体大小-中等
            R.id.tv_size_center -> {
                mPageLoader.setTextSize(UiUtils.sp2px(16f))
                tv_size_min.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_center.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_big.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_min.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_size_center.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                tv_size_big.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        //字体大小-大
            R.id.tv_size_big -> {
                mPageLoader.setTextSize(UiUtils.sp2px(20f))
                tv_size_min.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_center.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_size_big.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_size_min.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_size_center.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_size_big.setTextColor(ContextCompat.getColor(this, R.color.app_color))
            }
        //翻页-左右
            R.id.tv_page_left_right -> {
                // Turning the flag off as well as stopping keeps onResume from restarting auto
                // scroll.
                read_pv_page.stopAutoScroll()
                read_pv_page.setAutoScroll(false)
                mPageLoader.setPageMode(PageMode.COVER)
                tv_page_left_right.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_page_top_bottom.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_page_left_right.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                tv_page_top_bottom.setTextColor(ContextCompat.getColor(this, R.color.white))
                toggleMenu(true)
            }
        //翻页-上下
            R.id.tv_page_top_bottom -> {
                // Starting auto scroll sets the state that onPause and onResume check to stop and
                // restart it.
                mPageLoader.setPageMode(PageMode.SCROLL)
                tv_page_left_right.setBackgroundResource(R.drawable.bg_gray_4a_radius_14)
                tv_page_top_bottom.setBackgroundResource(R.drawable.bg_main_border_radius_14)
                tv_page_left_right.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_page_top_bottom.setTextColor(ContextCompat.getColor(this, R.color.app_color))
                read_pv_page.startAutoScroll()
                toggleMenu(true)
            }
        //阅读签到
            R.id.tv_sign_in -> {
                // Passes the book, the id of the chapter at the adapter's readIndex, and a 1-based
                // page number (pagePos 0 becomes 1). The adapter's data must be non-empty and
                // readIndex in range.
                Intent(this, SignInBookActivity::class.java)
                        .putExtra(Constant.DATA, mCollBook)
                        .putExtra(Constant.ID, mAdapter.data[mAdapter.readIndex].id)
                        .putExtra(Constant.INDEX, mPageLoader.pagePos + 1).apply {
                            startActivity(this)
                        }
            }
        //加入书架
            R.id.tv_add_bookshelf -> {
                // The request goes out only when is_add == 1; otherwise the user is told the book
                // is already on the shelf.
                if (mCollBook!=null&&mCollBook?.is_add==1) {
                    loading()
                    // The loading indicator is dismissed in onOptionSuccess or showApiError,
                    // whichever returns.
                    mCommonPresenter.option(Api.ADD_BOOKSHELF, HttpParams("goods_id", bookId.toString()))
                }else{
                    toast("已加入书架")
                }
            }
        //上一章
            R.id.tv_pre_chapter -> {
                // The drawer highlight moves only when the loader reports that the skip happened.
                if (mPageLoader!!.skipPreChapter()) {
                    mAdapter.setDirectoryIndex(mPageLoader!!.chapterPos)
                }
            }
        //下一章
            R.id.tv_next_chapter -> {
                if (mPageLoader!!.skipNextChapter()) {
                    mAdapter.setDirectoryIndex(mPageLoader!!.chapterPos)
                }
            }
        //buy_btn
            R.id.tv_buy -> {
                // A missing book yields an empty price and a cost of 0 for the popup.
                mBuyBookPayPopup.setData(mCollBook?.android_price ?: "", mCollBook?.cost_point ?: 0, bookId)
                mBuyBookPayPopup.showPopupWindow()
            }
        }
    }


    /**
     * Closes the drawer first, then jumps to the clicked position, which is also the chapter
     * index.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        dl_slide.closeDrawer(GravityCompat.START)
        mPageLoader.skipToChapter(position)
    }

    /**
     * 切换背景颜色
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Maps each radio button to PageStyle ordinals 0 through 4; an id outside these five is
        // ignored.
        when (checkedId) {
            R.id.rb_first -> {
                mPageLoader.setPageStyle(PageStyle.values()[0])
            }
            R.id.rb_second -> {
                mPageLoader.setPageStyle(PageStyle.values()[1])
            }
            R.id.rb_third -> {
                mPageLoader.setPageStyle(PageStyle.values()[2])
            }
            R.id.rb_fourth -> {
                mPageLoader.setPageStyle(PageStyle.values()[3])
            }
            R.id.rb_fifth -> {
                mPageLoader.setPageStyle(PageStyle.values()[4])
            }

        }
    }

    /**
     * From KitKat on, sizes the placeholder view to the status bar height, so the top menu starts
     * below the bar.
     */
    private fun initTopMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view_status_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this))
        }
    }

    /**
     * In full screen the bottom menu is lifted by the navigation bar height so it sits above the
     * bar; otherwise the margin is reset to 0.
     */
    private fun initBottomMenu() {
        if (ReadSettingManager.getInstance().isFullScreen) {
            val params: ViewGroup.MarginLayoutParams = ll_bottom_menu.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = ScreenUtils.getNavigationBarHeight()
            ll_bottom_menu.layoutParams = params
        } else {
            val params: ViewGroup.MarginLayoutParams = ll_bottom_menu.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = 0
            ll_bottom_menu.layoutParams = params
        }
    }

    private fun initListener() {
        mPageLoader!!.setOnPageChangeListener(object : PageLoader.OnPageChangeListener {
            override fun onChapterChange(pos: Int) {
                // Moves the drawer highlight immediately; the seek bar update is queued with post
                // onto the bar's message queue.
                mAdapter.setDirectoryIndex(pos)
                sb_chapter_progress.post { sb_chapter_progress.progress = pos }
            }

            // Content for the chapters the loader needs is fetched by the presenter; when it
            // arrives, onBookContent opens the chapter.
            override fun requestChapters(requestChapters: List<TxtChapter>) {
                mBookReadPresenter.getBookContent(bookId, requestChapters)
                tv_page_tip.gone()
            }

            // Converts each title with StringUtils.convertCC, then replaces the drawer list and
            // applies any pending index jump. The seek bar max becomes size minus one, floored at
            // 0. Example: 120 chapters give max 119, and the tip shows "1/120" at progress 0; an
            // empty list gives max 0.
            override fun onCategoryFinish(chapters: List<TxtChapter>) {
                for (chapter in chapters) {
                    chapter.title = StringUtils.convertCC(chapter.title, read_pv_page!!.context)
                }
                mAdapter.data.clear()
                mAdapter.data.addAll(chapters)
                mAdapter.notifyDataSetChanged()

                //如果是目录列表中的条目
                if (index >= 0) {
                    mPageLoader!!.skipToChapter(index)
                    index = -1//特别注意恢复原位
                }

                sb_chapter_progress.max = Math.max(0, chapters.size - 1)
                sb_chapter_progress!!.progress = 0
            }

            override fun onPageCountChange(count: Int) {
                // 加载中或出错时禁止拖动章节进度
                sb_chapter_progress!!.isEnabled = mPageLoader!!.pageStatus != 1 && mPageLoader!!.pageStatus != 3
            }

            // Sends the page position with the current chapter position on every page change.
            override fun onPageChange(pos: Int) {
                mBookReadPresenter!!.settingProgress(bookId, pos, mPageLoader!!.chapterPos)
            }

        })

        //设置点击监听
        read_pv_page!!.setTouchListener(object : PageView.TouchListener {
            override fun cancel() {}
            // Returns false when this touch closed a visible menu, and true when the menu was
            // already hidden; either way the system bars are hidden again.
            override fun onTouch(): Boolean {
                return !hideReadMenu()
            }

            // A tap in the page centre opens or closes the menus.
            override fun center() {
                toggleMenu(true)
            }

            override fun prePage() {}
            override fun nextPage() {}

        })


        sb_chapter_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The tip appears only while the bottom menu is visible and shows a 1-based position
            // out of the chapter count. Example: progress 4 with max 119 shows "5/120".
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (ll_bottom_menu.visibility == View.VISIBLE) {
                    tv_page_tip.text = "${progress + 1}/${sb_chapter_progress.max + 1}"
                    tv_page_tip.visibility = View.VISIBLE
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {/*donothing*/
            }

            // Jumps only when the released position differs from the current chapter, so releasing
            // on the same chapter does not reload it.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progress = sb_chapter_progress.progress
                if (progress != mPageLoader!!.chapterPos) {
                    mPageLoader!!.skipToChapter(progress)
                }
                tv_page_tip.visibility = View.GONE
            }
        })

        sb_brightness_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Brightness is applied and saved only when the user lets go. A saved 0 reads back as
            // unset in configView and falls back to the system brightness.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progress = seekBar.progress
                BrightnessUtils.setBrightness(this@BookReadActivity, progress)
                ReadSettingManager.getInstance().brightness = progress
            }
        })

    }

    /** 隐藏阅读界面的菜单显示 */
    private fun hideReadMenu(): Boolean {
        // Always re-hides the system bars. Returns true only if the menus were visible and have
        // just been closed.
        hideSystemBar()
        if (ll_top_menu.visibility == View.VISIBLE) {
            toggleMenu(true)
            return true
        }
        return false
    }


    /** 显示系统栏 */
    private fun showSystemBar() {
        //显示
        SystemBarUtils.showUnStableStatusBar(this)

        // The navigation bar is shown only in full-screen mode, matching hideSystemBar.
        if (isFullScreen) {
            SystemBarUtils.showUnStableNavBar(this)
        }
    }


    /** 隐藏系统栏 */
    private fun hideSystemBar() {
        SystemBarUtils.hideStableStatusBar(this)

        if (isFullScreen) {
            SystemBarUtils.hideStableNavBar(this)
        }
    }

    /**
     * Closes the menus if the top menu is visible, otherwise opens them and shows the system bars.
     * Closing sets visibility to GONE after starting the out animations, restores the chapter
     * panel and clears the tab highlights. hideStatusBar matters only on closing, and every caller
     * in this class passes true.
     */
    private fun toggleMenu(hideStatusBar: Boolean) {
        initMenuAnim()

        if (ll_top_menu.visibility == View.VISIBLE) {
            ll_top_menu.startAnimation(mTopOutAnim)
            ll_bottom_menu.startAnimation(mBottomOutAnim)
            ll_top_menu.visibility = View.GONE
            ll_bottom_menu.visibility = View.GONE
            tv_page_tip.visibility = (View.GONE)
            ll_chapter.visible()
            ll_brightness.gone()
            ll_setting.gone()
            tv_brightness.setTopImage(R.mipmap.ic_read_brightness)
            tv_brightness.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
            tv_setting.setTopImage(R.mipmap.ic_read_setting)
            tv_setting.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
            if (hideStatusBar)
                hideSystemBar()
        } else {
            ll_top_menu.visibility = View.VISIBLE
            ll_bottom_menu.visibility = View.VISIBLE
            ll_top_menu.startAnimation(mTopInAnim)
            ll_bottom_menu.startAnimation(mBottomInAnim)
            showSystemBar()
        }
    }

    private fun initMenuAnim() {
        // Returns early after the first call; all four animations are assigned together, so one
        // check covers them.
        if (::mTopInAnim.isInitialized) return

        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in)
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out)
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in)
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out)
        //隐藏，显示
        mTopOutAnim.duration = 200
        mBottomOutAnim.duration = 200
    }

    // ---------------------BookDirectoryListContract.View-----------------------------------
    override fun onDirectoryList(data: ListDataBean<BookChapterBean>) {
        // Replaces the chapter list on the loader's book and asks the loader to refresh. When the
        // book is collected, the same list is saved asynchronously to BookRepository.
        mPageLoader.collBook.bookChapters = data.data
        mPageLoader.refreshChapterList()
        if (isCollected) {
            BookRepository.getInstance().saveBookChaptersWithAsync(data.data)
        }
    }

    override fun onMoreDirectoryList(data: ListDataBean<BookChapterBean>) {
    }

    //------------------------BookDirectoryListContract.View end-----------------------------------------
    override fun showApiError(e: ApiException) {
        // Handles failures from every presenter the same way: it dismisses the loading indicator
        // and logs the error, without showing a message.
        hideLoading()
        logE(e.toString(),"BookReadActivity")
    }

    //-----------------------------CommonContract.View-------------------------------------------
    override fun onOptionSuccess(data: String, type: Int) {
        // Shows the server's message, hides the add button and posts EVENT_BUS_ADD_BOOKSHELF on
        // the default EventBus.
        hideLoading()
        toast(data)
        tv_add_bookshelf.gone()
        EventBus.getDefault().post(Constant.EVENT_BUS_ADD_BOOKSHELF)
    }

    //-----------------------------CommonContract.View end-------------------------------------------
    // ------------------------------PayListener----------------------------------------------------
    override fun onPaySuccess() {
        // Marks the book bought with is_buy 2, which differs from the 1 that shows the buy button,
        // then reopens the current chapter.
        tv_buy.gone()
        mCollBook?.is_buy = 2
        mPageLoader.openChapter()
    }

    // ---------------------------BookReadContract.View--------------------------------------------
    override fun onBookContent() {
        // Opens the chapter only while the loader's status is 1; content arriving in any other
        // status is not acted on here.
        if (mPageLoader.pageStatus == 1) {
            mPageLoader.openChapter()
            mAdapter.setDirectoryIndex(mPageLoader.chapterPos)
        }
    }

    /**
     * Saves the reading record only for collected books. Auto scroll is stopped, but its flag
     * stays set, so onResume can restart it.
     */
    override fun onPause() {
        super.onPause()
        if (isCollected) {
            mPageLoader.saveRecord()
        }
        if (read_pv_page.isAutoScroll()) {
            read_pv_page.stopAutoScroll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (read_pv_page.isAutoScroll()) {
            read_pv_page.startAutoScroll()
        }
    }

    /**
     * Detaches the presenters and popup, unregisters the receiver, closes the book and disposes
     * the view. The page mode is always reset to COVER, so each new reader starts in COVER mode
     * unless something else changes it.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBookDirectoryListPresenter.detachView()
        mBookReadPresenter.detachView()
        mCommonPresenter.detachView()
        mBuyBookPayPopup.detachView()
        unregisterReceiver(mReceiver)
        mPageLoader.closeBook()
        read_pv_page.dispose()
        ReadSettingManager.getInstance().setPageMode(PageMode.COVER)
    }

    /**
     * Back first closes the menus, then the drawer, and only then leaves the activity.
     */
    override fun onBackPressed() {
        if (ll_top_menu.visibility == View.VISIBLE) {
            toggleMenu(true)
            return
        }
        if (dl_slide.isDrawerOpen(Gravity.START)) {
            dl_slide.closeDrawer(Gravity.START)
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * Intent extra keys used by startActivity and read in configView.
         */
        val EXTRA_COLL_BOOK = "extra_coll_book"
        val EXTRA_IS_COLLECTED = "extra_is_collected"
        val EXTRA_INDEX = "extra_index"

        /**
         * Builds the launch intent with the book, the collected flag and a chapter index. Passing
         * index -1 opens the book without a chapter jump.
         */
        fun startActivity(context: Context, collBook: CollBookBean, isCollected: Boolean, index: Int) {
            Intent(context, BookReadActivity::class.java).putExtra(EXTRA_IS_COLLECTED, isCollected).putExtra(EXTRA_INDEX, index).putExtra(EXTRA_COLL_BOOK, collBook).apply {
                context.startActivity(this)
            }
        }
    }

}
