/*
 * Lists coupons in two modes, chosen by whether both the amount and type extras are present. In
 * select mode it calls couponValid with those values, shows one unpaged list, and returns a tapped
 * coupon as the result. In list mode it pages through couponList and taps do nothing. In both
 * modes the rule view toggles isOpen, which UserCouponAdapter uses to show the coupon's rule.
 */
package com.lanvilin.duoyou.ui.mine

import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.couponList
import com.lanvilin.duoyou.api.couponValid
import com.lanvilin.duoyou.config.PAY_SELECT_COUPON_RESULT_CODE
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.mine.CouponEntity
import com.lanvilin.duoyou.ui.mine.adapter.UserCouponAdapter
import com.duoyou.develop.base.AbsListActivity
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.google.gson.reflect.TypeToken

/**
 * With the "amount" and "type" extras: the coupons usable for that order, a tap returns one. Without
 * them: all of the user's coupons.
 */
class MyCanUserCouponActivity : AbsListActivity<CouponEntity>() {
    override val layoutId: Int
        get() = R.layout.common_recycler_view

    private val amount by lazy { intent.getStringExtra("amount") }
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * Both extras must be present, and one of them alone falls back to list mode.
     */
    private val isSelect by lazy { amount != null && type != null }
    private var page = 1

    override fun title(): String? = if (isSelect) "选择优惠券" else "我的优惠券"

    override fun initView() {
        // Load more is off in select mode because couponValid is sent no page.
        getMSmartRefreshLayout()?.setEnableLoadMore(!isSelect)
    }

    override fun initListener() {
        getEmptyWrapper()!!.setOnItemClickListener { _, position ->
            if (!isSelect) return@setOnItemClickListener
            setResult(
                PAY_SELECT_COUPON_RESULT_CODE,
                Intent().putExtra("coupon", getEmptyWrapper()!!.getDatas()[position])
            )
            finish()
        }
        getEmptyWrapper()!!.setOnItemContentClickListener { _, position, _ ->
            val coupon = getEmptyWrapper()!!.getDatas()[position]
            // The flag is stored on the entity, so redrawing only this row shows or hides its
            // rule.
            coupon.isOpen = !coupon.isOpen
            getEmptyWrapper()!!.notifyItemChanged(position)
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CouponEntity> = UserCouponAdapter()

    override fun requestData(isReset: Boolean) {
        // A reset starts again at page 1, and otherwise the next page is asked for, e.g. 2 after
        // 1.
        page = if (isReset) 1 else page + 1
        val params = LinkedHashMap<String, String?>()
        val callback = object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val coupons = GsonUtils.fromJson<ComListT<CouponEntity>>(
                    result,
                    object : TypeToken<ComListT<CouponEntity>>() {}.type
                )
                // A reset replaces the rows and a later page is added to them.
                if (isReset) {
                    getEmptyWrapper()!!.getItemManager().replaceAllItem(coupons.list)
                } else {
                    getEmptyWrapper()!!.getItemManager().addAllItems(coupons.list)
                }
            }

            override fun onTaskFinish() {
                // Stops the refresh or load-more animation of the layout.
                SmartRefreshHelper.finishLoadData(getMSmartRefreshLayout())
            }
        }
        if (isSelect) {
            params["amount"] = amount
            params["type"] = type
            couponValid(params, callback)
        } else {
            params["page"] = page.toString()
            couponList(params, callback)
        }
    }
}
