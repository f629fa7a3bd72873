/*
 * Shows the picked media as grid tiles, with one add tile after them while fewer than mSelectMax
 * are picked. The caller hands in the list and the limit through setList and setSelectMax. Neither
 * setter refreshes the view, so a refresh is left to the caller. Taps on the add tile always go to
 * the listener given to the constructor, and taps on a picture go to the optional item listener.
 */
package com.galrovex.woairead.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrovex.woairead.R
import com.luck.picture.lib.entity.LocalMedia

/**
 * Grid of picked pictures followed by an "add" tile while fewer than the maximum are picked.
 */
class GridImageAdapter(context: Context, private val mOnAddPicClickListener: onAddPicClickListener)
    : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    private val mInflater = LayoutInflater.from(context)
    private var mList: List<LocalMedia> = ArrayList()
    private var mSelectMax = 9
    private var mItemClickListener: OnItemClickListener? = null

    fun setSelectMax(selectMax: Int) {
        mSelectMax = selectMax
    }

    fun setList(list: List<LocalMedia>) {
        mList = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * The add tile takes one extra slot only while below the limit. With 3 of 9 picked there are 4
     * items; with 9 of 9 there are 9 and no add tile.
     */
    override fun getItemCount(): Int = if (mList.size < mSelectMax) mList.size + 1 else mList.size

    /**
     * The add tile is always the slot just after the last picture. When the list is full, no
     * position equals mList.size, so every slot is a picture.
     */
    override fun getItemViewType(position: Int): Int = if (position == mList.size) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(mInflater.inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both view types use the same layout, so a holder can be recycled between them. For that
        // reason each branch sets both the image and the click listener, replacing whatever the
        // holder showed last.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.ivImage.setImageResource(R.mipmap.ic_add_feedback)
            holder.itemView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
        } else {
            val media = mList[position]
            // The compressed copy is what gets uploaded, so it is the one shown when there is one.
            val path = if (media.isCompressed && !media.compressPath.isNullOrEmpty()) media.compressPath else media.path
            Glide.with(holder.itemView.context)
                    .load(path)
                    .apply(RequestOptions().centerCrop().error(R.mipmap.bg_error))
                    .into(holder.ivImage)
            // adapterPosition is read when the tap happens, not when the row is bound, so the
            // index stays right after items move without a rebind.
            holder.itemView.setOnClickListener { v -> mItemClickListener?.onItemClick(holder.adapterPosition, v) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById<ImageView>(R.id.iv_image)!!
    }

    companion object {
        private const val TYPE_ADD = 1
        private const val TYPE_PICTURE = 2
    }
}
