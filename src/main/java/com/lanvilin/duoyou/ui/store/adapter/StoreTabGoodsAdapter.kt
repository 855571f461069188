/*
 * Binds each GoodsEntity into a store list row: it picks one of two row layouts from the
 * constructor's type, shows or hides the bean price from a stored setting, loads the list image,
 * fills in the name, prices and monthly sales, and attaches a click listener to the badge. convert
 * runs for every row as it is bound.
 */
package com.lanvilin.duoyou.ui.store.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

class StoreTabGoodsAdapter(val type: Int) : BaseSimpleRecyclerAdapter<GoodsEntity>() {

    /**
     * type 0 selects the plain goods list layout; any other value selects the favorite list
     * layout.
     */
    override fun getLayoutId() = if (type == 0) R.layout.lay_item_goods_list else R.layout.lay_item_goods_favorite_list


    override fun convert(holder: ViewHolder, t: GoodsEntity, position: Int) {
        // A stored "coin_status" above 0 shows the bean price and its tip; 0 or no stored value
        // (default 0) hides both with GONE, so they take no space.
        if (SPManager.getValue("coin_status", 0) > 0) {
            holder.getView<TextView>(R.id.tv_goods_bean_price).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_good_bean_price_tip).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.tv_good_bean_price_tip).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_goods_bean_price).visibility = View.GONE
        }
        GlideUtils.loadImage(
            holder.context,
            t.list_image,
            holder.getImageView(R.id.iv_good_icon)
        )
        holder.setText(R.id.tv_good_name, t.name);
        holder.setText(R.id.favorite_list_sell_price, "¥" + t.sell_price);

        // ORing keeps the paint's existing flags and adds strikethrough, so sell_price reads as
        // the old price beside good_cost; setting it again on a recycled row changes nothing.
        holder.getView<TextView>(R.id.favorite_list_sell_price).paint.flags =
            holder.getView<TextView>(R.id.favorite_list_sell_price).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.setText(R.id.tv_goods_bean_price, t.integral_price);
        holder.setText(R.id.tv_good_price, "¥" + t.good_cost);
        // For example, sell_num 120 is shown as "月销120件".
        holder.setText(R.id.tv_good_sales_volume, "月销" + t.sell_num + "件");
        // Only the badge view is clickable, and the holder's adapter position is passed to
        // onItemContentClickListener.
        holder.setOnClickListener(R.id.iv_goods_badge, holder.adapterPosition, onItemContentClickListener)
    }
}
