/*
 * Builds a payment-query dialog with no animation that cannot be cancelled. setData parses a JSON
 * string for order_no and order_amount and writes them, with their labels, into two text views
 * found in the layout.
 */
package com.lanvilin.duoyou.view.dialog

import android.content.Context
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.duoyou.develop.utils.http.JSONUtils

class TwoPaymentQueryDoalog {

    class Builder internal constructor(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val twoPaymentTv1: TextView? by lazy { findViewById(R.id.two_payment_tv1) }
        private val twoPaymentTv2: TextView? by lazy { findViewById(R.id.two_payment_tv2) }

        init {
            setContentView(R.layout.two_payment_dialog)
            setAnimStyle(0)
            setCancelable(false)
        }
        /**
         * The views resolve lazily here, after init has set the layout. The amount gets a yuan
         * suffix, and the builder is returned so calls can be chained.
         */
        fun setData(json: String?):Builder{
            val jsonObject = JSONUtils.formatJSONObjectWithData(json)
            val orderAmount = jsonObject.getString("order_amount")
            val orderNo = jsonObject.getString("order_no")
            twoPaymentTv1?.text = "支付订单号："+orderNo
            twoPaymentTv2?.text = "支付金额："+orderAmount+"元"
            return this
        }
    }

}
