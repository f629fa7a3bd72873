/*
 * Shows one book's detail page, with its header, shelf and buy controls and two comment tabs, and
 * sends the user on to writing, catalogue, reading and payment screens. configView wires the views
 * and pager, configData reads the book id and builds both presenters and the pay popup, and
 * initData starts the detail and switch requests. Presenter callbacks fill mData and the views;
 * click handlers act only once mData is loaded. Local success callbacks, EventBus and activity
 * results keep the shelf and buy state in step without a full reload, except for result code 200,
 * which re-fetches.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.githang.statusbar.StatusBarCompat
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.BookDetailContract
import com.galrovex.woairead.contract.CommonContract
import com.galrovex.woairead.entity.BookDetailBean
import com.galrovex.woairead.entity.CollBookBean
import com.galrovex.woairead.entity.MessageNumBean
import com.galrovex.woairead.extension.isLogin
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loadCenter
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.setGone
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookDetailPresenter
import com.galrovex.woairead.presenter.CommonPresenter
import com.galrovex.woairead.ui.fragment.BookDetailCommentFragment
import com.galrovex.woairead.ui.popup.BuyBookPayPopup
import com.galrovex.woairead.utils.Constant.DATA
import com.galrovex.woairead.utils.Constant.EVENT_BUS_ADD_BOOKSHELF
import com.galrovex.woairead.utils.Constant.ID
import com.galrovex.woairead.utils.Constant.TITLE
import com.galrovex.woairead.utils.Constant.TYPE
import com.galrovex.woairead.utils.Constant.URL
import com.galrovex.woairead.utils.UiUtils

import kotlinx.android.synthetic.main.activity_book_detail.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 书籍详情
 */
class BookDetailActivity : BaseActivity(), BookDetailContract.View, View.OnClickListener,
    ViewPager.OnPageChangeListener, CommonContract.View, BuyBookPayPopup.PayListener {

    /**
     * These are created in configData and detached in onDestroy, so configData must run before
     * initData or any destroy, or the lateinit access throws.
     */
    private lateinit var mBookDetailPresenter: BookDetailPresenter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mBuyBookPayPopup: BuyBookPayPopup

    /**
     * 短评页面
     */
    lateinit var mShortCommentFragment: BookDetailCommentFragment

    /**
     * 点评页面
     */
    lateinit var mCommentFragment: BookDetailCommentFragment

    /**
     * The pager adapter pairs with the title list in configView by index: 0 is the short-comment
     * fragment and 1 is the long one.
     */
    lateinit var mAdapter: ViewPagerAdapter

    /**
     * Set only by onBookDetailData; every click branch except back checks isInitialized, so taps
     * before the detail arrives do nothing.
     */
    lateinit var mData: BookDetailBean

    /**
     * Stays 0 if the intent lacks the DATA extra; it is sent with every request and handed to both
     * fragments.
     */
    var bookId = 0

    override fun getLayoutId(): Int = R.layout.activity_book_detail

    override fun configView() {
        // Registration is paired with unregister in onDestroy; without it onEventBusMessage never
        // receives the add-to-shelf broadcast.
        EventBus.getDefault().register(this)
        //沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, Color.BLACK)
            // With a translucent status bar the layout draws beneath it, so view_status_bar is
            // sized to the status bar height to fill that strip.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val statusBarView: View = findViewById(R.id.view_status_bar)
            val layoutParam = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.getStatusHeight(this)
            )
            statusBarView.layoutParams = layoutParam
        }

        iv_back.setOnClickListener(this)
        tv_short_comment.setOnClickListener(this)
        tv_comment.setOnClickListener(this)
        tv_read_impressions.setOnClickListener(this)
        ll_add_bookshelf.setOnClickListener(this)
        tv_catalogue.setOnClickListener(this)
        ll_read.setOnClickListener(this)
        ll_buy.setOnClickListener(this)

        // The title order must match mFragmentList below, because the indicator and pager line up
        // by position.
        val mDataList = arrayListOf("短评", "书评")

        mShortCommentFragment = BookDetailCommentFragment.getInstance("short")
        mCommentFragment = BookDetailCommentFragment.getInstance("long")
        val mFragmentList: ArrayList<Fragment> =
            arrayListOf(mShortCommentFragment, mCommentFragment)

        mAdapter = ViewPagerAdapter(supportFragmentManager, mFragmentList)
        viewPager.adapter = mAdapter

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = MagicIndicatorAdapter(this, mDataList, viewPager)
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // The pager opens on page 0, so the short-comment fragment starts as the scroll container;
        // onPageSelected swaps it on later page changes.
        scroll_view.helper.setCurrentScrollableContainer(mShortCommentFragment)
        viewPager.addOnPageChangeListener(this)
    }

    override fun configData() {
        bookId = intent.getIntExtra(DATA, 0)
        mBookDetailPresenter = BookDetailPresenter(this)
        mBookDetailPresenter.setTag(this)
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
        mBuyBookPayPopup = BuyBookPayPopup(this)
        mBuyBookPayPopup.mPayListener = this
    }

    override fun initData() {
        // The loading indicator is cleared either by onBookDetailData or by showApiError.
        loading()
        mBookDetailPresenter.getData(bookId)
        mBookDetailPresenter.bookSwitch()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_short_comment -> {  //写短评
                // Request code 0 is shared by all three result-launching branches;
                // onActivityResult ignores it and reacts only to resultCode 200.
                if (isLogin() && this::mData.isInitialized) {
                    startActivityForResult(
                    Intent(this, BookAddCommentActivity::class.java)
                        .putExtra(DATA, mData.goods_name)
                        .putExtra(URL, mData.cover_img)
                        .putExtra(ID, mData.goods_id)
                        .putExtra(TYPE, 0), 0
                )
                }
            }
            R.id.tv_comment -> { //我要点评
                if (isLogin() && this::mData.isInitialized) {
                    startActivityForResult(
                    Intent(this, BookMyCommentActivity::class.java)
                        .putExtra(DATA, mData.goods_name)
                        .putExtra(URL, mData.cover_img)
                        .putExtra(ID, mData.goods_id)
                        .putExtra(TYPE, 1), 0
                )
                }
            }
            R.id.tv_read_impressions -> { //查看阅读感悟
                if (isLogin() && this::mData.isInitialized) {
                    startActivityForResult(
                    Intent(this, BookReadIdeaListActivity::class.java)
                        .putExtra(DATA, bookId)
                        .putExtra(TITLE, mData.goods_name), 0
                )
                }
            }
            R.id.tv_catalogue -> {  //目录
                if (isLogin() && this::mData.isInitialized) {
                    val intent = Intent(this, BookDirectoryActivity::class.java)
                        .putExtra(DATA, convertBookBean())
                    startActivity(intent.putExtra(ID, mData.goods_id))
                }
            }
            R.id.ll_add_bookshelf -> {  //加入书架
                if (isLogin() && this::mData.isInitialized) {
                    // is_add 1 means not yet shelved, which matches the label logic in
                    // onBookDetailData. The outcome comes back through onOptionSuccess or
                    // showApiError, and either one hides the loading shown here.
                    if (mData.is_add == 1) {
                        loading()
                        mCommonPresenter.option(Api.ADD_BOOKSHELF, HttpParams("goods_id", bookId.toString()))
                    } else {
                        "已加入书架".toast()
                    }
                }
            }
            R.id.ll_read -> { //阅读
                if (isLogin() && this::mData.isInitialized) {
                    BookReadActivity.startActivity(this, convertBookBean(), false, -1)
                }
            }
            R.id.ll_buy -> { //购买
                if (isLogin() && this::mData.isInitialized) {
                    // is_buy 1 means not purchased. The popup gets price, points and book id, and
                    // reports success through onPaySuccess.
                    if (mData.is_buy == 1) {
                        mBuyBookPayPopup.setData(
                            mData.android_price,
                            mData.cost_point,
                            bookId
                        )
                        mBuyBookPayPopup.showPopupWindow()
                    } else {
                        "已购买".toast()
                    }
                }
            }
        }
    }

    /**
     * Copies the loaded detail field by field, turning the numeric id into a String. Callers check
     * mData is initialized first, since this reads it without a guard.
     */
    private fun convertBookBean(): CollBookBean {
        val collBook = CollBookBean()
        collBook.id = mData.id.toString()
        collBook.goods_id = mData.goods_id
        collBook.goods_name = mData.goods_name
        collBook.tid = mData.tid
        collBook.score = mData.score
        collBook.intro = mData.intro
        collBook.comment_number = mData.comment_number
        collBook.cover_img = mData.cover_img
        collBook.listorder = mData.listorder
        collBook.android_price = mData.android_price
        collBook.cost_point = mData.cost_point
        collBook.is_add = mData.is_add
        collBook.is_buy = mData.is_buy
        return collBook
    }

    override fun onPageScrollStateChanged(position: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float, positionOffsetPixels: Int
    ) {
    }

    /**
     * With two pages, any position other than 0 means the long-comment fragment owns nested
     * scrolling.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            scroll_view.helper.setCurrentScrollableContainer(mShortCommentFragment)
        } else {
            scroll_view.helper.setCurrentScrollableContainer(mCommentFragment)
        }
    }

    /**
     * The presenters and popup are detached so their late callbacks no longer reach this destroyed
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBookDetailPresenter.detachView()
        mCommonPresenter.detachView()
        mBuyBookPayPopup.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun onBookSwitch(data: MessageNumBean) {
        // Passes display == 2 to setGone for the catalogue, read and buy controls and their
        // separators; any other display value passes false. The safe calls skip views that are not
        // present.
        tv_catalogue?.setGone(data.display == 2)
        view_span?.setGone(data.display == 2)
        ll_read?.setGone(data.display == 2)
        ll_buy?.setGone(data.display == 2)
        view_line?.setGone(data.display == 2)
    }

    /**
     * Setting is_buy to 2 makes a later tap on buy toast the purchased message instead of
     * reopening the popup. The label and grey background match the purchased branch of
     * onBookDetailData.
     */
    override fun onPaySuccess() {
        mData.is_buy = 2
        tv_buy.text = "已购买"
        ll_buy.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_d5))
    }

    override fun onBookDetailData(data: BookDetailBean) {
        hideLoading()
        mData = data
        tv_name.text = data.goods_name
        tv_auth.text = "作者：${data.author}"
        tv_score.text = "${data.score}分"
        tv_score_num.text = "${data.comment_number}人评分"
        tv_introduction.text = data.intro
        iv_book_img.loadCenter(this, data.cover_img)
        // The score is halved and truncated for the star bar: a score of 9 gives 4 stars.
        rating_bar.setStar((data.score / 2).toInt(), true)
        if (data.is_add == 1) {
            tv_add_bookshelf.text = "加书架"
            tv_add_bookshelf.setTextColor(ContextCompat.getColor(this, R.color.font_gray))
            iv_add_bookshelf.setImageResource(R.mipmap.ic_book_detail_add_bookshelf)
        } else {
            tv_add_bookshelf.text = "已加书架"
            tv_add_bookshelf.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
            iv_add_bookshelf.setImageResource(R.mipmap.ic_book_detail_bookshelf)
        }
        // is_read 2 shows the full-read label; any other value shows the trial-read label.
        tv_read.text = if (data.is_read == 2) "阅读" else "试读"
        tv_buy.text = if (data.is_buy == 1) "购买" else "已购买"
        ll_buy.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (data.is_buy == 1) R.color.app_color else R.color.gray_d5
            )
        )
        // Each tab gets its own list, total count and the book id.
        mShortCommentFragment.setData(data.listS, data.listS_number, bookId)
        mCommentFragment.setData(data.listL, data.listL_number, bookId)
    }

    /**
     * data and type are ignored; the add-bookshelf call is the only option request made here, so
     * any success is treated as the book being shelved.
     */
    override fun onOptionSuccess(data: String, type: Int) {
        hideLoading()
        mData.is_add = 2
        tv_add_bookshelf.text = "已加书架"
        tv_add_bookshelf.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
        iv_add_bookshelf.setImageResource(R.mipmap.ic_book_detail_bookshelf)
    }

    /**
     * Failures are only logged and the spinner is hidden; the user sees no message and mData stays
     * unset if the detail load failed.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("BookDetailActivity")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result of 200 re-fetches both the detail and the switch state without calling
        // loading(); onBookDetailData still calls hideLoading, which finds nothing to clear.
        if (resultCode == 200) {
            mBookDetailPresenter.getData(bookId)
            mBookDetailPresenter.bookSwitch()
        }
    }

    /**
     * MAIN delivery is needed because the handler changes views. It updates the label even before
     * mData is loaded, and only records is_add when mData exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
            EVENT_BUS_ADD_BOOKSHELF -> {
                if (this::mData.isInitialized) mData.is_add = 2
                tv_add_bookshelf.text = "已加书架"
                tv_add_bookshelf.setTextColor(ContextCompat.getColor(this, R.color.gray_d5))
                iv_add_bookshelf.setImageResource(R.mipmap.ic_book_detail_bookshelf)
            }
        }
    }
}
