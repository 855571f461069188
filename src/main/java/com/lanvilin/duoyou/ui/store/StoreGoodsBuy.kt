/*
 * Requests order info for one unit of a goods row and shows a loading dialog while the request
 * runs. On success it opens the bean payment screen for coin goods, or order confirmation
 * otherwise, and passes along the order type and the raw JSON reply.
 */
package com.lanvilin.duoyou.ui.store

import android.app.Activity
import android.content.Intent
import com.lanvilin.duoyou.api.getGoodsOrderInfo
import com.lanvilin.duoyou.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.duoyou.config.ORDER_TYPE_CASH_COMMODITY
import com.lanvilin.duoyou.entity.goods.GoodsEntity
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.LoadingDialog

/**
 * Buys one piece of a goods row: the order info goes to bean payment for coin goods, else to order
 * confirmation.
 */
fun buyGoods(activity: Activity?, goods: GoodsEntity, coin: Boolean) {
    // A null activity returns before any dialog is shown or any request is made.
    if (activity == null) return
    val orderType = if (coin) ORDER_TYPE_BEAN_COMMODITY else ORDER_TYPE_CASH_COMMODITY
    val loadingDialog = LoadingDialog(activity)
    loadingDialog.show()
    val params = LinkedHashMap<String, String>()
    params["goods_id"] = goods.id.toString()
    params["nums"] = "1"
    params["type"] = orderType.toString()
    getGoodsOrderInfo(params, object : MyGsonCallback() {
        override fun onSuccessNoCode(result: String) {
            val intent = Intent(
                activity,
                if (coin) ColorBeanPaymentActivity::class.java else OrderConfirmationActivity::class.java
            )
            // The same orderType sent to the server travels with the intent, so the next screen
            // knows which kind of order the JSON describes.
            intent.putExtra("orderType", orderType)
            intent.putExtra("orderInfoJson", result)
            activity.startActivity(intent)
        }

        override fun onTaskFinish() {
            loadingDialog.dismiss()
        }
    })
}
