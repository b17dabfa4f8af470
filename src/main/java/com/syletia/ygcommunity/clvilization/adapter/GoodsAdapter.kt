/*
 * Lists exchange goods in item_goods rows. Glide loads pic, with a fallback picture if loading
 * fails; gift is shown as the name and dhjf as the price. Each row's exchange button reports its
 * position to an optional listener, and the caller looks the item up in the list by that position.
 */
package com.syletia.ygcommunity.clvilization.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syletia.ygcommunity.Entry.Goods
import com.syletia.ygcommunity.R

/**
 * app_score and home_score are the resident's scores; the caller checks them when a button is clicked.
 */
class GoodsAdapter(var context: Context, var list: List<Goods.GoodslistBean>, app_score: Int, home_score: Int) :
        RecyclerView.Adapter<GoodsAdapter.ViewHolder>() {
    private var onButtonClickListener: OnButtonClickListener? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        onButtonClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list[position].let { goods ->
            Glide.with(context).load(goods.pic).error(R.mipmap.pic_loading_error).into(holder.img)
            holder.name.text = goods.gift
            // For example, a dhjf of 200 shows as 200 followed by the unit suffix.
            holder.price.text = "${goods.dhjf}积分"
            holder.btn_exchange.setOnClickListener {
                // Only the button reports clicks; tapping elsewhere in the row does nothing here.
                onButtonClickListener?.onButtonClick(position)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img)
        var name: TextView = itemView.findViewById(R.id.name)
        var price: TextView = itemView.findViewById(R.id.price)
        var btn_exchange: Button = itemView.findViewById(R.id.btn_exchange)
    }

    interface OnButtonClickListener {
        fun onButtonClick(position: Int)
    }
}
