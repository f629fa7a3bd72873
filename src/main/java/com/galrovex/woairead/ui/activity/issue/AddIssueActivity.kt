/*
 * Lets the user write a question: a title, a rich-text description in a WebView-based editor, and
 * images picked from the gallery. Each title edit clears the suggestion list and, unless the text
 * holds a question mark, asks AddIssueTitleListPresenter for page 1 of matching questions; its
 * callbacks swap the editor area for the list, and load-more requests fetch later pages through
 * the shared page counter. Picked images go through CommonUploadImagePresenter, and each returned
 * path is inserted into the editor. Next runs a script in the editor that calls JsInterfaces with
 * the first image source, which checks the title and opens AddIssueSortActivity with a JSON
 * payload.
 */
package com.galrovex.woairead.ui.activity.issue

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.webkit.JavascriptInterface

import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.AddIssueTitleListAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.common.CommLoadMoreView
import com.galrovex.woairead.contract.AddIssueTitleListContract
import com.galrovex.woairead.contract.CommonUploadImageContract
import com.galrovex.woairead.entity.IssueDetailBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.logE
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.AddIssueTitleListPresenter
import com.galrovex.woairead.presenter.CommonUploadImagePresenter
import com.galrovex.woairead.utils.Constant
import com.galrovex.woairead.utils.Convert
import com.galrovex.woairead.utils.TextChangeListener

import jp.wasabeef.richeditor.RichEditor
import kotlinx.android.synthetic.main.activity_add_issue.*

/**
 * Desc: 提问首页
 */

class AddIssueActivity : BaseActivity(), View.OnClickListener,
        CommonUploadImageContract.View,
        TextChangeListener.TextChange, AddIssueTitleListContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    // Both presenters are assigned only in configData, so onTextChange, onLoadMoreRequested and
    // onDestroy need configData to have run first.
    private lateinit var mAddIssueTitleListPresenter: AddIssueTitleListPresenter
    private lateinit var mCommonUploadImagePresenter: CommonUploadImagePresenter
    private lateinit var mAdapter: AddIssueTitleListAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_add_issue
    }

    override fun configView() {
        tv_title.text = "提问"
        tv_more.text = "下一步"
        iv_back.setOnClickListener(this)
        tv_more.setOnClickListener(this)
        rl_add.setOnClickListener(this)
        val webSettings = re_content.settings
        webSettings.javaScriptEnabled = true
        // The name "android" is the global that the script in onClick calls as
        // window.android.imageUrl, so both sides must use the same name.
        re_content.addJavascriptInterface(JsInterfaces(), "android")
        re_content.setPlaceholder("请添加问题描述")
        re_content.setEditorFontSize(15)
        re_content.setEditorFontColor(ContextCompat.getColor(this, R.color.font_color))
        re_content.setBackgroundColor(Color.WHITE)
        re_content.setEditorHeight(170)
        re_content.setPadding(16, 15, 16, 14)
        re_content.loadCSS("file:///android_asset/img.css")
        re_content.focusEditor()
        et_title.requestFocus()
        et_title.addTextChangedListener(TextChangeListener(inputView = et_title, textChange = this))
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = AddIssueTitleListAdapter(R.layout.item_add_issue_title_list)
        mAdapter.onItemClickListener = this
        mAdapter.setLoadMoreView(CommLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
    }

    // Shared by the first-page and load-more requests: onTextChange resets it to 1, and both
    // result callbacks compare it with data.count to stop paging.
    var page = 1
    override fun onLoadMoreRequested() {
        // Incremented before the request, so after page 1 has loaded the next call asks for page 2
        // of the current title text.
        page += 1
        mAddIssueTitleListPresenter.getTitleList(et_title.text.toString(), page)
    }

    override fun initData() {

    }

    override fun configData() {
        mCommonUploadImagePresenter = CommonUploadImagePresenter(this)
        mCommonUploadImagePresenter.setTag(this)
        mAddIssueTitleListPresenter = AddIssueTitleListPresenter(this)
        mAddIssueTitleListPresenter.setTag(this)
    }

    override fun onTextChange(view: View, s: String) {
        scroll_view.visible()
        recyclerView.gone()
        // Stale suggestions are dropped at once, before any new request runs, so the list never
        // shows matches for older text.
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        // 检测到包含问号，不请求接口
        if (s.contains("?") || s.contains("？")) {
            // The list stays hidden and the editor visible while the title holds a question mark,
            // in either half-width or full-width form.
            return
        }
        page = 1
        mAddIssueTitleListPresenter.getTitleList(s, page)
    }

    inner class JsInterfaces {
        //接收编辑器中第一张图片的地址，校验标题后进入下一步
        //给js的函数添加JavascriptInterface注解，否则无法在js调用此函数
        @JavascriptInterface
        fun imageUrl(image: String) {
            // Called on the WebView's JavaScript thread by the script injected by tv_more, so the
            // work runs on the main thread. `image` is the src of the first img in the editor, or
            // an empty string when there is none.
            runOnUiThread {
                // With the title "abcd?" last is 5, and substring(4, 5) gives "?"; the length of
                // at least 4 keeps last - 1 from going negative.
                val last = et_title.text.toString().length
                if (et_title.text.toString().isNotBlank() && et_title.text.toString().length >= 4) {
                    val lastString = et_title.text.toString().substring(last - 1, last)
                    if (lastString == "?" || lastString == "？") {
                        // The payload carries the trimmed-free title text, the editor's current
                        // HTML as description, and the first image src, or the empty string, as
                        // img.
                        startActivity(Intent(this@AddIssueActivity, AddIssueSortActivity::class.java)
                                .putExtra(Constant.DATA, Convert.toJson(mutableMapOf(
                                        "title" to et_title.text.toString(),
                                        "description" to re_content.html,
                                        "img" to image
                                ))))
                    } else {
                        "问题标题请以问号结尾".toast()
                    }
                } else {
                    "问题标题字数最少4个字".toast()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_more -> //执行js，拿到后台需要的img
                re_content.loadUrl("javascript:(function(){var imgs = document.getElementsByTagName('img');if(imgs.length>0){window.android.imageUrl(imgs[0].src)}else{window.android.imageUrl('')}})()")
            R.id.rl_add -> {
                // Opens a gallery picker with camera access, multiple selection of up to 9 images,
                // compression and previews; the selection comes back in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .compress(true)
                        .isGif(true)
                        .previewEggs(true)
                        .minimumCompressSize(800)
                        .synOrAsy(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }

    override fun onUploadSuccess(data: String, selectType : Int) {
        // data is a server-relative path appended to Api.BASE_URL; one image is inserted per
        // upload callback, so images appear in the order their uploads finish.
        re_content.insertImage(Api.BASE_URL + data, "")
        hideLoading()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Items are cast to IssueDetailBean, and only the question_id is passed on to the detail
        // screen under Constant.DATA.
        startActivity(Intent(this, IssueDetailActivity::class.java).putExtra(Constant.DATA, (mAdapter.data[position] as IssueDetailBean).question_id))
    }

    // A first-page result replaces the list with setNewData and shows it in place of the editor
    // area.
    override fun onAddIssueTitleList(data: ListDataBean<IssueDetailBean>) {
        scroll_view.gone()
        recyclerView.visible()
        mAdapter.setNewData(data.data)
        // count is treated as a page total: with count 3, pages 1 and 2 leave loading more
        // enabled, and page 3 ends it.
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun onMoreAddIssueTitleList(data: ListDataBean<IssueDetailBean>) {
        // The load-more footer is reset before the new items are appended to the existing ones.
        mAdapter.loadMoreComplete()
        mAdapter.data.addAll(data.data)
        mAdapter.notifyDataSetChanged()
        if (data.count <= page) {
            mAdapter.loadMoreEnd()
        }
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString().logE("AddIssueActivity")
        // Errors whose message equals "暂无数据" are only logged, not toasted; every error puts the
        // editor area back in view.
        if ("暂无数据" != e.msg) {
            e.msg.toast()
        }
        scroll_view.visible()
        recyclerView.gone()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommonUploadImagePresenter.detachView()
        mAddIssueTitleListPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the picker is handled, so a cancelled pick does nothing.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                // CHOOSE_REQUEST matches the request code passed to forResult in onClick.
                PictureConfig.CHOOSE_REQUEST -> {
                    loading()
                    val list = PictureSelector.obtainMultipleResult(data)
                    if (list == null || list.isEmpty()) {
                        return
                    }
                    // Every selected image is uploaded, up to the 9 that can be picked.
                    // compressPath is used because compress(true) was requested.
                    for (media in list) {
                        mCommonUploadImagePresenter.upload(media.compressPath, "question")
                    }
                }
            }
        }
    }

}
