/*
 * Shows a book's comments on two swipeable tabs, popular and newest, for the book id and comment
 * type taken from the launching intent. configView builds one BookCommentListFragment per tab,
 * puts them in a ViewPager, and gives a MagicIndicator tab strip the same pager, so tab taps and
 * swipes stay in step. configData and initData are empty.
 */
package com.galrovex.woairead.ui.activity.book

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView

import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.MagicIndicatorAdapter
import com.galrovex.woairead.adapter.ViewPagerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.BookCommentListFragment
import com.galrovex.woairead.utils.Constant

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class BookCommentActivity:BaseActivity() {
    lateinit var tabFragments:ArrayList<Fragment>
    lateinit var mAdapter: ViewPagerAdapter
    override fun getLayoutId(): Int  = R.layout.activity_book_comment

    override fun configView() {
        // A missing type extra becomes an empty string; only the value "short" selects the
        // short-review title, and anything else shows the book-review title.
        val type:String=intent.getStringExtra(Constant.TYPE)?:""
        // A missing id extra falls back to 0, which is still passed to both fragments.
        val bookId:Int=intent.getIntExtra(Constant.ID,0)
        findViewById<TextView>(R.id.tv_title).text=if (type=="short") "所有短评" else{"所有书评"}
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The titles are matched to the fragments by index, so this order must follow the add
        // order below: index 0 is popular and index 1 is newest.
        var tabTitles= arrayListOf<String>("热门", "最新");
        // "t" lists the popular comments, "n" the newest
        tabFragments = ArrayList<Fragment>()
        tabFragments.add(BookCommentListFragment.getInstance(bookId,type,"t"))
        tabFragments.add(BookCommentListFragment.getInstance(bookId,type,"n"))
        mAdapter = ViewPagerAdapter(supportFragmentManager, tabFragments)
        findViewById<ViewPager>(R.id.viewPager).setAdapter(mAdapter)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode stretches the two tabs to share the navigator's width.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(MagicIndicatorAdapter(this,tabTitles,findViewById<ViewPager>(R.id.viewPager)))
        findViewById<MagicIndicator>(R.id.magicIndicator).setNavigator(commonNavigator)
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }

    override fun configData() {

    }

    override fun initData() {
    }
}
