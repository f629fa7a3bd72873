/*
 * Shows a bottom-anchored school picker with a search box, a paged list and cancel/confirm
 * buttons. It loads no data itself: typing and scrolling to the end ask mAdminSchoolSelectListener
 * for data, passing the current search text, and confirm reports the chosen row's id and name.
 * While it is visible, AutoSize screen adaptation is switched off for the host Activity, and
 * dismissal switches it back on.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AdminSchoolSelectAdapter
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.utils.TextChangeListener
import me.jessyan.autosize.AutoSize
import razerdp.basepopup.BasePopupWindow

class AdminSchoolSelectPopup(context: Context) : BasePopupWindow(context), View.OnClickListener,
                                                  BaseQuickAdapter.RequestLoadMoreListener,
                                                  TextChangeListener.TextChange {

    lateinit var mEtSearch : EditText
    lateinit var mRecyclerView : RecyclerView
    lateinit var mAdapter : AdminSchoolSelectAdapter

    init {
        popupGravity = Gravity.BOTTOM
        initEvent()
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        mEtSearch = findViewById(R.id.et_search)
        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView.setLayoutManager(LinearLayoutManager(context))
        mAdapter = AdminSchoolSelectAdapter(R.layout.item_admin_school_select)
        mAdapter.setLoadMoreView(CommLoadMoreView())
        // Ties load-more to this RecyclerView, so reaching the list end calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.setAdapter(mAdapter)
        mEtSearch.addTextChangedListener(TextChangeListener(mEtSearch, this))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_admin_school_select)
    }

    /**
     * Passes the current search text so each further page stays within the same filter as the
     * first load.
     */
    override fun onLoadMoreRequested() {
        if(mAdminSchoolSelectListener != null) {
            mAdminSchoolSelectListener!!.loadMoreData(mEtSearch.text.toString())
        }
    }

    /**
     * Uses the EditText's text rather than s, so a new search always starts from what the box
     * currently holds.
     */
    override fun onTextChange(view: View, s: String) {
        if(mAdminSchoolSelectListener != null) {
            mAdminSchoolSelectListener!!.loadData(mEtSearch.text.toString())
        }
    }

    /**
     * Both buttons close the popup, and only confirm reports a choice; with no listener set,
     * confirm just closes.
     */
    override fun onClick(v: View) {
        dismiss()
        when(v.id){
            R.id.tv_confirm -> {
                if(mAdminSchoolSelectListener != null) {
                    // Reads the row at the adapter's selectIndex, so the adapter's data must
                    // contain that index.
                    mAdminSchoolSelectListener!!.selectDone(mAdapter.data[mAdapter.selectIndex].school_id,mAdapter.data[mAdapter.selectIndex].school_name)
                }
            }
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun showPopupWindow(anchorView : View?) {
        // The cast requires that the popup was built with an Activity as its context.
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }

    override fun onDismiss() {
        // Restore the screen adaptation that was cancelled while the popup was shown
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity,375f)
        super.onDismiss()
    }

    /**
     * Any setter of mAdminSchoolSelectListener owns fetching and filling the adapter, and receives
     * the final selection.
     */
    interface AdminSchoolSelectListener {
        fun loadMoreData(searchText: String)
        fun loadData(searchText: String)
        fun selectDone(school_id: Int, school_name: String)
    }

    var mAdminSchoolSelectListener:AdminSchoolSelectListener ?= null
}
