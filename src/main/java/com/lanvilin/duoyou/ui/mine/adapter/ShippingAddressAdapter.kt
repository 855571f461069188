/*
 * Binds an address row. An is_default of 1 marks the default address, which changes the default
 * view's label and color. Taps on the default, edit and delete views all go to the one content
 * click listener, together with the row position.
 */
package com.lanvilin.duoyou.ui.mine.adapter

import android.graphics.Color
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.AddressEntity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

/**
 * Address rows; the default, edit and delete views report through the content click listener.
 */
class ShippingAddressAdapter : BaseSimpleRecyclerAdapter<AddressEntity>() {

    override fun getLayoutId(): Int = R.layout.item_shipping_address

    override fun convert(holder: ViewHolder, t: AddressEntity, position: Int) {
        holder.setText(R.id.tv_address_name, t.user_name + "  " + t.mobile)
        holder.setText(R.id.tv_address_detail, t.address)
        // Only the value 1 counts as default, and any other value shows "设为默认".
        val isDefault = t.is_default == 1
        holder.setText(R.id.tv_address_default, if (isDefault) "默认地址" else "设为默认")
        holder.getView<TextView>(R.id.tv_address_default)
            .setTextColor(Color.parseColor(if (isDefault) "#893DC6" else "#999999"))
        // Listeners are set again on each bind so a reused row reports its current position.
        holder.setOnClickListener(R.id.tv_address_default, position, mOnItemContentClickListener)
        holder.setOnClickListener(R.id.tv_address_edit, position, mOnItemContentClickListener)
        holder.setOnClickListener(R.id.tv_address_delete, position, mOnItemContentClickListener)
    }
}
