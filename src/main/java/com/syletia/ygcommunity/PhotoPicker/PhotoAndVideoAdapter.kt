/*
 * Shows the picked photo file paths as thumbnails through Glide, with a fallback picture if
 * loading fails, and adds a cell for adding more while the list is short. Every cell's click goes
 * to one optional listener with its position; a position equal to photoPaths.size is the add cell.
 * The list is read each time the adapter is asked, so when the caller changes it, the caller must
 * notify the adapter.
 */
package com.syletia.ygcommunity.PhotoPicker

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.syletia.ygcommunity.R

import java.io.File

/**
 * The picked photos (view type 0), then, while there are fewer than 5, an add cell (view type 1).
 */
class PhotoAndVideoAdapter(var context: Context, val photoPaths: ArrayList<String>) :
        RecyclerView.Adapter<PhotoAndVideoAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false))
    }

    override fun getItemCount(): Int {
        // Four photos give 5 cells, the last being the add cell; five photos give 5 cells and no
        // add cell.
        return photoPaths.size + if (photoPaths.size < 5) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 2 photos, positions 0 and 1 are photos and position 2 is the add cell.
        return if (position < photoPaths.size) 0 else 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            // The add cell uses a stock platform icon instead of a picked file.
            holder.img.setImageResource(android.R.drawable.ic_menu_add)
        } else {
            // The paths are local files, so each is wrapped in a File for Glide.
            Glide.with(context).load(File(photoPaths[position])).error(R.mipmap.pic_loading_error).into(holder.img)
        }
        // The listener is set again on every bind, so a recycled holder reports the position it
        // shows now.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position)
        }
    }

    /**
     * The item_photo cell: a picture and a delete mark, hidden unless CameraAdapter shows it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img)
        var delete: ImageView = itemView.findViewById(R.id.delete)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }
}
