/*
 * Binds each comment in a dynamic's comment list and nests that comment's replies in an inner
 * RecyclerView driven by DynamicCommentReplayAdapter. Taps on the avatar and the reply icon go out
 * through the base adapter's child-click callback. Taps inside the reply list go to
 * mCommentReplayListener with both the outer comment position and the inner reply position.
 */
package com.galrovex.woairead.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrovex.woairead.R
import com.galrovex.woairead.entity.DynamicCommentBean
import com.galrovex.woairead.extension.gone
import com.galrovex.woairead.extension.loadCircle
import com.galrovex.woairead.extension.visible

class DynamicCommentAdapter(layoutResId: Int) : BaseQuickAdapter<DynamicCommentBean, BaseViewHolder>(layoutResId) {
    /**
     * Checked at tap time, so it can be set at any point; while it is null, reply taps do nothing.
     */
    var mCommentReplayListener: CommentReplayListener? = null

    override fun convert(helper: BaseViewHolder, item: DynamicCommentBean) {
        helper.setText(R.id.tv_nickname, item.nickname)
                .setText(R.id.tv_time, item.comment_time)
                .setText(R.id.tv_content, item.content)
                .addOnClickListener(R.id.iv_head)
                .addOnClickListener(R.id.iv_replay)
        val imageView = helper.getView<ImageView>(R.id.iv_head)
        loadCircle(imageView, mContext, item.face, R.mipmap.ic_def_user_img)
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        // A comment with no replies hides the inner list. The else branch matters because rows are
        // recycled, and a reused view could still show an earlier comment's replies.
        if (item.forums.isNotEmpty()) {
            recyclerView.visible()
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            val adapter = DynamicCommentReplayAdapter(R.layout.item_dynamic_comment_replay, item.forums)
            adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                if (mCommentReplayListener != null) {
                    mCommentReplayListener!!.onReplayClick(view, helper.layoutPosition, position)
                }
            })
            recyclerView.adapter = adapter
        } else {
            recyclerView.gone()
        }

    }


    interface CommentReplayListener {
        fun onReplayClick(view: View, commentPosition: Int, replayPosition: Int)
    }
}
