/*
 * Shows an order confirmation page and submits the order for three order types: blind-box
 * purchase, freight payment for cabinet items, and the default goods order. initView reads the
 * order JSON and goods JSON from the intent, builds the goods rows, and fills the price, freight
 * and coupon labels for the order type. initData then loads a shipping address, and the address
 * label's text switches the confirm button on or off. payment() posts the rows, address, coupon
 * and payment mode to the server. It then either finishes at once and posts EventBus events, or
 * opens PayWebViewActivity and waits for its result. The selected coupon id lives in
 * mTvCouponName.tag, and mTotalPrice stays the total before any coupon, so every discount is
 * worked out again from it.
 */
package com.lanvilin.duoyou.ui.store

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addressList
import com.lanvilin.duoyou.api.configWd
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_0
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_2
import com.lanvilin.duoyou.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.config.ORDER_PAYMENT_ALIPAY
import com.lanvilin.duoyou.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.duoyou.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.duoyou.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.duoyou.config.PAY_REQUEST_ACTIVITY
import com.lanvilin.duoyou.config.PAY_SELECT_COUPON_RESULT_CODE
import com.lanvilin.duoyou.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.entity.AddressEntity
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.PaySuccess
import com.lanvilin.duoyou.entity.blind_box.H5BlindBoxEntity
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.entity.eventbus.BoxTabEvent
import com.lanvilin.duoyou.entity.mine.CouponEntity
import com.lanvilin.duoyou.entity.store.OrderGoodsBean
import com.lanvilin.duoyou.entity.store.OrderIndexEntity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.duoyou.ui.mine.adapter.PaymentModeAdapter
import com.lanvilin.duoyou.ui.mine.MyCanUserCouponActivity
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.lanvilin.duoyou.ui.store.adapter.StoreOrderGoodsAdapter
import com.lanvilin.duoyou.utils.ListOptionUtil
import com.lanvilin.duoyou.view.showBindMobileDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.duoyou.develop.ui.PayWebViewActivity
import com.duoyou.develop.view.LoadingDialog
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.hjq.shape.layout.ShapeRecyclerView
import com.hjq.shape.layout.ShapeRelativeLayout
import com.hjq.shape.view.ShapeTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ColorBeanPaymentActivity : BaseCompatActivity(), View.OnClickListener {

    /**
     * Null when the orderInfoJson extra cannot be parsed; each branch then skips its let block, so
     * the price labels keep whatever the layout shows.
     */
    private var orderIndexEntity: OrderIndexEntity? = null
    private val mStvSure: ShapeTextView by lazy { findViewById(R.id.stv_sure) }
    private val mTvTipContent: TextView by lazy { findViewById(R.id.tv_tip_content) }
    private val mIvPaymentModeWx: ImageView by lazy { findViewById(R.id.iv_payment_check) }
    private val mTvTotalPrice: TextView by lazy { findViewById(R.id.tv_total_price) }
    private val mTvTotalPriceTip: TextView by lazy { findViewById(R.id.tv_total_price_tip) }
    private val mTvFreight: TextView by lazy { findViewById(R.id.tv_freight) }
    private val mTvFreightTip: TextView by lazy { findViewById(R.id.tv_freight_tip) }
    private val mTvGoodPrice: TextView by lazy { findViewById(R.id.tv_good_price) }
    private val mTvGoodPriceTip: TextView by lazy { findViewById(R.id.tv_good_price_tip) }
    private val mTvUserCoupon: TextView by lazy { findViewById(R.id.tv_user_coupon) }

    private val mTvUserAddress: TextView by lazy { findViewById(R.id.tv_user_address) }
    private val mTvUserName: TextView by lazy { findViewById(R.id.tv_user_name) }
    private val mRecyclerView: ShapeRecyclerView by lazy { findViewById(R.id.recycler_view) }
    private val mNestedScrollView: NestedScrollView by lazy { findViewById(R.id.sv_order_info) }
    private val mLlCouponContain: LinearLayout by lazy { findViewById(R.id.ll_coupon_contain) }
    private val mTvCouponName: ShapeTextView by lazy { findViewById(R.id.tv_coupon_name) }
    private val mTvCouponTip: ShapeTextView by lazy { findViewById(R.id.tv_coupon_tip) }
    private val tvGoodSrl: ShapeRelativeLayout by lazy { findViewById(R.id.tv_good_srl) }

    /**
     * Read once from the intent; when the extra is absent it falls back to
     * ORDER_TYPE_BEAN_COMMODITY, which is handled by the else branch of initView.
     */
    private val orderType by lazy { intent.getIntExtra("orderType", ORDER_TYPE_BEAN_COMMODITY) }
    private val goodsEmptyWrapper by lazy { EmptyWrapper(StoreOrderGoodsAdapter(orderType)) }

    private val mRecyclerViewPay: ShapeRecyclerView by lazy { findViewById(R.id.recycler_view_pay) }
    private val payEmptyWrapper by lazy { EmptyWrapper(PaymentModeAdapter()) }
    private var mAddressEntity: AddressEntity? = null

    /**
     * mTotalPrice is the order total before any coupon, mGoodsPrice is the amount given to the
     * coupon picker, and mCouponNum is the count shown again when a coupon is cleared.
     */
    private var mTotalPrice = 0F
    private var mGoodsPrice = 0F
    private var mCouponNum = 0

    override fun initView() {
        EventBusUtils.register(this)
        tvGoodSrl.visibility = View.GONE
        mStvSure.text = "确定兑换"
        // Only this parse is guarded, so a bad orderInfoJson just leaves the entity null; the
        // goods JSON parses below are not wrapped.
        orderIndexEntity = try {
            GsonUtils.fromJson(intent.getStringExtra("orderInfoJson"), OrderIndexEntity::class.java)
        } catch (e: Exception) {
            null
        }
        val goodsList = mutableListOf<OrderGoodsBean>()
        when (orderType) {
            ORDER_TYPE_BLIND_BOX -> {
                // The blind-box tip is fetched from the server under this key, while the local
                // buy_tips below can also fill the same view; whichever arrives last is what the
                // user sees.
                showBlindBoxForKey("cfg_buying_tips")
                mLlCouponContain.visibility = View.VISIBLE
                findViewById<View>(R.id.ll_address_contain).visibility = View.GONE
                findViewById<View>(R.id.tv_freight_tip).visibility = View.GONE
                findViewById<View>(R.id.tv_freight).visibility = View.GONE
                // Blind-box orders need no address, so the button is enabled here; for the other
                // types it is only toggled by the TextWatcher on mTvUserName in initListener.
                enableSure(true)
                val boxEntity = GsonUtils.fromJson(
                    intent.getStringExtra("goodsInfoJson"),
                    H5BlindBoxEntity::class.java
                )
                // The second argument is 0 because payment() only reads mg_id for freight orders;
                // blind-box rows are submitted by id.
                val boxGoodsBean = OrderGoodsBean(
                    boxEntity.box_id,
                    0,
                    "",
                    boxEntity.icon,
                    boxEntity.name,
                    boxEntity.num.toString(),
                    getAmountString(boxEntity.price),
                    boxEntity.attr_conf
                )
                //按购买数量选择展示图
                boxGoodsBean.list_buy_icon = when (boxEntity.num) {
                    // The image follows the purchase count, for example num 5 gives icon_5, 10
                    // gives icon_10, and 3 falls back to icon.
                    5 -> boxEntity.icon_5
                    10 -> boxEntity.icon_10
                    else -> boxEntity.icon
                }
                goodsList.add(boxGoodsBean)

                orderIndexEntity?.let {
                    //优惠券数量
                    mCouponNum = it.coupon_num
                    // A count of 0 hides the count badge and shows the no-coupon message in the
                    // name field instead.
                    if (mCouponNum != 0) {
                        mTvCouponTip.visibility = View.VISIBLE
                        BaseCompatActivity.setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                        BaseCompatActivity.setText(mTvCouponName, "")
                    } else {
                        mTvCouponTip.visibility = View.GONE
                        BaseCompatActivity.setText(mTvCouponName, "暂无优惠券可用")
                    }

                    mTvGoodPrice.text = String.format("¥%s", getAmountString(it.goods_amount))
                    // The coupon picker is given mGoodsPrice as its amount, so coupons are matched
                    // against goods value and not against the total with freight.
                    mGoodsPrice = it.goods_amount

                    mTvTotalPrice.text = String.format("¥%s", getAmountString(it.order_amount))
                    mTotalPrice = it.order_amount
                    mTvFreight.text = String.format("¥%s", getAmountString(it.fare))

                    if (!StringUtils.isEmpty(it.buy_tips)) {
                        findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                        mTvTipContent.text = Html.fromHtml(it.buy_tips)
                        Log.e("TAG数据", it.buy_tips.toString())
                    }
                }
            }

            ORDER_TYPE_PAY_FREIGHT -> {
                val goodsInfoJson = intent.getStringExtra("goodsInfoJson")
                // A missing or empty goods JSON leaves goodsList empty, and payment() would then
                // send an empty body array.
                if (goodsInfoJson.isNullOrEmpty().not()) {
                    val cabinetBlindBoxBeans = GsonUtils.fromJson<MutableList<CabinetBlindBoxBean>>(
                        goodsInfoJson,
                        object : TypeToken<MutableList<CabinetBlindBoxBean>>() {}.type
                    )
                    // Each cabinet entry becomes one row, and its mg_id is kept because payment()
                    // submits mg_id instead of id for freight orders.
                    for (it in cabinetBlindBoxBeans) {
                        goodsList.add(
                            OrderGoodsBean(
                                it.id,
                                it.mg_id,
                                it.bean_amount.toString(),
                                it.icon,
                                it.name,
                                it.nums.toString(),
                                getAmountString(it.order_amount),
                                it.attr_conf
                            ),
                        )
                    }
                }

                // This branch never shows the coupon row or sets mGoodsPrice, so the goods price
                // label uses integral_price and only mTotalPrice is tracked.
                orderIndexEntity?.let { entity ->
                    mTvGoodPrice.text = String.format("¥%s", getAmountString(entity.integral_price))
                    mTvTotalPrice.text = String.format("¥%s", getAmountString(entity.order_amount))
                    mTotalPrice = entity.order_amount

                    mTvFreight.text = String.format("¥%s", getAmountString(entity.fare))

                    showBlindBoxTip(entity.buy_tips)
                }
            }

            else -> {
                // Covers ORDER_TYPE_BEAN_COMMODITY and every other type not matched above, always
                // as a single row built from the order entity itself.
                orderIndexEntity?.let {
                    goodsList.add(
                        OrderGoodsBean(
                            it.id,
                            0,
                            getAmountString(it.integral_price),
                            it.list_image,
                            it.name,
                            it.nums,
                            it.sell_price,
                            it.attr_conf
                        )
                    )
                    showBlindBoxTip(it.buy_tips)
                }

                // For this type the goods line reads ¥0 and the total equals the fare, for example
                // fare 8 shows ¥8 as both freight and total; no coupon row is offered.
                if (orderType == ORDER_TYPE_BEAN_COMMODITY) {
                    mTvGoodPrice.text = "¥0"
                    orderIndexEntity?.let {
                        mTvFreight.text = String.format("¥%s", getAmountString(it.fare))
                        mTvTotalPrice.text = String.format("¥%s", getAmountString(it.fare))

                        mTotalPrice = it.fare
                    }
                } else {
                    mLlCouponContain.visibility = View.VISIBLE
                    orderIndexEntity?.let {
                        //优惠券数量
                        mCouponNum = it.coupon_num
                        if (mCouponNum != 0) {
                            mTvCouponTip.visibility = View.VISIBLE
                            BaseCompatActivity.setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                            BaseCompatActivity.setText(mTvCouponName, "")
                        } else {
                            mTvCouponTip.visibility = View.GONE
                            BaseCompatActivity.setText(mTvCouponName, "暂无优惠券可用")
                        }

                        // Goods price is unit price times count parsed from strings, for example
                        // sell_price "12.5" and nums "2" give 25.0, which is both shown and
                        // stored.
                        mTvGoodPrice.text = String.format(
                            "¥%s",
                            getAmountString(it.sell_price.toFloat() * it.nums.toFloat())
                        )
                        mGoodsPrice = it.sell_price.toFloat() * it.nums.toFloat()

                        mTvTotalPrice.text = String.format("¥%s", getAmountString(it.order_amount))
                        mTotalPrice = it.order_amount
                        mTvFreight.text = String.format("¥%s", getAmountString(it.fare))
                    }
                }
            }
        }
        //商品列表
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
        mRecyclerView.adapter = goodsEmptyWrapper
        // Rows are replaced in one call, and payment() later reads the same datas list, so this
        // list is exactly what gets submitted.
        goodsEmptyWrapper.itemManager.replaceAllItem(goodsList)

        mRecyclerView.isVisible = true

        //支付方式
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerViewPay)
        mRecyclerViewPay.adapter = payEmptyWrapper
        // The payment modes are filled for this order type but the list is hidden, so the user
        // cannot change the mode; payment() and the coupon checks still read its checked entry.
        payEmptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initPaymentModeList(orderType))
        mRecyclerViewPay.isVisible = false

        //选择优惠券后返回
        selectCouponActivityResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == PAY_SELECT_COUPON_RESULT_CODE) {
                    val data: Intent? = result.data
                    if (data != null) {
                        val coupon = data.getSerializableExtra("coupon")
                        if (coupon is CouponEntity) {
                            mTvCouponName.text = String.format("-%s元", getAmountString(coupon.money))
                            // The tag holds the coupon id; payment() sends it as cm_id, and a
                            // non-null tag is how the rest of the class knows a coupon is applied.
                            mTvCouponName.tag = coupon.cm_id

                            // The discount is taken from the pre-coupon total and floored at zero,
                            // for example total 30 with a 50 coupon shows 0, and choosing another
                            // coupon never stacks on an earlier one.
                            mTvTotalPrice.text = String.format(
                                "¥%s",
                                getAmountString((mTotalPrice - coupon.money).coerceAtLeast(0F))
                            )
                            setOrClearCoupon(true)
                        }
                    }
                }
            }
    }

    /**
     * Null until initView registers it, hence the safe call where the coupon row is clicked.
     */
    var selectCouponActivityResult: ActivityResultLauncher<Intent>? = null
    /**
     * Used by the freight and default branches; blank or null tips leave the tip container hidden.
     */
    private fun showBlindBoxTip(buyTips: String?) {
        if (StringUtils.isEmpty(buyTips)) {
            return
        }
        findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
        mTvTipContent.text = Html.fromHtml(buyTips)
        Log.e("TAG数据2", buyTips.toString())
    }

    /**
     * Asks configWd for the config entry under the given key and shows its content field as HTML;
     * an empty content leaves the tip area unchanged.
     */
    private fun showBlindBoxForKey(key: String) {
        val map: MutableMap<String, String?> = LinkedHashMap()
        map["key"] = key
        configWd(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val jsonObject = JSONUtils.formatJSONObject(result)
                val content = jsonObject.optString("content")
                if (StringUtils.isEmpty(content)) {
                    return
                }
                findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                mTvTipContent.text = Html.fromHtml(content)
                Log.e("TAG数据3", content.toString())
            }
        })
    }
    /**
     * true marks a coupon as applied by hiding the count badge and colouring the name red; false
     * brings the badge back and blanks the name.
     */
    fun setOrClearCoupon(status:Boolean){
        if (status) {
            mTvCouponTip.visibility = View.GONE
            mTvCouponName.setTextColor(Color.parseColor("#ff4a4a"))
        } else {
            mTvCouponTip.visibility = View.VISIBLE
            mTvCouponName.text = ""
        }
    }

    override fun initListener() {
        setOnClick(mStvSure, this)
        // The address label gets its text from initData or from the address picker, and is cleared
        // when the shown address is deleted, so the confirm button follows whether an address is
        // present.
        mTvUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                enableSure(s.toString().isNotEmpty())
            }

        })
        mLlCouponContain.setOnClickListener(this)
        findViewById<View>(R.id.ll_address_contain).setOnClickListener(this)
        // Single choice: clicking the checked mode does nothing; otherwise all modes are unchecked
        // and only the clicked one is checked again below.
        payEmptyWrapper.setOnItemClickListener { viewHolder, position ->
            val paymentModeEntity = payEmptyWrapper.datas[position]
            if (paymentModeEntity.check) {
                return@setOnItemClickListener
            }
            payEmptyWrapper.datas.forEach { it.check = false }

            //如果用户选择了优惠券，且切换到了非现金支付
            if (mTvCouponName.tag != null && paymentModeEntity.typeMode != ORDER_PAYMENT_ALIPAY) {
                mTvCouponTip.visibility = View.VISIBLE
                BaseCompatActivity.setText(mTvCouponTip, "${mCouponNum}张优惠券可用")
                BaseCompatActivity.setText(mTvCouponName, "")
                mTvCouponName.tag = null

                mTvTotalPrice.text = String.format("¥%s", getAmountString(mTotalPrice))
                ToastHelper.showShort("优惠券仅支持现金支付")
                setOrClearCoupon(false)
            }

            paymentModeEntity.check = true
            // Refreshes the rows so the cleared check marks and the new one are drawn together.
            payEmptyWrapper.notifyDataSetChanged()
        }

    }

    /**
     * The bind-mobile check runs for every type, but blind-box orders return before the address
     * request because they are submitted with address id "0".
     */
    override fun initData() {
        showBindMobile()
        if (orderType == ORDER_TYPE_BLIND_BOX) {
            return
        }
        addressList(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val comListT =
                    GsonUtils.fromJson<ComListT<AddressEntity>>(result, object : TypeToken<ComListT<AddressEntity>>() {}.type)
                val addresses = comListT.list
                if (addresses == null || addresses.isEmpty()) {
                    return
                }
                var mAddressBean: AddressEntity? = null
                // The first address is kept unless one has is_default == 1, which wins and stops
                // the loop; for example [A(0), B(1), C(1)] picks B, and [A(0), B(0)] picks A.
                for (it in addresses) {
                    if (mAddressBean == null) {
                        mAddressBean = it
                    }
                    if (it.is_default == 1) {
                        mAddressBean = it
                        break
                    }
                }

                if (mAddressBean != null) {
                    this@ColorBeanPaymentActivity.mAddressEntity = mAddressBean
                    // Setting this text fires the TextWatcher, which enables the confirm button.
                    BaseCompatActivity.setText(mTvUserName, "${mAddressBean.user_name}  ${mAddressBean.mobile}")
                    BaseCompatActivity.setText(mTvUserAddress, mAddressBean.address)
                }
            }
        })
    }


    /**
     * Builds the order request from the goods rows and current selections; the loading dialog is
     * dismissed in both onSuccessNoCode and onFailure.
     */
    private fun payment() {
        val loadingDialog = LoadingDialog(getActivity(), false)
        loadingDialog.show()

        val map: MutableMap<String, String?> = LinkedHashMap()
        val goodsBuyEntityList = mutableListOf<GoodsBuyEntity>()
        goodsEmptyWrapper.datas.forEach {
            // Freight orders pay for existing cabinet items, so they are identified by mg_id; the
            // other types submit the goods id.
            val id =
                            if (orderType == ORDER_TYPE_PAY_FREIGHT) {
                                it.mg_id
                            } else {
                                it.id
                            }
            goodsBuyEntityList.add(GoodsBuyEntity(id, it.sell_num).apply {
                this.attr_conf = it.attr_conf
            })
        }

        val body = GsonUtils.toJson(goodsBuyEntityList)
        map["body"] = body
        // Blind-box orders always send "0" because no address is loaded for them; the other types
        // send the id of the address last loaded or picked.
        map["members_address_id"] = if (orderType == ORDER_TYPE_BLIND_BOX) "0" else "${mAddressEntity?.id}"
        map["type"] = orderType.toString()
        // cm_id is sent only while a coupon tag is set; switching away from ORDER_PAYMENT_ALIPAY
        // clears the tag, so the server never gets a coupon with another mode.
        if (mTvCouponName.tag != null) {
            map["cm_id"] = mTvCouponName.tag.toString()
        }
        map["pay_type"] = ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas).toString()
        map["os"] = "3"
        getPayContentInfo(map, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(result: String?) {
                Log.e("彩豆支付",result.toString())
                loadingDialog.dismiss()
                val mJsonObject = JSONUtils.formatJSONObjectWithData(result)
                val content = mJsonObject.getString("content")
                val orderNo = mJsonObject.getString("order_no")
                val payType = mJsonObject.getString("type")
                // An empty content means the server finished the order without an external payment
                // page, so the page closes here and not through PAY_REQUEST_ACTIVITY.
                if (StringUtils.isEmpty(content)) {
                    //无需跳转支付页，直接支付成功，发送事件刷新页面
                    EventBusUtils.post(PageRefreshEvent())
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        ToastHelper.showShort("购买成功")
                        EventBusUtils.post(TabSelectedEvent(1))
                        // The sub-tab event goes out 300 ms after TabSelectedEvent(1), so it always
                        // arrives after the tab switch.
                        mTvFreight.postDelayed({
                            EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_0))
                        }, 300)

                        // A blind-box order always has exactly one row, built in initView, so
                        // index 0 is that box.
                        val boxGoodInfo = goodsEmptyWrapper.datas[0]
                        val intent =
                            Intent(getActivity(), BlindBoxBuySuccessActivity::class.java)
                        val orderGoodsBean = goodsEmptyWrapper.datas[0]
                        // The single box id is wrapped in brackets, for example id 42 is sent as
                        // "[42]".
                        intent.putExtra("ids", "[${orderGoodsBean.id}]")
                        intent.putExtra("blindBoxTypeStr", orderGoodsBean.name)
                        intent.putExtra("blindBoxNum", orderGoodsBean.sell_num.toInt())
                        intent.putExtra("listImage", boxGoodInfo.list_buy_icon)
                        intent.putExtra("operateType", 2)
                        startActivity(intent)
                        this@ColorBeanPaymentActivity.finish()
                    }else {
                        // Freight orders first post the cabinet sub-tab event; then every
                        // non-blind-box order returns to MainActivity, switches tab 1 to
                        // CABINET_TAB_INDEX_2 and refreshes.
                        if (orderType == ORDER_TYPE_PAY_FREIGHT) {
                            EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_2))
                        }
                        // With false as the second argument, ActivityUtils closes the activities
                        // above MainActivity and keeps MainActivity itself open.
                        ActivityUtils.finishToActivity(
                            MainActivity::class.java,
                            false
                        )
                        val tabSelectedEvent = TabSelectedEvent(1).apply {
                            this.boxTab = CABINET_TAB_INDEX_2
                        }

                        EventBusUtils.post(tabSelectedEvent)
                        EventBusUtils.post(PageRefreshEvent())

                        ToastHelper.showShort("支付成功")
                        this@ColorBeanPaymentActivity.finish()
                    }
                } else {
                    // The payment page gets the URL, payment type, raw response, order type and
                    // order number, so it can finish the payment and report back.
                    val intent = Intent()
                    intent.setClass(getActivity(), PayWebViewActivity::class.java)
                    intent.putExtra("url", content)
                    intent.putExtra("type", payType)
                    intent.putExtra("gson", result)
                    intent.putExtra("payOrderType", orderType)
                    intent.putExtra("order_no", orderNo)
                    //附带盲盒购买信息
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        // Only blind-box orders attach their box name, image and count, as JSON in
                        // boxInfoJson.
                        val boxGoodInfo = goodsEmptyWrapper.datas[0]
                        val boxBuySuccess =
                            BoxBuySuccess(orderNo, boxGoodInfo.name, boxGoodInfo.list_buy_icon, boxGoodInfo.sell_num)
                        intent.putExtra("boxInfoJson", GsonUtils.toJson(boxBuySuccess))
                        Log.e("查询订单", boxBuySuccess.toString())
                    }
                    // Matched in onActivityResult, where PAY_SUCCESS_FINISH_ACTIVITY closes this page.
                    this@ColorBeanPaymentActivity.startActivityForResult(intent, PAY_REQUEST_ACTIVITY)
                }
            }

            override fun onFailure(code: String?, message: String?) {
                super.onFailure(code, message)
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * isDoubleClick drops repeated taps, so one tap on the confirm button gives only one payment
     * request.
     */
    override fun onClick(v: View) {
        if (isDoubleClick()) {
            return
        }
        when (v.id) {
            R.id.ll_address_contain -> {
                val intent = Intent(getActivity(), MyShippingAddressActivity::class.java)
                intent.putExtra("addressOperateType", ADDRESS_PAGE_FROM_ORDER_CONFIRMATION)
                // The address picker returns a chosen address, or comma-separated ids of deleted
                // addresses.
                startActivityForResult(intent, SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE)
            }

            R.id.ll_coupon_contain -> {
                // Same rule as the payment-mode switch: the coupon picker opens only while
                // ORDER_PAYMENT_ALIPAY is the checked mode.
                if (ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas) != ORDER_PAYMENT_ALIPAY) {
                    ToastHelper.showShort("仅现金支付可使用优惠券")
                    return
                }
                val intent = Intent(getActivity(), MyCanUserCouponActivity::class.java)

                // The picker gets "2" for blind-box orders and "1" otherwise, along with
                // mGoodsPrice as the amount.
                var type = if (orderType == ORDER_TYPE_BLIND_BOX) "2" else "1"
                intent.putExtra("amount", getAmountString(mGoodsPrice))
                intent.putExtra("type", type)

                selectCouponActivityResult?.launch(intent)
            }

            R.id.stv_sure -> {
                payment()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE) {
            // Deleting addresses in the picker returns their ids; only when the shown address is
            // among them are the labels cleared, which disables the confirm button through the
            // TextWatcher.
            if (resultCode == DELETE_SHIPPING_ADDRESS_RESULT_CODE) {
                if (mAddressEntity == null) {
                    return
                }
                val mDeleteAddressId = data?.getStringExtra("deleteAddressId")
                if (mDeleteAddressId != null) {
                    // For example "3,7" splits into ["3","7"], and an entity with id 7 matches as
                    // the string "7".
                    val deleteAddressList = mDeleteAddressId.split(",").toList()
                    if (deleteAddressList.contains(mAddressEntity!!.id.toString())) {
                        BaseCompatActivity.setText(mTvUserName, "")
                        BaseCompatActivity.setText(mTvUserAddress, "")
                    }
                }
            } else if (resultCode == SELECTOR_SHIPPING_ADDRESS_RESULT_CODE) {
                if (data == null) {
                    return
                }
                val addressExtra = data.getSerializableExtra("addressBean")
                if (addressExtra != null) {
                    // The picker sends the chosen address as a Serializable AddressEntity; it
                    // replaces the current one and is shown at once.
                    val mAddressBean = addressExtra as AddressEntity
                    this@ColorBeanPaymentActivity.mAddressEntity = mAddressBean
                    mAddressBean.let {
                        BaseCompatActivity.setText(mTvUserName, "${mAddressBean.user_name}  ${mAddressBean.mobile}")
                        BaseCompatActivity.setText(mTvUserAddress, mAddressBean.address)
                    }
                }
            }
        } else if (requestCode == PAY_REQUEST_ACTIVITY && resultCode == PAY_SUCCESS_FINISH_ACTIVITY) {
            //支付成功，finish
            this@ColorBeanPaymentActivity.finish()
        }
    }

    /**
     * Switches the confirm button between the enabled and disabled gradients, sets the angle to 0
     * and applies them with intoBackground; the address hint is shown only while the button is
     * disabled.
     */
    private fun enableSure(isEnable: Boolean) {
        val mStartColor = "#EA95FF"
        val mEndColor = "#8164EB"
        val mDisableStartColor = "#868686"
        val mDisableEndColor = "#A2A2A2"
        mStvSure.shapeDrawableBuilder.setGradientColors(
            intArrayOf(
                Color.parseColor(if (isEnable) mStartColor else mDisableStartColor),
                Color.parseColor(if (isEnable) mEndColor else mDisableEndColor),
            ),
        )
        mStvSure.shapeDrawableBuilder.setAngle(0)
        mStvSure.shapeDrawableBuilder.intoBackground()
        mStvSure.isEnabled = isEnable
        findViewById<View>(R.id.tv_address_tip).visibility = if (isEnable) View.GONE else View.VISIBLE
    }

    /**
     * Kept so the PageRefreshEvent handler can dismiss the dialog later.
     */
    private var bindMbDialog: Dialog? = null
    private fun showBindMobile() {
        // The bind-mobile prompt appears only for these two channel values and only when the user
        // has no mobile number stored.
        if (AppInfoUtils.getChannel() == "vivo_new" || AppInfoUtils.getChannel() == "yingyongbao_new") {
            if (StringUtils.isEmpty(UserInfo.getInstance().mobile)) {
                bindMbDialog = showBindMobileDialog(this@ColorBeanPaymentActivity, false)
            }
        }
    }

    /**
     * Unregisters the EventBus registration made at the start of initView, so events stop reaching
     * this activity once it is destroyed.
     */
    override fun onDestroy() {
        EventBusUtils.unRegister(this)
        super.onDestroy()
    }

    /**
     * Any PageRefreshEvent closes the bind-mobile dialog if it is showing, including the ones this
     * page posts itself after a direct payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(eventEntity: PageRefreshEvent?) {
        if (bindMbDialog != null && (bindMbDialog!!.isShowing)) {
            bindMbDialog!!.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_confirmation
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pageClose(eventEntity: PaySuccess?) {
    }

    override fun title(): String {
        return "彩豆支付"
    }
}
