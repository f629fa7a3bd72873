/*
 * Shows one comment per row with its name, time, text and avatar, and nests a second RecyclerView
 * of replies built from the comment's forums list. Clicks on child views inside a reply list are
 * passed to mCommentReplayListener together with the comment's row and the reply's index. Clicks
 * on iv_replay and iv_reply go to this adapter's own child-click listener.
 */
package com.galrovex.woairead.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.BookReadIdeaCommentBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.visible

class BookReadIdeaCommentAdapter(layoutResId: Int) :
    BaseQuickAdapter<BookReadIdeaCommentBean.Data.Comment, BaseViewHolder>(layoutResId) {
    /**
     * Receives clicks on replies; while it is null, those clicks are ignored.
     */
    var mCommentReplayListener: DynamicCommentAdapter.CommentReplayListener? = null

    override fun convert(helper: BaseViewHolder, item: BookReadIdeaCommentBean.Data.Comment) {
        helper
            .setText(R.id.tv_name, item.nickname)
            .setText(R.id.tv_time, item.time)
            .setText(R.id.tv_content, item.content)
            .addOnClickListener(R.id.iv_replay)
            .addOnClickListener(R.id.iv_reply)
        (helper.getView<View>(R.id.iv_reply) as ImageView).loadCircle(mContext, item.face, R.mipmap.ic_def_user_img)
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        // A null or empty forums list hides the nested list, so a recycled row does not keep
        // showing an earlier comment's replies.
        if (item.forums == null || item.forums!!.isEmpty()) recyclerView.gone()
        else {
            recyclerView.visible()
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            // A new layout manager and a new reply adapter are created on every bind, each built
            // on this comment's forums list.
            val adapter = DynamicCommentReplayAdapter(
                R.layout.item_dynamic_comment_replay, item.forums!!
            )
            // helper.layoutPosition is read when the click happens, not at bind time, so it gives
            // the comment's position at that moment.
            adapter.setOnItemChildClickListener { _, view, i ->
                if (null != mCommentReplayListener)
                //此处回调监听，传出被点击的view,在列表中的位置（即评论的位置），在评论中的位置（即回复的位置）
                    mCommentReplayListener!!.onReplayClick(view, helper.layoutPosition, i)
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * 定义回复的点击事件
     */
    interface CommentReplayListener {
        fun onReplayClick(view: View, commentPosition: Int, replayPosition: Int)
    }

}
