/*
 * Handles the response that carries the exchange detail of an out-of-stock item. It parses the
 * response into a GoodsExchangeEntity and shows a confirm dialog. Confirming sends the item's
 * mg_id to cabinetGoodsRecover. When that call succeeds, it closes the dialog, shows a toast and
 * posts page-refresh and balance events. The class is open, so callers can subclass it.
 */
package com.lanvilin.duoyou.ui.blindbox

import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.api.cabinetGoodsRecover
import com.lanvilin.duoyou.entity.GoodsExchangeEntity
import com.lanvilin.duoyou.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.duoyou.view.showGoodsConfirmDialog
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.ToastHelper

/**
 * 缺货兑换: takes the exchange detail of an out-of-stock item, asks the user to confirm, then
 * exchanges it for its beans and reloads the lists and the balance.
 */
open class RecoverDetailCallback(private val fragment: Fragment) : MyGsonCallback() {

    override fun onSuccessNoCode(result: String) {
        // A null activity means the fragment left its screen before the reply came, so no dialog
        // is shown.
        val context = fragment.activity ?: return
        val entity = GsonUtils.fromJson(result, GoodsExchangeEntity::class.java)
        // The same award text is used in the dialog message and in the success toast, e.g.
        // exchange_bean 50 gives "50彩豆".
        val award = "${entity.exchange_bean}彩豆"
        showGoodsConfirmDialog(context, "缺货兑换", entity.list_image, entity.goods_name, "该商品缺货，可兑换$award", "确认兑换") { dialog ->
            cabinetGoodsRecover(mapOf("mg_id" to entity.mg_id), object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    // The dialog is closed only on success, so it stays open if the recover call
                    // fails.
                    dialog.dismiss()
                    ToastHelper.showShort("兑换成功，获得$award")
                    EventBusUtils.post(PageRefreshEvent())
                    EventBusUtils.post(UpdateCurrentBalance())
                }
            })
        }
    }
}
