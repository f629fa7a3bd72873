/*
 * Hosts a BookStoreFragment in the container R.id.fl under a titled bar whose back button finishes
 * the activity. It loads no data of its own.
 */
package com.galrovex.woairead.ui.activity.book

import android.widget.ImageView
import android.widget.TextView

import com.galrovex.woairead.R
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.ui.fragment.BookStoreFragment

class BookStoreActivity : BaseActivity(){

    override fun getLayoutId(): Int {
        return R.layout.activity_book_store
    }
    override fun configView() {
        // Adds a new fragment each time configView runs, with no check for one already in the
        // container.
        supportFragmentManager.beginTransaction().add(R.id.fl,BookStoreFragment()).commit()
        findViewById<TextView>(R.id.tv_title).text="书城"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
    override fun configData() {}
    override fun initData() {}
}
