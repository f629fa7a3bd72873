/*
 * Loads the user's bookshelf page by page. It tells the view whether the result is the first page
 * or a later one, so the view can reset or extend its list.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.contract.MyBookshelfListContract
import com.galrovex.woairead.entity.BookshelfBean
import com.galrovex.woairead.entity.ListDataBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback

class MyBookshelfListPresenter(view: MyBookshelfListContract.View) : BasePresenter<MyBookshelfListContract.View>(view), MyBookshelfListContract.Presenter<MyBookshelfListContract.View> {
    /**
     * The page number is sent as-is. Page 1 goes to onBookList, and every other value, including
     * 0, goes to onMoreBookList.
     */
    override fun getData(page: Int) {
        OkGo.post<ResultDataBean<ListDataBean<BookshelfBean>>>(Api.MY_BOOKSHELF)
            .params("page", page)
            .tag(mObject)
            .execute(object : JsonCallback<ResultDataBean<ListDataBean<BookshelfBean>>>() {
                override fun onSuccess(response: Response<ResultDataBean<ListDataBean<BookshelfBean>>>) {
                    if (page == 1) mView?.onBookList(response.body().data)
                    else mView?.onMoreBookList(response.body().data)
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
    }
}
