/*
 * Lets the user claim prize goods by showing the goods and buy tips passed in the launching
 * Intent, picking a shipping address and submitting a cashier payment request. initData parses the
 * "goodsInfoJson" extra into the list adapter and, in parallel, fetches the address list
 * asynchronously to preselect an address. Clicks either open the address picker, whose results
 * come back through onActivityResult, or call payment(). payment() builds its request from the
 * adapter's current items plus mAddressEntity. An empty pay URL in the response finishes the order
 * right away; otherwise a web payment page opens and its result decides whether this page closes.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.content.Intent
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addressList
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_2
import com.lanvilin.duoyou.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.duoyou.config.ORDER_TYPE_CASH_COMMODITY
import com.lanvilin.duoyou.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.duoyou.config.PAY_REQUEST_ACTIVITY
import com.lanvilin.duoyou.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.entity.AddressEntity
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.entity.eventbus.BoxTabEvent
import com.lanvilin.duoyou.entity.store.OrderGoodsBean
import com.lanvilin.duoyou.entity.store.OrderIndexEntity
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.lanvilin.duoyou.ui.store.adapter.StoreOrderGoodsAdapter
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.ui.PayWebViewActivity
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.duoyou.develop.view.LoadingDialog
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken

/**
 * Description:奖品提货页面
 */
class PrizeDeliveryActivity : BaseCompatActivity() {

    /**
     * Views are looked up lazily on first access, so none may be read before the content view
     * holds activity_prize_delivery.
     */
    private val prizeDeliveryName: TextView by lazy { findViewById<TextView>(R.id.prize_delivery_name) }
    private val prizeDeliveryLocation: TextView by lazy { findViewById<TextView>(R.id.prize_delivery_location) }
    private val prizeDeliveryRv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.prize_delivery_rv) }
    private val prizeDeliveryLl: LinearLayout by lazy { findViewById<LinearLayout>(R.id.prize_delivery_ll) }
    private val tvTipContent: TextView by lazy { findViewById<TextView>(R.id.tv_tip_content) }
    private val prizeDeliveryTip: TextView by lazy { findViewById<TextView>(R.id.prize_delivery_tip) }
    private val tvAddAddress: TextView by lazy { findViewById<TextView>(R.id.tv_add_address) }
    private val prizeDeliveryRl: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.prize_delivery_rl) }

    /**
     * Falls back to ORDER_TYPE_CASH_COMMODITY when the extra is absent. This value picks the goods
     * id field, the address id sent and the branch taken after payment.
     */
    private val orderType: Int by lazy { intent.getIntExtra("orderType", ORDER_TYPE_CASH_COMMODITY) }
    /**
     * The inner adapter is always built with ORDER_TYPE_CASH_COMMODITY, whatever orderType is. The
     * wrapper's datas are what payment() serializes, so items must be loaded here before payment
     * runs.
     */
    private val goodsEmptyWrapper: EmptyWrapper<OrderGoodsBean> by lazy {
        EmptyWrapper(StoreOrderGoodsAdapter(ORDER_TYPE_CASH_COMMODITY))
    }

    /**
     * Set by the address-list load or by the picker, and cleared when the picker reports this
     * address as deleted. Its id goes into the payment request for every order type except blind
     * box.
     */
    private var mAddressEntity: AddressEntity? = null
    private var orderIndexEntity: OrderIndexEntity? = null

    override fun title(): String {
        return "奖品提货"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prize_delivery
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(prizeDeliveryRv)
    }

    override fun initData() {
        val orderInfoJson = intent.getStringExtra("orderInfoJson")
        Log.e("奖品提货", orderInfoJson)
        // The "buy_tips" field of the order JSON is rendered as HTML into the tip text.
        tvTipContent.text =
            Html.fromHtml(JSONUtils.formatJSONObject(orderInfoJson).optString("buy_tips"))
        // The request is asynchronous, so its callback can run after the goods list below is
        // already showing.
        addressList(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val addressList = GsonUtils.fromJson<ComListT<AddressEntity>>(
                    result,
                    object : TypeToken<ComListT<AddressEntity>>() {}.type
                )
                // With at least one address the name and location block shows and the add-address
                // tip hides; with none, the reverse.
                if (addressList.list != null && addressList.list.size > 0) {
                    findViewById<View>(R.id.prize_delivery_tip).visibility = View.GONE
                    findViewById<View>(R.id.prize_delivery_ll).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.prize_delivery_tip).visibility = View.VISIBLE
                    findViewById<View>(R.id.prize_delivery_ll).visibility = View.GONE
                }
                // 取默认地址，没有默认地址时取第一个
                var addressEntity: AddressEntity? = null
                // Keeps the first entry as a fallback and replaces it with the first entry whose
                // is_default is 1, then stops. For example, [A(0), B(1), C(1)] gives B, and [A(0),
                // B(0)] gives A. An empty or null list leaves it null.
                for (entity in addressList.list.orEmpty()) {
                    if (addressEntity == null) {
                        addressEntity = entity
                    }
                    if (entity.is_default == 1) {
                        addressEntity = entity
                        break
                    }
                }
                // When nothing was chosen, mAddressEntity and the address texts keep whatever they
                // already held.
                addressEntity?.let {
                    mAddressEntity = it
                    setText(prizeDeliveryName, it.user_name + "  " + it.mobile)
                    setText(prizeDeliveryLocation, it.address)
                }
            }
        })
        // 商品列表数据
        val goodsInfoJson = intent.getStringExtra("goodsInfoJson")
        val orderGoodsList = mutableListOf<OrderGoodsBean>()
        // A null or empty extra leaves the list empty, and the adapter is still set with no items.
        if (!goodsInfoJson.isNullOrEmpty()) {
            val boxesList =
                GsonUtils.fromJson<List<CabinetBlindBoxBean>>(
                    goodsInfoJson,
                    object : TypeToken<List<CabinetBlindBoxBean>>() {}.type
                )
            // Each box becomes an order line. bean_amount and nums are passed as strings, and
            // order_amount is formatted through getAmountString.
            boxesList.forEach {
                orderGoodsList.add(
                    OrderGoodsBean(
                        it.id,
                        it.mg_id,
                        it.bean_amount.toString(),
                        it.icon,
                        it.name,
                        it.nums.toString(),
                        getAmountString(it.order_amount),
                        it.attr_conf
                    )
                )
            }

        }
        RecyclerViewUtils.setRecyclerViewDivider(prizeDeliveryRv)
        prizeDeliveryRv.adapter = goodsEmptyWrapper
        // Replaces every item, so the adapter holds exactly the parsed goods in their JSON order.
        goodsEmptyWrapper.itemManager.replaceAllItem(orderGoodsList)
        prizeDeliveryRv.visibility = View.VISIBLE

    }

    override fun initListener() {
        prizeDeliveryRl.setOnClickListener {
            // Opens the address list to pick from; its results are handled in onActivityResult.
            startActivityForResult(
                Intent(
                    activity,
                    MyShippingAddressActivity::class.java
                )
                    .putExtra("addressOperateType", ADDRESS_PAGE_FROM_ORDER_CONFIRMATION), SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE
            )
        }
        // A tap on this view starts payment() directly, using whatever address is currently held.
        tvAddAddress.setOnClickListener {
            payment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PAY_REQUEST_ACTIVITY is the cashier page opened in payment(). PAY_SUCCESS_FINISH_ACTIVITY
        // closes this page too;
        // any other result from it matches no branch below and leaves the page open.
        if (requestCode == PAY_REQUEST_ACTIVITY) {
            if (resultCode == PAY_SUCCESS_FINISH_ACTIVITY) {
                finish()
                return
            }
        }
        // Only the address picker's request code is handled past this point; any other request
        // code is ignored.
        when (requestCode) {
            SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE -> {
                when (resultCode) {
                    // This result carries the picked address as a Serializable "addressBean", which
                    // becomes the address used for payment.
                    SELECTOR_SHIPPING_ADDRESS_RESULT_CODE -> {
                        if (data != null) {
                            // Only a non-null "addressBean" extra changes the address; without one
                            // the current address stays.
                            val serializableExtra = data.getSerializableExtra("addressBean")
                            if (serializableExtra != null) {
                                // The extra is cast straight to AddressEntity, so the picker must
                                // put that type under "addressBean".
                                val addressEntity = serializableExtra as AddressEntity
                                mAddressEntity = addressEntity
                                addressEntity.let {
                                    findViewById<View>(R.id.prize_delivery_tip).visibility =
                                        View.GONE
                                    findViewById<View>(R.id.prize_delivery_ll).visibility =
                                        View.VISIBLE
                                    setText(
                                        prizeDeliveryName,
                                        addressEntity.user_name + "  " + addressEntity.mobile
                                    )
                                    setText(prizeDeliveryLocation, addressEntity.address)
                                }
                            }
                        }
                    }
                    DELETE_SHIPPING_ADDRESS_RESULT_CODE -> {
                        // A delete result changes nothing unless an address is currently selected.
                        mAddressEntity?.let {
                            val addressIdS = data?.getStringExtra("deleteAddressId")
                            addressIdS?.let { deleteAddressIdS ->
                                val addressIds = deleteAddressIdS.split(",")
                                // The deleted ids arrive comma-separated, e.g. "5,12" splits to
                                // ["5","12"], so the current address id is compared as a string.
                                // On a match the address is dropped and the add-address tip shows.
                                if (addressIds.contains(it.id.toString())) {
                                    mAddressEntity = null
                                    findViewById<View>(R.id.prize_delivery_tip).visibility =
                                        View.VISIBLE
                                    findViewById<View>(R.id.prize_delivery_ll).visibility =
                                        View.GONE
                                    setText(prizeDeliveryName, "")
                                    setText(prizeDeliveryLocation, "")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 收银台支付
     */
    private fun payment() {
        // The dialog is dismissed in both onSuccessNoCode and onFailure, so it stays up only for
        // the length of the request.
        val loadingDialog = LoadingDialog(activity, false)
        loadingDialog.show()
        val map = mutableMapOf<String, String>()
        val goodsList: MutableList<GoodsBuyEntity> = mutableListOf()
        goodsEmptyWrapper.datas.forEach {
            // Freight orders identify goods by mg_id, other orders by id. For example, a line with
            // id 7 and mg_id 30 sends 30 for ORDER_TYPE_PAY_FREIGHT and 7 otherwise.
            val goodsId = if (orderType == ORDER_TYPE_PAY_FREIGHT) it.mg_id else it.id
            val goodsParams = GoodsBuyEntity(goodsId, it.sell_num)
            goodsParams.attr_conf = it.attr_conf//商品属性
            goodsList.add(goodsParams)
        }
        // The "body" parameter is a JSON array with one entry per adapter item, each carrying its
        // id, sell_num and attr_conf.
        val json = GsonUtils.toJson(goodsList)
        map["body"] = json
        // Blind box orders always send "0" here; every other type sends the held address's id.
        map["members_address_id"] = if (orderType == ORDER_TYPE_BLIND_BOX) "0" else mAddressEntity?.id.toString()
        map["type"] = orderType.toString()
        // pay_type and os are sent as fixed values, whatever the order.
        map["pay_type"] = "1"
        map["os"] = "3"
        getPayContentInfo(map, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(result: String) {
                loadingDialog.dismiss()
                // The response's content, order_no and type fields are read before branching. The
                // content field acts as the pay URL.
                val jsonData = JSONUtils.formatJSONObjectWithData(result)
                val payUrl = jsonData.getString("content")
                val orderNo = jsonData.getString("order_no")
                val type = jsonData.getString("type")
                // An empty pay URL means no external payment step, so the order is completed here
                // and the follow-up depends on orderType.
                if (StringUtils.isEmpty(payUrl)) {
                    EventBusUtils.post(PageRefreshEvent())

                    // Blind box success uses only the first adapter item. Its id is wrapped as a
                    // one-element list string, so id 42 becomes "[42]", and is passed to the
                    // success page with its name, count and icon.
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        ToastHelper.showShort("购买成功")
                        EventBusUtils.post(TabSelectedEvent(1))
                        val boxBean = goodsEmptyWrapper.datas[0]
                        startActivity(
                            Intent(
                                activity,
                                BlindBoxBuySuccessActivity::class.java
                            ).putExtra("ids", "[" + goodsEmptyWrapper.datas[0].id + "]")
                                .putExtra("blindBoxTypeStr", goodsEmptyWrapper.datas[0].name)
                                .putExtra("blindBoxNum", goodsEmptyWrapper.datas[0].sell_num.toInt())
                                .putExtra("listImage", boxBean.list_buy_icon)
                                .putExtra("operateType", 2)
                        )
                        finish()
                    } else if (orderType == 6) {
                        // Unwinds the stack back to MainActivity before posting the tab-selection
                        // and refresh events, which point the main screen at CABINET_TAB_INDEX_2.
                        // This page closes through that unwind rather than through finish().
                        ActivityUtils.finishToActivity(MainActivity::class.java, false)
                        val tabSelectedEvent = TabSelectedEvent(1)
                        tabSelectedEvent.boxTab = CABINET_TAB_INDEX_2
                        EventBusUtils.post(tabSelectedEvent)
                        EventBusUtils.post(PageRefreshEvent())
                        ToastHelper.showShort("支付成功")
                    } else {
                        // Only freight orders also post a BoxTabEvent for the cabinet tab before
                        // this page finishes.
                        if (orderType == ORDER_TYPE_PAY_FREIGHT) {
                            EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_2))
                        }
                        ToastHelper.showShort("支付成功")
                        finish()
                    }
                } else {
                    // The web payment page gets the pay URL, the raw response, the payment type,
                    // the order number and this page's orderType.
                    val intent = Intent()
                    intent.setClass(activity, PayWebViewActivity::class.java)
                    intent.putExtra("url", payUrl)
                    intent.putExtra("gson", result)
                    intent.putExtra("type", type)
                    intent.putExtra("order_no", orderNo)
                    intent.putExtra("payOrderType", orderType)
                    // Blind box orders also pass a serialized summary of the first item: order
                    // number, name, icon and count.
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        val boxBean = goodsEmptyWrapper.datas[0]
                        intent.putExtra(
                            "boxInfoJson",
                            GsonUtils.toJson(
                                BoxBuySuccess(
                                    orderNo,
                                    boxBean.name,
                                    boxBean.list_buy_icon,
                                    boxBean.sell_num
                                )
                            )
                        )
                    }
                    // Matched in onActivityResult, where PAY_SUCCESS_FINISH_ACTIVITY closes this page.
                    startActivityForResult(intent, PAY_REQUEST_ACTIVITY)
                }
            }

            // The base callback handles the failure first, and then the loading dialog is
            // dismissed, so the user can try again.
            override fun onFailure(code: String, message: String) {
                super.onFailure(code, message)
                loadingDialog.dismiss()
            }
        })

    }
}
