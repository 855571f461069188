/*
 * Binds each exchangeable cabinet item to a grid cell showing its picture, name and ¥ price.
 */
package com.lanvilin.duoyou.view.adapter

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

//可置换商品宫格, the chosen one is ticked
class ListChangeAdapter : BaseSimpleRecyclerAdapter<CabinetBlindBoxBean>() {

    override fun getLayoutId(): Int = R.layout.app_item_list_change

    override fun convert(holder: ViewHolder, t: CabinetBlindBoxBean, position: Int) {
        GlideUtils.loadImage(holder.context, t.icon, holder.getImageView(R.id.iv_good_icon))
        holder.setText(R.id.tv_good_name, t.name)
        holder.setText(R.id.tv_good_price, "¥" + t.sell_price)
        // The tick follows the bean's selsctor flag. The adapter never changes that flag, so a new
        // choice shows only after the owner updates the bean and rebinds.
        holder.setVisible(R.id.iv_selector, t.selsctor)
    }
}
