/*
 * Runs a complaint form made of two linked category grids, an optional single picture, free text
 * and a submit button. ReportPresenter delivers the category tree to onReportData. Tapping a
 * first-level item replaces the second grid with that item's children. On submit, a chosen picture
 * is first uploaded through CommonUploadImagePresenter, and the string it returns is sent as
 * "picture" from onUploadSuccess; without a picture the report is sent at once. Both presenters
 * are created in configData, which initData relies on, and both are detached in onDestroy;
 * failures from either end in showApiError.
 */
package com.galrovex.woairead.ui.activity.other

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.model.HttpParams
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.GridImageAdapter
import com.galrovex.woairead.adapter.ReportAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.contract.ReportContract
import com.galrovex.woairead.entity.ReportBean
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.CommonUploadImagePresenter
import com.galrovex.woairead.presenter.ReportPresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.FullyGridLayoutManager
import kotlinx.android.synthetic.main.activity_report.*

import java.util.ArrayList

/**
 * 投诉
 */
class ReportActivity : BaseActivity(), ReportContract.View, BaseQuickAdapter.OnItemClickListener, View.OnClickListener,
    GridImageAdapter.OnItemClickListener, GridImageAdapter.onAddPicClickListener, CommonUploadImageContract.View {


    /**
     * configData overwrites both from the intent extras, falling back to 0 when an extra is
     * absent; they are sent as "wid" and "type".
     */
    var id = 0
    var type = 1
    private lateinit var mFirstAdapter: ReportAdapter
    private lateinit var mSecondAdapter: ReportAdapter
    private lateinit var mImageAdapter: GridImageAdapter
    /**
     * The same list object is handed to mImageAdapter; onActivityResult swaps in a new list and
     * passes it to the adapter again so both keep seeing the same selection.
     */
    private lateinit var mSelectList: MutableList<LocalMedia>    //上传的图片
    private lateinit var mReportPresenter: ReportPresenter
    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun configView() {
        tv_title.text = "投诉"
        iv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

        // Both category grids share this activity as click listener; onItemClick tells them apart
        // by comparing the adapter instance.
        mFirstAdapter = ReportAdapter(R.layout.item_report)
        mFirstAdapter.setOnItemClickListener(this)
        rv_first.layoutManager = GridLayoutManager(this, 3)
        rv_first.adapter = mFirstAdapter
        rv_first.isNestedScrollingEnabled = false

        mSecondAdapter = ReportAdapter(R.layout.item_report)
        mSecondAdapter.setOnItemClickListener(this)
        rv_second.layoutManager = GridLayoutManager(this, 3)
        rv_second.adapter = mSecondAdapter
        rv_second.isNestedScrollingEnabled = false

        rv_image.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        mImageAdapter = GridImageAdapter(this, this)
        mSelectList = ArrayList()
        mImageAdapter.setList(mSelectList)
        mImageAdapter.setOnItemClickListener(this)
        mImageAdapter.setSelectMax(9)
        rv_image.adapter = mImageAdapter
    }

    override fun configData() {
        id = intent.getIntExtra(Constant.ID, 0)
        type = intent.getIntExtra(Constant.TYPE, 0)
        mReportPresenter = ReportPresenter(this)
        mReportPresenter.setTag(this)
        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)
    }

    override fun initData() {
        mReportPresenter.getReport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_submit -> {
                // The spinner is hidden only in showApiError; on success the screen finishes
                // instead.
                loading(this)
                // Only the first picture is uploaded, using its compressed path, which
                // onAddPicClick requests by enabling compression.
                if (mSelectList.size > 0) {
                    val filePath = mSelectList[0].compressPath
                    mCommonUploadImagePresenter.upload(filePath, "question")
                } else {
                    // An empty image string makes getParams leave out the "picture" field.
                    mReportPresenter.report(getParams(""))
                }

            }
        }
    }

    /**
     *  上传需要的参数
     */
    private fun getParams(imgUrl: String = ""): HttpParams {
        val params = HttpParams()
        // Reads the name at the adapter's select index, so select must stay inside data;
        // onItemClick keeps it in range, and an empty or null list yields an empty title.
        val first = if (mFirstAdapter.data == null || mFirstAdapter.data.isEmpty()) {
            ""
        } else {
            mFirstAdapter.data[mFirstAdapter.select].name
        }
        params.put("title", first)
        val second = if (mSecondAdapter.data == null || mSecondAdapter.data.isEmpty()) {
            ""
        } else {
            mSecondAdapter.data[mSecondAdapter.select].name
        }
        params.put("titles", second)
        params.put("wid", id)
        params.put("type", type)
        // Optional fields are sent only when non-blank; content of just spaces, for example, is
        // omitted entirely.
        if (!imgUrl.isBlank()) {
            params.put("picture", imgUrl)
        }
        if (!et_content.text.toString().isBlank()) {
            params.put("content", et_content.text.toString())
        }
        return params
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter == mFirstAdapter) {
            mFirstAdapter.select = position
            mFirstAdapter.notifyDataSetChanged()
            // Resets the second selection before its list is replaced, so an old index cannot
            // outrun the new children: with item 4 of 5 selected, switching to a parent with 2
            // children selects index 0.
            mSecondAdapter.select = 0
            mSecondAdapter.setNewData(mFirstAdapter.data[position].children)
        } else {
            mSecondAdapter.select = position
            mSecondAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Opens a preview only when the picked media's type code is 1; other codes are ignored.
     */
    override fun onItemClick(position: Int, v: View?) {
        if (mSelectList.size > 0) {
            val mediaType = PictureMimeType.pictureToVideo(mSelectList[position].pictureType)
            if (mediaType == 1) {
                PictureSelector.create(this).externalPicturePreview(position, mSelectList)
            }
        }
    }

    override fun onAddPicClick() {
        // Opens a single-choice gallery with camera and compression; passing mSelectList pre-marks
        // the current pick, and the result returns through onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)    //打开相册
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)    //单选
            .minSelectNum(1)
            .imageSpanCount(4) //每行显示个数
            .selectionMode(PictureConfig.SINGLE)    //单选模式
            .previewImage(true)
            .isCamera(true)
            .compress(true)
            .synOrAsy(false)
            .glideOverride(160, 160)
            .selectionMedia(mSelectList)
            .previewEggs(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick returns here, so the existing selection is kept.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {

            PictureConfig.CHOOSE_REQUEST -> {    //选择图片结果
                mSelectList = PictureSelector.obtainMultipleResult(data)
                mImageAdapter.setList(mSelectList)
                mImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonUploadImagePresenter.detachView()
        mReportPresenter.detachView()
    }

    override fun onReportSuccess(msg: String) {
        msg.toast()
        this.finish()
    }

    override fun onReportData(data: MutableList<ReportBean>) {
        mFirstAdapter.setNewData(data)
        // Seeds the second grid with the first category's children so it has content before any
        // tap; with empty data the second grid keeps whatever it held.
        if (data.isNotEmpty()) {
            mSecondAdapter.setNewData(data[0].children)
        }
    }

    /**
     * The uploaded image's returned string becomes the "picture" field; selectType is not used
     * here.
     */
    override fun onUploadSuccess(data: String, selectType: Int) {
        mReportPresenter.report(getParams(data))
    }

    /**
     * Shared failure path for listing, uploading and reporting; hiding the spinner leaves the form
     * open so the user can submit again.
     */
    override fun showApiError(e: ApiException) {
        e.toString().logE("ReportActivity.kt")
        hideLoading()
        e.msg.toast()
    }
}
