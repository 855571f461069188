/*
 * Shows a payment page in a WebView and checks the order when the user comes back. initView stores
 * the order number under "user_order_no" and loads extra "url". onRestart runs each time the
 * activity returns from stopped: it shows a waiting dialog picked by extra "type" and queries the
 * order. On "success" it posts PaySuccess, posts the BoxBuySuccess from "boxInfoJson" if present,
 * sets the result code and finishes.
 */
package com.duoyou.develop.ui

import android.webkit.WebView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.duoyou.develop.R
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.lanvilin.duoyou.api.getOrderQuery
import com.lanvilin.duoyou.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.duoyou.entity.PaySuccess
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.ThreePaymentQueryDoalog
import com.lanvilin.duoyou.view.dialog.TwoPaymentQueryDoalog

/**
 * The cashier page of an order. The order number is kept for MainActivity's foreground check; on
 * coming back the order is queried, and a paid one is reported and ends this page with 1001.
 */
class PayWebViewActivity : BaseCompatActivity() {
    private val mWebView by lazy { findViewById<WebView>(R.id.web_view) }
    /**
     * Read on first use; a missing extra becomes an empty string, which is both stored and sent as
     * the order number.
     */
    private val orderNo by lazy { intent.getStringExtra("order_no") ?: "" }
    private var queryDialog: BaseDialog? = null

    override fun getLayoutId(): Int = R.layout.layout_web_view

    override fun title(): String = "支付"

    override fun initView() {
        // false: this page gets no "android" JavaScript bridge.
        initWebView(mWebView, this, false)
        SPManager.putValue("user_order_no", orderNo)
        mWebView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onRestart() {
        super.onRestart()
        val gson = intent.getStringExtra("gson")
        // Type "3" picks ThreePaymentQueryDoalog; any other value, or none, picks
        // TwoPaymentQueryDoalog. Both get the raw "gson" extra, and each restart replaces
        // queryDialog with a new dialog.
        queryDialog = if (intent.getStringExtra("type") == "3") {
            ThreePaymentQueryDoalog.Builder(this).setData(gson).show()
        } else {
            TwoPaymentQueryDoalog.Builder(this).setData(gson).show()
        }
        val params = LinkedHashMap<String, String>()
        params["order_no"] = orderNo
        getOrderQuery(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // formatJSONObject turns bad text into an empty object, so a reply that is not
                // JSON, like any status other than "success", leaves the page open.
                if (JSONUtils.formatJSONObject(result).optString("pay_status") != "success") return
                EventBusUtils.post(PaySuccess())
                val boxInfoJson = intent.getStringExtra("boxInfoJson")
                // StringUtils.isEmpty treats null and "" alike, so a missing extra posts nothing.
                if (!StringUtils.isEmpty(boxInfoJson)) {
                    EventBusUtils.post(GsonUtils.fromJson(boxInfoJson, BoxBuySuccess::class.java))
                }
                // setResult comes before finish so the code is what the caller receives.
                setResult(PAY_SUCCESS_FINISH_ACTIVITY)
                finish()
            }

            // Closes the dialog shown at the start of this onRestart when the request task ends.
            override fun onTaskFinish() {
                queryDialog?.dismiss()
            }
        })
    }
}
