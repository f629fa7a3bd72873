/*
 * Drives a reading-idea detail screen with two separate requests keyed by the same reflection_id:
 * one loads the idea itself and the other loads a page of its comments. They share nothing beyond
 * the view and the mObject tag, so either may be called first and their responses arrive
 * independently. Errors from both go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookReadIdeaDetailContract
import com.galrovex.woairead.entity.BookReadIdeaBean
import com.galrovex.woairead.entity.BookReadIdeaCommentBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookReadIdeaDetailPresenter(view: BookReadIdeaDetailContract.View) :
    BasePresenter<BookReadIdeaDetailContract.View>(view),
    BookReadIdeaDetailContract.Presenter<BookReadIdeaDetailContract.View> {

    /**
     * The comment page comes back as a single BookReadIdeaCommentBean rather than the ListDataBean
     * wrapper used by the other paged lists here.
     */
    override fun getBookMoreReadIdeaComment(id: Int, page: Int) {
        OkGo.post<ResultDataBean<BookReadIdeaCommentBean>>(Api.BOOK_DETAIL_READ_IDEA_COMMENT_LIST)
            .params("reflection_id", id)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<BookReadIdeaCommentBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<BookReadIdeaCommentBean>>) {
                    // Page 1 is sent to onBookReadIdeaCommentList and every other page to
                    // onBookMoreReadIdeaCommentList, so a first load requested as page 0 would be
                    // routed as "more".
                    if (page == 1) {
                        mView?.onBookReadIdeaCommentList(response.body().data)
                    } else {
                        mView?.onBookMoreReadIdeaCommentList(response.body().data)
                    }
                }
            })
    }

    /**
     * Posts only reflection_id and passes the parsed BookReadIdeaBean to onBookReadDetail.
     */
    override fun getData(id: Int) {
        OkGo.post<ResultDataBean<BookReadIdeaBean>>(Api.BOOK_DETAIL_READ_IDEA_DETAIL)
            .params("reflection_id", id)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<BookReadIdeaBean>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<BookReadIdeaBean>>) {
                    mView?.onBookReadDetail(response.body().data)
                }
            })
    }
}
