/*
 * The bridge that initWebView adds to a WebView when asked; JavaScript in the page calls buyBox
 * and tryBox. buyBox moves to the UI thread, turns the box JSON into a one-item goods list, asks
 * orderAmount for the price and opens OrderConfirmationActivity with the box JSON and the server
 * reply. tryBox opens OpenBoxAnimationActivity for a box id.
 */
package com.duoyou.develop.ui

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.api.orderAmount
import com.lanvilin.duoyou.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.blind_box.H5BlindBoxEntity
import com.lanvilin.duoyou.ui.blindbox.OpenBoxAnimationActivity
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback

/**
 * What the H5 pages call, registered as "android": buy a box, try a box.
 */
class WebJsInterface(private val activity: Activity) {

    /**
     * boxJson is an H5BlindBoxEntity; its order amount is fetched, then the order is confirmed.
     */
    @JavascriptInterface
    fun buyBox(boxJson: String) {
        // @JavascriptInterface methods are called on a WebView background thread, so parsing, the
        // request and the launch are moved to the UI thread.
        activity.runOnUiThread {
            val box = GsonUtils.fromJson(boxJson, H5BlindBoxEntity::class.java)
            val goods = GoodsBuyEntity(box.box_id, box.num.toString())
            goods.attr_conf = box.attr_conf
            val params = LinkedHashMap<String, String>()
            // body is a JSON array holding one goods entry built from box_id, num and attr_conf.
            params["body"] = GsonUtils.toJson(listOf(goods))
            params["type"] = ORDER_TYPE_BLIND_BOX.toString()
            params["pay_type"] = "1"
            orderAmount(params, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    val intent = Intent(activity, OrderConfirmationActivity::class.java)
                    intent.putExtra("orderType", ORDER_TYPE_BLIND_BOX)
                    // The page's original text is passed on, not the parsed object.
                    intent.putExtra("goodsInfoJson", boxJson)
                    intent.putExtra("orderInfoJson", result)
                    activity.startActivity(intent)
                }
            })
        }
    }

    @JavascriptInterface
    fun tryBox(boxId: String) {
        // Opens the animation page for boxId exactly as the page gave it, with no request first.
        activity.startActivity(
            Intent(activity, OpenBoxAnimationActivity::class.java).putExtra("box_id", boxId)
        )
    }
}
