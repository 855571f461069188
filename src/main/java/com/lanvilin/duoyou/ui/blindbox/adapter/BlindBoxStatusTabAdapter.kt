/*
 * Binds each CabinetBlindBoxBean to one row of lay_item_blind_box_status, and the tab type fixed
 * at construction decides which parts show. Every row gets its selection icon from selsctor, its
 * picture and its name. The wait-open tab hides the price views and fills in the quantity. The
 * wait-claim tab builds a spec label from attr_conf. Taps on the spec and spec-tip views go to the
 * base adapter's item content click listener, together with the row position.
 */
package com.lanvilin.duoyou.ui.blindbox.adapter

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.duoyou.develop.application.DyApplication
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

class BlindBoxStatusTabAdapter(val type: Int) : BaseSimpleRecyclerAdapter<CabinetBlindBoxBean>() {

    override fun convert(holders: ViewHolder, t: CabinetBlindBoxBean, position: Int) {
        holders.getImageView(R.id.iv_selector).setImageResource(if (t.selsctor) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
        GlideUtils.loadImage(holders.getContext(), t.icon, holders.getImageView(R.id.iv_good_icon))
        holders.setText(R.id.tv_good_name, t.name)
        // Price views are hidden only on the wait-open tab, but the price text below is written on
        // every tab.
        holders.setVisible(R.id.tv_good_price, type != CABINET_TAB_WAIT_OPEN)
        holders.setVisible(R.id.tv_good_price_tip, type != CABINET_TAB_WAIT_OPEN)
        holders.setText(R.id.tv_good_price, "可兑换： " + t.exchange_bean.getAmountString())

        // type never changes after construction, so every row of one adapter takes the same branch
        // here.
        if (type == CABINET_TAB_WAIT_OPEN) {
            holders.setText(R.id.tv_amount, "数量： " + t.nums)
        }
        // Shown only when show_sel_specs is 1 and the row is not a tip row. The tip view below is
        // shown exactly when isTip, so the two spec views are never visible together.
        holders.setVisible(R.id.tv_goods_attr, t.show_sel_specs == 1 && !t.isTip)
        holders.setOnClickListener(R.id.tv_goods_attr, position, getOnItemContentClickListener())
        holders.setOnClickListener(R.id.tv_goods_attr_tip, position, getOnItemContentClickListener())
        if (type == CABINET_TAB_WAIT_CLAIM) {
            // Each non-empty part keeps a trailing space. For example, color Red, an empty size
            // and model X give "Red X " with a space at the end.
            var s = (if (StringUtils.isEmpty(t.attr_conf.getColor())) "" else t.attr_conf.getColor() + " ") +
                    (if (StringUtils.isEmpty(t.attr_conf.getSize())) "" else t.attr_conf.getSize() + " ") +
                    (if (StringUtils.isEmpty(t.attr_conf.getModel())) "" else t.attr_conf.getModel() + " ")
            // The prompt replaces the label when user_sel_specs is 0, even if attr_conf holds
            // values, and also when all three parts are empty.
            if (t.user_sel_specs == 0 || StringUtils.isEmpty(s)) {
                s = "请选择商品规格"
            }
            // This global switch runs after the visibility set above and overrides it, so the
            // price is hidden on the wait-claim tab.
            if (DyApplication.recover_change_button == 1) {
                holders.setVisible(R.id.tv_good_price_tip, false)
                holders.setVisible(R.id.tv_good_price, false)
            }
            holders.setText(R.id.tv_goods_attr, s)
        }
        holders.setVisible(R.id.tv_goods_attr_tip, t.isTip)
    }

    override fun getLayoutId(): Int {
        return R.layout.lay_item_blind_box_status
    }
}
