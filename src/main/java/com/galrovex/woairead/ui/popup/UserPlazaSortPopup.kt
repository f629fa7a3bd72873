/*
 * Shows a popup with a three-column grid of IssueSortBean items in an AddIssueSortAdapter set to
 * single selection. Pressing the done button dismisses the popup and passes the adapter's single
 * value to listener. setData has to run before showing so the grid has items. Showing cancels
 * AutoSize adaptation for the host Activity, and dismissing re-enables width-based density.
 */
package com.galrovex.woairead.ui.popup

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import com.luck.picture.lib.R
import com.galrovex.woairead.adapter.AddIssueSortAdapter
import com.galrovex.woairead.entity.IssueSortBean

import me.jessyan.autosize.AutoSize

import razerdp.basepopup.BasePopupWindow

class UserPlazaSortPopup(context: Context):BasePopupWindow(context) {
    private lateinit var mBtnDone: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAddIssueSortAdapter: AddIssueSortAdapter
    var listener:(Int)->Unit={}
    init {
        setAlignBackground(true)
        initEvent()
    }
    private fun initEvent(){
        // The done button and layout ids come from the app's R, while the RecyclerView id comes
        // from the imported R.
        mBtnDone=findViewById(com.galrovex.woairead.R.id.btn_done)
        mBtnDone.setOnClickListener {
            dismiss()
            // The listener receives whatever single holds at tap time, even if nothing was picked.
            listener(mAddIssueSortAdapter.single)
        }
        recyclerView=findViewById(R.id.recyclerView)
        mAddIssueSortAdapter=AddIssueSortAdapter(com.galrovex.woairead.R.layout.item_add_issue_sort)
        recyclerView.adapter=mAddIssueSortAdapter
        // A three-span grid places items three per row.
        recyclerView.layoutManager=GridLayoutManager(context,3)
    }
    override fun onCreateContentView(): View = createPopupById(com.galrovex.woairead.R.layout.popup_user_plaza_sort)
    fun setData(data:List<IssueSortBean>){
        // Single-select mode is switched on before the data loads, so each setData call leaves the
        // adapter choosing one item.
        mAddIssueSortAdapter.isSingle=true
        mAddIssueSortAdapter.setNewData(data)
    }
    override fun showPopupWindow(anchorView: View?) {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow() {
        AutoSize.cancelAdapt(context as Activity)
        super.showPopupWindow()
    }
    override fun onDismiss() {
        AutoSize.autoConvertDensityBaseOnWidth(context as Activity,375f)
        super.onDismiss()
    }
}
