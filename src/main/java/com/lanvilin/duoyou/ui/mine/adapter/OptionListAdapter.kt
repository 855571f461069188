/*
 * Binds a settings row; an icon of 0 means no icon, so the image view is hidden and no resource is
 * set. The arrow and divider visibility come straight from the entity flags.
 */
package com.lanvilin.duoyou.ui.mine.adapter

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.common.OptionEntity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

//设置项列表
class OptionListAdapter : BaseSimpleRecyclerAdapter<OptionEntity>() {

    override fun getLayoutId(): Int = R.layout.app_item_option

    override fun convert(holder: ViewHolder, t: OptionEntity, position: Int) {
        holder.setVisible(R.id.iv_option_icon, t.icon != 0)
        // setImageResource is called only with a real resource id, never with 0.
        if (t.icon != 0) holder.getImageView(R.id.iv_option_icon).setImageResource(t.icon)
        holder.setText(R.id.tv_option_title, t.title)
        holder.setText(R.id.tv_option_right, t.rightText)
        holder.setVisible(R.id.tv_option_arrow, t.showArrow)
        holder.setVisible(R.id.v_option_line, t.showLine)
    }
}
