/*
 * Shows book categories in a two-column grid and opens the book list for the tapped category.
 * configView builds the adapter and configData creates the presenter. initData asks that presenter
 * for data, which comes back through onBookSortData or, on failure, showApiError. The presenter is
 * detached in onDestroy.
 */
package com.galrovex.woairead.ui.activity.book

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.BookSortAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.BookSortContract
import com.galrovex.woairead.entity.BookSortBean
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.BookSortPresenter
import com.galrovex.woairead.utils.Constant

class BookSortActivity : BaseActivity(), BookSortContract.View, BaseQuickAdapter.OnItemClickListener {
    /**
     * Assigned in configData, so configData must run before initData or onDestroy touch it, or the
     * lateinit access throws.
     */
    private lateinit var mBookSortPresenter: BookSortPresenter
    private lateinit var mAdapter:BookSortAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_book_sort
    }
    override fun configView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text="全部分类"
        mAdapter=BookSortAdapter(R.layout.item_book_sort)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= GridLayoutManager(this,2)
        mAdapter.setOnItemClickListener(this)
    }
    override fun configData() {
        mBookSortPresenter= BookSortPresenter(this)
        mBookSortPresenter.setTag(this)
    }
    override fun initData() {
        mBookSortPresenter.getData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A full notifyDataSetChanged lets every row redraw against the new selectIndex, so the
        // old and the new selection both update.
        mAdapter.selectIndex=position
        mAdapter.notifyDataSetChanged()
        // The category name goes under TITLE and its tid under DATA, both read from the same
        // adapter row that was tapped.
        startActivity(Intent(this, BookListActivity::class.java).putExtra(Constant.TITLE,mAdapter.data[position].name).putExtra(Constant.DATA,mAdapter.data[position].tid))
    }
    override fun onBookSortData(data: List<BookSortBean>) {
        // Replaces the whole list rather than appending to it.
        mAdapter.setNewData(data)
    }
    override fun showApiError(e: ApiException) {
        // Failures are only logged, so the grid stays as it was and the user sees no message.
        e.toString().logE("BookSortActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        mBookSortPresenter.detachView()
    }
}
