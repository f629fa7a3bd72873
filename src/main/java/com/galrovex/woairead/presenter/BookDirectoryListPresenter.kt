/*
 * Fetches one page of a book's chapter directory by posting the book id, the page number and the
 * page size (sent as pagenum). Results for page 1 go to onDirectoryList and later pages go to
 * onMoreDirectoryList, while errors go to showApiError.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.BookDirectoryListContract
import com.galrovex.woairead.entity.BookChapterBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class BookDirectoryListPresenter(view: BookDirectoryListContract.View) :
    BasePresenter<BookDirectoryListContract.View>(view),
    BookDirectoryListContract.Presenter<BookDirectoryListContract.View> {

    override fun getData(id: Int, page: Int, pageNum: Int) {
        OkGo.post<ResultDataBean<ListDataBean<BookChapterBean>>>(Api.BOOK_DIRECTOR_LIST)
            .params("goods_id", id)
            .params("page", page)
            .params("pagenum", pageNum)
            .cacheKey(Api.BOOK_DIRECTOR_LIST + id)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<BookChapterBean>>>() {
                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }

                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookChapterBean>>>) {
                    // Any page other than 1, including 0, is treated as a follow-on page.
                    if (page == 1) {
                        mView?.onDirectoryList(response.body().data)
                    } else {
                        mView?.onMoreDirectoryList(response.body().data)
                    }
                }
            })
    }
}
