/*
 * Lists replies to a book comment, each with author, time, text and avatar, plus a nested list of
 * its sub-replies. The delete, avatar and reply icons are child clicks for the outer screen.
 * Clicks inside the nested list go to mCommentReplayListener with both the outer row position and
 * the inner reply position.
 */
package com.galrovex.woairead.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookCommentReplyBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.visible

class BookCommentDetailReplyAdapter(layoutResId:Int)
    :BaseQuickAdapter<BookCommentReplyBean,BaseViewHolder>(layoutResId){

    /**
     * Optional receiver for nested reply clicks; while it is null those clicks are dropped.
     */
    var mCommentReplayListener: DynamicCommentAdapter.CommentReplayListener? = null

    override fun convert(helper: BaseViewHolder, item: BookCommentReplyBean) {
        // The delete icon is visible only when is_my equals 2.
        helper.setText(R.id.tv_name,item.nickname)
            .setText(R.id.tv_date,item.comment_time)
            .setText(R.id.tv_content,item.content)
            .setGone(R.id.iv_delete,item.is_my == 2)
            .addOnClickListener(R.id.iv_delete)
            .addOnClickListener(R.id.iv_user_img)
            .addOnClickListener(R.id.iv_replay)
        (helper.getView(R.id.iv_user_img) as ImageView).loadCircle(mContext,item.face,R.mipmap.ic_def_user_img)
        val replayRv = helper.getView<RecyclerView>(R.id.recyclerView)
        // Rows with no sub-replies hide the nested list entirely.
        if (item.forums.isNotEmpty()){
            replayRv.visible()
            replayRv.layoutManager = LinearLayoutManager(mContext)
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // keeps another item's sub-replies.
            val replyAdapter = DynamicCommentReplayAdapter(R.layout.item_dynamic_comment_replay,item.forums)
            // helper.layoutPosition is read when the click happens, so it gives the row's current
            // position rather than its position at bind time.
            replyAdapter.setOnItemChildClickListener { _, view, position ->
                mCommentReplayListener?.onReplayClick(view,helper.layoutPosition,position)
            }
            replayRv.adapter = replyAdapter
        } else replayRv.gone()
    }

    /**
     * Callback that receives the clicked view, the comment row position and the reply position
     * inside it.
     */
    interface CommentReplayListener{
        fun onReplayClick(view:View,commentPosition:Int,replayPosition: Int)
    }

}
