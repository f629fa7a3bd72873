/*
 * Runs a one-question-at-a-time questionnaire: the presenter loads questions into mData, and the
 * screen shows mData[index] with its answers as a single-choice list. Picking an answer schedules
 * an automatic advance 500 ms later, while the next and previous buttons move index directly and
 * cancel any pending advance through the shared Handler. Advancing past the last question builds
 * the selection string and submits it, and on success the result opens
 * DevelopReadingBookListActivity. initData needs the presenter that configData creates, since that
 * field is lateinit.
 */
package com.galrovex.woairead.ui.activity.other

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrovex.woairead.R
import com.galrovex.woairead.adapter.DevelopReadingAnswerAdapter
import com.galrovex.woairead.base.BaseActivity
import com.galrovex.woairead.contract.DevelopReadingAnswerContract
import com.galrovex.woairead.entity.DevelopReadingAnswerBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.hideLoading
import com.galrovex.woairead.extension.loading
import com.galrovex.woairead.extension.toast
import com.galrovex.woairead.extension.visible
import com.galrovex.woairead.http.ApiException
import com.galrovex.woairead.presenter.DevelopReadingAnswerPresenter
import com.galrovex.woairead.utils.Constant
import kotlinx.android.synthetic.main.activity_develop_reading_answer.*

class DevelopReadingAnswerActivity : BaseActivity(), View.OnClickListener,
        DevelopReadingAnswerContract.View, BaseQuickAdapter.OnItemClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_develop_reading_answer
    }

    private lateinit var mDevelopReadingAnswerPresenter: DevelopReadingAnswerPresenter
    // Zero-based position of the shown question, from 0 to mData.size; it reaches mData.size only
    // once the last question is passed and submission starts.
    private var index = 0
    private lateinit var mDevelopReadingAnswerAdapter: DevelopReadingAnswerAdapter
    private var mData: List<DevelopReadingAnswerBean> = emptyList()
    // Shared by the answer clicks and the buttons so that either can cancel the pending delayed
    // advance.
    private val mHandler = Handler()

    override fun configView() {
        tv_title.text = "定制阅读计划"
        iv_back.setOnClickListener(this)
        btn_previous.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        mDevelopReadingAnswerAdapter = DevelopReadingAnswerAdapter(R.layout.item_develop_reading_answer).apply {
            setOnItemClickListener(this@DevelopReadingAnswerActivity)
        }
        recyclerView.adapter = mDevelopReadingAnswerAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun configData() {
        mDevelopReadingAnswerPresenter = DevelopReadingAnswerPresenter(this).apply {
            setTag(this@DevelopReadingAnswerActivity)
        }
    }

    override fun initData() {
        loading()
        mDevelopReadingAnswerPresenter.getAnswer()
    }

    override fun onClick(v: View?) {
        // A button press replaces the advance still pending from an answer pick.
        mHandler.removeCallbacksAndMessages(null)
        when (v?.id) {
            R.id.btn_next -> {
                // mData stays empty until onAnswerList, so a press before the answer list
                // arrives does nothing.
                if (mData.isNotEmpty()) {
                    if (mDevelopReadingAnswerAdapter.isSelect()) {
                        // Advancing from the last question triggers submission: with 3 questions,
                        // index goes from 2 to 3, which equals mData.size.
                        index++
                        if (index >= mData.size) {
                            loading()
                            submit()
                        } else if (index == mData.size - 1) {
                            btn_next.text = "完成"
                            btn_previous.visible()
                            refreshData()
                        } else {
                            btn_next.text = "下一题"
                            btn_previous.visible()
                            refreshData()
                        }
                    }
                }
            }
            R.id.btn_previous -> {
                if (mData.isNotEmpty()) {
                    // Pulls index back from the past-the-end value left by a submission, so with 3
                    // questions index 3 becomes 2 and then 1 after the decrement, showing question
                    // 2.
                    if (index >= mData.size) {
                        index = mData.size - 1
                    }
                    index--
                    if (index <= 0) {
                        btn_previous.gone()
                    } else {
                        btn_previous.visible()
                    }
                    // After the decrement index is at most mData.size - 2, so the current question
                    // is never the last one and the plain next label always applies.
                    btn_next.text = "下一题"
                    refreshData()
                }
            }
            R.id.iv_back -> finish()
        }
    }

    // Collects selected answers as "questionId|answerIndex," pairs and submits them without the trailing comma
    private fun submit() {
        // With question 7 set to answer 2 and question 9 set to answer 1, the builder holds
        // "7|2,9|1,"; if no answer is selected, nothing is sent.
        val sb = StringBuilder()
        mData.forEach { mList ->
            mList.answer.forEach {
                if (it.select) {
                    sb.append("${mList.id}|${it.index},")
                }
            }
        }
        if (!sb.isBlank()) {
            mDevelopReadingAnswerPresenter.submit(sb.substring(0, sb.length - 1))
        }
    }

    private fun refreshData() {
        // Shows a one-based number, so index 0 is labelled "1."; index must lie within mData.
        tv_answer_content.text = "${index + 1}. ${mData[index].title}"
        mDevelopReadingAnswerAdapter.setNewData(mData[index].answer)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter when the activity is destroyed.
        mDevelopReadingAnswerPresenter.detachView()
    }


    override fun onAnswerList(data: List<DevelopReadingAnswerBean>) {
        hideLoading()
        mData = data
        // An empty list leaves the question area blank, and both buttons then do nothing.
        if (data.isNotEmpty()) {
            tv_answer_content.text = "1. ${data[0].title}"
            mDevelopReadingAnswerAdapter.setNewData(data[0].answer)
        }
    }

    override fun onSubmitSuccess(data: String) {
        hideLoading()
        startActivity(Intent(this, DevelopReadingBookListActivity::class.java)
                .putExtra(Constant.DATA, data))
        finish()
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.toString()
        // Shows the error message as a toast and leaves index and selections as they were.
        e.msg.toast()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Single choice: clears every flag on the shown answers before marking the tapped one,
        // then redraws the list.
        mDevelopReadingAnswerAdapter.data.forEach {
            it.select = false
        }
        mDevelopReadingAnswerAdapter.data[position].select = true
        mDevelopReadingAnswerAdapter.notifyDataSetChanged()
        // Advance to the next question shortly after an answer is picked; a later pick replaces it
        mHandler.removeCallbacksAndMessages(null)
        // Repeats the next button's logic, so a pick on the last question submits after the delay.
        mHandler.postDelayed({
            if (mData.isNotEmpty()) {
                if (mDevelopReadingAnswerAdapter.isSelect()) {
                    index++
                    if (index >= mData.size) {
                        loading()
                        submit()
                    } else if (index == mData.size - 1) {
                        btn_next.text = "完成"
                        btn_previous.visible()
                        refreshData()
                    } else {
                        btn_next.text = "下一题"
                        btn_previous.visible()
                        refreshData()
                    }
                }
            }
        }, 500)
    }
}
