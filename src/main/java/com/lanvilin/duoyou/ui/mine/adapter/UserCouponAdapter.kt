/*
 * Binds a coupon row. getAmountString formats the amount and threshold, e.g. money 5.5 and
 * money_limit 100 give "¥5.5" and "满100可用". The rule text shows only while isOpen is true, and a
 * tap on the rule view is passed on with the row position.
 */
package com.lanvilin.duoyou.ui.mine.adapter

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.mine.CouponEntity
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.ViewHolder

/**
 * Coupon rows; the rule view reports through the content click listener and isOpen shows the rule.
 */
class UserCouponAdapter : BaseSimpleRecyclerAdapter<CouponEntity>() {

    override fun getLayoutId(): Int = R.layout.item_user_coupon

    override fun convert(holder: ViewHolder, t: CouponEntity, position: Int) {
        holder.setText(R.id.tv_coupon_money, "¥" + getAmountString(t.money))
        holder.setText(R.id.tv_coupon_limit, "满" + getAmountString(t.money_limit) + "可用")
        holder.setText(R.id.tv_coupon_title, t.title)
        holder.setText(R.id.tv_coupon_end, "有效期至 " + t.end)
        holder.setText(R.id.tv_coupon_introl, t.introl)
        // The screen changes isOpen and rebinds the row, which shows or hides this text.
        holder.setVisible(R.id.tv_coupon_introl, t.isOpen)
        holder.setOnClickListener(R.id.tv_coupon_rule, position, mOnItemContentClickListener)
    }
}
