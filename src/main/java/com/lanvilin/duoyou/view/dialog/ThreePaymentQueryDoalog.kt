/*
 * Builds a payment-query dialog that the user cannot cancel. Its setData reads order_no and
 * order_amount from a JSON string and shows them in two text views, labelled as the order number
 * and the amount in yuan.
 */
package com.lanvilin.duoyou.view.dialog

import android.content.Context
import android.widget.TextView
import com.lanvilin.duoyou.R
import com.duoyou.develop.utils.http.JSONUtils

class ThreePaymentQueryDoalog {

    class Builder internal constructor(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val threePaymentTv1: TextView? by lazy { findViewById(R.id.three_payment_tv1) }
        private val threePaymentTv2: TextView? by lazy { findViewById(R.id.three_payment_tv2) }

        init {
            setContentView(R.layout.three_payment_dialog)
            setAnimStyle(0)
            setCancelable(false)
        }
        /**
         * Fills both labels from the parsed JSON and returns this builder so calls can be chained.
         * The text views are looked up lazily on first use, which is after init has installed the
         * layout.
         */
        fun setData(json: String?):Builder{
            val jsonObject = JSONUtils.formatJSONObjectWithData(json)
            val orderAmount = jsonObject.getString("order_amount")
            val orderNo = jsonObject.getString("order_no")
            threePaymentTv1?.text = "支付订单号："+orderNo
            threePaymentTv2?.text = "支付金额："+orderAmount+"元"
            return this
        }
    }
}
