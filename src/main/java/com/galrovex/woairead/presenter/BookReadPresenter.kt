/*
 * Downloads a book's chapters into local storage and reports reading progress. getBookContent
 * sends one POST per chapter at once and saves each reply through BookRepository. It tells the
 * view only when the number of saved chapters equals the directory size. settingProgress posts
 * read progress to Api.ADD_BOOKSHELF and tells the view nothing when it succeeds.
 */
package com.galrovex.woairead.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.galrovex.woairead.base.BasePresenter
import com.galrovex.woairead.common.db.BookRepository
import com.galrovex.woairead.contract.BookReadContract
import com.galrovex.woairead.entity.BookContentBean
import com.galrovex.woairead.entity.ResultDataBean
import com.galrovex.woairead.http.Api
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.http.JsonCallback
import com.galrovex.woairead.ui.view.page.TxtChapter

class BookReadPresenter(view: BookReadContract.View) : BasePresenter<BookReadContract.View>(view), BookReadContract.Presenter<BookReadContract.View> {

    override fun getBookContent(bookId: Int, directoryList: List<TxtChapter>) {
        // All callbacks from this call share this counter, and replies may arrive in any order.
        var index = 0
        for (chapter in directoryList) {
            OkGo.post<ResultDataBean<BookContentBean>>(Api.BOOK_CONTENT).params("goods_id", bookId).params("chapter_id", chapter.id).tag(mObject).execute(object : JsonCallback<ResultDataBean<BookContentBean>>() {
                override fun onSuccess(response: Response<ResultDataBean<BookContentBean>>) {
                    // Only successes increment the counter. A chapter that fails keeps
                    // onBookContent from firing, and an empty directoryList sends no request, so
                    // it never fires either.
                    index++
                    val bookContentBean = response.body().data
                    // Each pair of breaks becomes one newline, so "a<br /><br />b" is stored as
                    // "a\nb"; a single <br /> stays as it is.
                    BookRepository.getInstance().saveChapterInfo(bookId.toString(), bookContentBean.title, bookContentBean.content.replace("<br /><br />", "\n"))
                    // Notify the view once every chapter has been saved
                    if (index == directoryList.size) {
                        mView?.onBookContent()
                    }
                }

                override fun onError(e: ApiException) {
                    mView?.showApiError(e)
                }
            })
        }
    }

    override fun settingProgress(goodsId: Int, read: Int, chapterId: Int) {
        OkGo.post<ResultDataBean<Any>>(Api.ADD_BOOKSHELF).params("goods_id", goodsId).params("read", read).params("chapter_id", chapterId).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {
            // Success needs no action here; only failures reach the view.
            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
