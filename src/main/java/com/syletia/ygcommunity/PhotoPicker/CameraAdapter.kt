/*
 * Always reports exactly one item. It reuses PhotoAndVideoAdapter's ViewHolder and the item_photo
 * layout and binds the given bitmap with the delete mark showing. Clicks on the cell and on the
 * mark go to two separate optional listeners that the caller sets; if none is set, a click does
 * nothing. A null bitmap leaves the picture empty.
 */
package com.syletia.ygcommunity.PhotoPicker

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syletia.ygcommunity.R

/**
 * One cell: the picked video's first frame with a delete mark.
 */
class CameraAdapter(var context: Context, var bitmap: Bitmap?) :
        RecyclerView.Adapter<PhotoAndVideoAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemDeleteClickListener: OnItemDeleteClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemDeleteClickListener(listener: OnItemDeleteClickListener) {
        onItemDeleteClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoAndVideoAdapter.ViewHolder {
        return PhotoAndVideoAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false))
    }

    override fun getItemCount(): Int {
        // There is one cell even when bitmap is null.
        return 1
    }

    override fun onBindViewHolder(holder: PhotoAndVideoAdapter.ViewHolder, position: Int) {
        holder.img.setImageBitmap(bitmap)
        holder.delete.visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            // position is always 0 here, since getItemCount returns 1.
            onItemClickListener?.onItemClick(position)
        }
        holder.delete.setOnClickListener {
            // This reports through a listener separate from the cell click, so the caller can tell
            // removing the video apart from opening it.
            onItemDeleteClickListener?.onItemDeleteClick(position)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteClick(pos: Int)
    }
}
