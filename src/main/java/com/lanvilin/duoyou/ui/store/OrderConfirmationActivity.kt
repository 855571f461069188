/*
 * Shows an order before payment and submits it, for several order types read from the intent's
 * "orderType" extra. initView parses the "orderInfoJson" and "goodsInfoJson" extras, fills the
 * goods list, prices, freight and coupon row per order type, and registers the coupon picker
 * launcher. initData loads a shipping address, except for blind-box orders. The chosen coupon's id
 * lives in mTvCouponName.tag, and payment() reads that tag, the checked payment mode and
 * mAddressEntity to build the request. An empty "content" in the response ends the purchase on
 * this screen; otherwise a web payment page opens, and its result can close this activity.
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addressList
import com.lanvilin.duoyou.api.getPayContentInfo
import com.lanvilin.duoyou.api.configWd
import com.lanvilin.duoyou.entity.AddressEntity
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.PaySuccess
import com.lanvilin.duoyou.entity.blind_box.H5BlindBoxEntity
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.entity.eventbus.BackPressed
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.entity.eventbus.BoxTabEvent
import com.lanvilin.duoyou.entity.mine.CouponEntity
import com.lanvilin.duoyou.entity.store.OrderGoodsBean
import com.lanvilin.duoyou.entity.store.OrderIndexEntity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.entity.wallet.PaymentModeEntity
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_0
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_2
import com.lanvilin.duoyou.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.config.MainActivity
import com.lanvilin.duoyou.config.ORDER_PAYMENT_ALIPAY
import com.lanvilin.duoyou.config.ORDER_TYPE_BEAN_COMMODITY
import com.lanvilin.duoyou.config.ORDER_TYPE_BLIND_BOX
import com.lanvilin.duoyou.config.ORDER_TYPE_CASH_COMMODITY
import com.lanvilin.duoyou.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.duoyou.config.PAY_REQUEST_ACTIVITY
import com.lanvilin.duoyou.config.PAY_SELECT_COUPON_RESULT_CODE
import com.lanvilin.duoyou.config.PAY_SUCCESS_FINISH_ACTIVITY
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.duoyou.ui.mine.MyCanUserCouponActivity
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.ui.mine.adapter.PaymentModeAdapter
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.lanvilin.duoyou.ui.store.adapter.StoreOrderGoodsAdapter
import com.lanvilin.duoyou.utils.ListOptionUtil
import com.lanvilin.duoyou.view.showBindMobileDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.ui.PayWebViewActivity
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.duoyou.develop.view.LoadingDialog
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper
import com.google.gson.reflect.TypeToken
import com.hjq.shape.layout.ShapeRecyclerView
import com.hjq.shape.view.ShapeTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.text.split

/**
 * Implements View.OnClickListener so the coupon row, the address row and the confirm button all go
 * through onClick, which drops double clicks.
 */
class OrderConfirmationActivity : BaseCompatActivity(), View.OnClickListener {
    /**
     * Confirm button. enableSure sets its gradient and enabled state, and a click on it calls
     * payment().
     */
    private val mstvSure: ShapeTextView by lazy {
        findViewById(
            R.id.stv_sure
        )
    }

  private val mivPaymentModeWx :ImageView by lazy {
      findViewById(
          R.id.iv_payment_check
      )
  }
    /**
     * Tip text target. The blind-box branch of initView, showBlindBoxTip and the async
     * showBlindBoxForKey callback all write here.
     */
    private val mTvTipContent :TextView by lazy {
        findViewById(
            R.id.tv_tip_content
        )
    }
    /**
     * Shows the payable total. It starts as order_amount and is rewritten whenever a coupon is
     * applied or dropped.
     */
    private val mTvTotalPrice: TextView by lazy {
        findViewById(
            R.id.tv_total_price
        )
    }

    private val mTvTotalPriceTip: TextView by lazy {
        findViewById(
            R.id.tv_total_price_tip
        )
    }
    private val mTvFreight: TextView by lazy {
        findViewById(
            R.id.tv_freight
        )
    }
    private val mTvFreightTip: TextView by lazy {
        findViewById(
            R.id.tv_freight_tip
        )
    }

    private val mTvGoodPrice: TextView by lazy {
        findViewById(
            R.id.tv_good_price
        )
    }
    private val mTvGoodPriceTip: TextView by lazy {
        findViewById(
            R.id.tv_good_price_tip
        )
    }

    private val mTvUserCoupon: TextView by lazy {
        findViewById(
            R.id.tv_user_coupon
        )
    }
    private val mTvUserAddress: TextView by lazy {
        findViewById(
            R.id.tv_user_address
        )
    }
    /**
     * Its text is both the display of the address holder and the gate for the confirm button: the
     * TextWatcher in initListener enables the button only while this text is non-empty.
     */
    private val mTvUserName: TextView by lazy {
        findViewById(
            R.id.tv_user_name
        )
    }
    private val mRecyclerView: ShapeRecyclerView by lazy {
        findViewById(
            R.id.recycler_view
        )
    }
    private val mNestedScrollView: NestedScrollView by lazy {
        findViewById(
            R.id.sv_order_info
        )
    }
    /**
     * Coupon row. Clicking it opens the coupon picker, but only when the checked payment mode is
     * ORDER_PAYMENT_ALIPAY.
     */
    private val mLlCouponContain: LinearLayout by lazy {
        findViewById(
            R.id.ll_coupon_contain
        )
    }

    /**
     * The tag holds the cm_id of the applied coupon. A null tag means no coupon, and payment()
     * sends "cm_id" only when the tag is set.
     */
    private val mTvCouponName: ShapeTextView by lazy {
        findViewById(
            R.id.tv_coupon_name
        )
    }
    private val mTvCouponTip: ShapeTextView by lazy {
        findViewById(
            R.id.tv_coupon_tip
        )
    }

    /**
     * Read lazily from the intent on first use. It falls back to ORDER_TYPE_CASH_COMMODITY when
     * the extra is absent, and it also picks the goods adapter mode and the payment-mode list.
     */
    private val orderType: Int by lazy {
        intent.getIntExtra("orderType", ORDER_TYPE_CASH_COMMODITY)
    }
    /**
     * Backs the goods list. payment() reads its datas to build the request body, and blind-box
     * flows read element 0, so it must hold at least one row by then.
     */
    private val goodsEmptyWrapper: EmptyWrapper<OrderGoodsBean> by lazy {
        EmptyWrapper(
            StoreOrderGoodsAdapter(
                orderType
            )
        )
    }

    private val mRecyclerViewPay: ShapeRecyclerView by lazy {
        findViewById(
            R.id.recycler_view_pay
        )
    }

    /**
     * Payment modes. Item clicks keep exactly one entry with check = true, and
     * ListOptionUtil.getCheckedPayment reads that choice.
     */
    private val payEmptyWrapper: EmptyWrapper<PaymentModeEntity> by lazy{
        EmptyWrapper(PaymentModeAdapter())
    }
    /**
     * Address sent with the order. It is set from the address list in initData or from the picker
     * result in onActivityResult.
     */
    private var mAddressEntity: AddressEntity? = null
    /**
     * Kept so the PageRefreshEvent subscriber can dismiss it.
     */
    private var bindMbDialog: Dialog? = null
    override fun getLayoutId(): Int =
        R.layout.activity_order_confirmation

    override fun title(): String = "确定支付"
    /**
     * Base total before any coupon. Coupon apply and removal both compute from this value and
     * never write it, so switching coupons does not compound discounts.
     */
    private var mTotalPrice = 0f//总价格
    /**
     * Sent to the coupon picker as "amount".
     */
    private  var mGoodsPrice = 0f//商品实际价格
    /**
     * Reused to restore the "N张优惠券可用" tip when a coupon is dropped after the payment mode changes.
     */
    private var mCouponNum = 0//可用优惠卷数量
    private var orderIndexEntity: OrderIndexEntity? = null
private var  usablecm_id  = 0
    /**
     * Coupon category sent to the picker. Order types outside the three mapped in onClick keep the
     * previous value, which starts at 0.
     */
    private var usableType = 0
    /**
     * A parse failure leaves orderIndexEntity null. In that case every price, freight and coupon
     * block below is skipped, and in the default branch no goods row is added either.
     */
    override fun initView() {
        EventBusUtils.register(this)
        val orderInfoJson = intent.getStringExtra("orderInfoJson")
        try {
            orderIndexEntity = GsonUtils.fromJson(orderInfoJson, OrderIndexEntity::class.java)
        }catch (e:Exception){
            orderIndexEntity = null
        }
        val dataList  =  ArrayList<OrderGoodsBean>()
        LogUtil.e("优惠卷22", intent.getStringExtra("orderInfoJson").toString())
        // Each branch fills goods rows, prices and coupon state from a different source, and
        // blind-box, freight and cash orders each use a different field for the goods price.
        when (orderType) {
            ORDER_TYPE_BLIND_BOX -> {
                LogUtil.e("支付优惠1", "1")
                // This config request is async. Its result can replace a buy_tips text set below,
                // because whichever write happens last is shown.
                showBlindBoxForKey("cfg_buying_tips")
                mLlCouponContain.visibility = View.VISIBLE
                findViewById<View>(R.id.ll_address_contain).visibility = View.GONE
                findViewById<View>(R.id.tv_freight_tip).visibility = View.GONE
                findViewById<View>(R.id.tv_freight).visibility = View.GONE
                // Blind-box orders hide the address row and skip the address load in initData, so
                // the name text never changes and the TextWatcher never enables the button. It is
                // enabled directly here instead.
                enableSure(true)
                val bean = GsonUtils.fromJson(
                    intent.getStringExtra("goodsInfoJson"),
                    H5BlindBoxEntity::class.java
                )
                val orderGoodsBean = OrderGoodsBean(bean.box_id, 0, "",  bean.icon,bean.name, bean.num.toString(), getAmountString(bean.price),bean.attr_conf)
                var listBuyIcon : String? = ""
                // Chooses the list icon by bundle size: 5 uses icon_5, 10 uses icon_10, and any
                // other count (for example 3) uses the plain icon.
                when (bean.num) {
                    5 -> {
                        listBuyIcon = bean.icon_5
                    }
                    10 -> {
                        listBuyIcon = bean.icon_10
                    }
                    else -> {
                        listBuyIcon = bean.icon
                    }
                }
                orderGoodsBean.list_buy_icon = listBuyIcon
                dataList.add(orderGoodsBean)
                orderIndexEntity?.let {
                    mCouponNum = it.coupon_num //可用优惠卷数量
                    // With coupons available, the tip shows the count and the name text is
                    // cleared. With none, the name slot shows a "no coupon" message instead.
                    if (mCouponNum != 0) {
                        mTvCouponTip.visibility = View.VISIBLE
                        setText(mTvCouponTip, "$mCouponNum" + "张优惠券可用")
                        setText(mTvCouponName, "")
                    } else {
                        mTvCouponTip.visibility = View.GONE
                        setText(mTvCouponName, "暂无优惠券可用")
                    }
                    mTvGoodPrice.text = String.format("¥%s", getAmountString(it.goods_amount))
                    mGoodsPrice = it.goods_amount
                    mTvTotalPrice.text = String.format("¥%s", getAmountString(it.order_amount))
                    LogUtil.e("优惠卷1", String.format("¥%s", getAmountString(orderIndexEntity?.order_amount!!)))
                    // order_amount is required here; the non-null assertion throws if the summary
                    // lacks it.
                    mTotalPrice = it.order_amount!!
                    mTvFreight.text = String.format("¥%s", getAmountString(it.fare))
             // This tip and the showBlindBoxForKey result both write mTvTipContent, and
             // whichever runs last wins.
             if (!StringUtils.isEmpty(it.buy_tips)){
                 findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                 mTvTipContent.text = Html.fromHtml(it.buy_tips)
                 Log.e("TAG数据",it.buy_tips)
             }
                }
            }
            // The goods extra is a JSON array of CabinetBlindBoxBean, and each entry becomes one
            // row. The row keeps mg_id, which payment() sends as the goods id for
            // ORDER_TYPE_PAY_FREIGHT.
            ORDER_TYPE_PAY_FREIGHT, 6 -> {
                LogUtil.e("支付优惠2", "1")
                val goods = intent.getStringExtra("goodsInfoJson")
                // A null or empty extra adds no rows, leaving the list empty.
                if (!goods.isNullOrEmpty()) {
                    val boxList = GsonUtils.fromJson<List<CabinetBlindBoxBean>>(
                        goods,
                        object : TypeToken<List<CabinetBlindBoxBean>>() {}.type
                    )
                    boxList.forEach {
                        dataList.add(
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
                // 显示优惠卷相关内容
                mLlCouponContain.visibility = View.VISIBLE
                orderIndexEntity?.let {
                    mCouponNum = it.coupon_num //可用优惠卷数量
                    if (mCouponNum != 0) {
                        mTvCouponTip.visibility = View.VISIBLE
                        setText(mTvCouponTip, "$mCouponNum" + "张优惠券可用")
                        setText(mTvCouponName, "")
                    } else {
                        mTvCouponTip.visibility = View.GONE
                        setText(mTvCouponName, "暂无优惠券可用")
                    }
                }
                orderIndexEntity?.let {
                    // For this branch the goods price comes from integral_price rather than
                    // goods_amount.
                    mTvGoodPrice.text = String.format("¥%s", getAmountString(it.integral_price))
                    mGoodsPrice = it.integral_price
                    mTvTotalPrice.text = String.format("¥%s", getAmountString(it.order_amount))
                    LogUtil.e("优惠卷2",orderIndexEntity.toString())
                    LogUtil.e("优惠卷2",orderIndexEntity?.order_amount.toString())
                    LogUtil.e("优惠卷2", String.format("¥%s", getAmountString(orderIndexEntity?.order_amount!!)))
                    mTotalPrice = orderIndexEntity?.order_amount!!
                    mTvFreight.text = String.format("¥%s", getAmountString(it.fare))
                    showBlindBoxTip(it.buy_tips)
                }

            }
            else -> {
                // Default branch, covering cash and bean commodities. The single goods row is
                // built from the order summary itself, not from "goodsInfoJson".
                LogUtil.e("支付优惠3", "1")
                orderIndexEntity?.let {
                    dataList.add(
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
                // Bean commodities show a goods price of ¥0 and do not make the coupon row
                // visible. The base total is taken from fare, so a later coupon calculation would
                // start from the freight amount.
                if (orderType == ORDER_TYPE_BEAN_COMMODITY) {
                    LogUtil.e("支付优惠4", "1")
                    mTvGoodPrice.text = "¥0"
                    if (orderIndexEntity != null) {
                        val d = orderIndexEntity!!
                        mTvFreight.text = String.format("¥%s", getAmountString(d.fare))
                        mTvTotalPrice.text = String.format("¥%s", getAmountString(d.order_amount))
                        LogUtil.e("优惠卷3", String.format("¥%s", getAmountString(d.order_amount)))
                        mTotalPrice =d.fare!!
                    }
                } else {
                    LogUtil.e("支付优惠5", "1")
                    mLlCouponContain.visibility = View.VISIBLE
                    orderIndexEntity?.let {
                        mCouponNum = it.coupon_num //可用优惠卷数量
                        if (mCouponNum != 0) {
                            mTvCouponTip.visibility = View.VISIBLE
                            setText(mTvCouponTip, "$mCouponNum" + "张优惠券可用")
                            setText(mTvCouponName, "")
                        } else {
                            mTvCouponTip.visibility = View.GONE
                            setText(mTvCouponName, "暂无优惠券可用")
                        }
                        // Goods price is unit price times quantity, both parsed from strings. For
                        // example, "12.5" and "2" give 25.0. A non-numeric string throws
                        // NumberFormatException.
                        mTvGoodPrice.text = String.format("¥%s", getAmountString(it.sell_price.toFloat() * it.nums.toFloat()))
                        mGoodsPrice = it.sell_price.toFloat() * it.nums.toFloat()
                        mTvTotalPrice.text = String.format("¥%s", getAmountString(it.order_amount))
                        LogUtil.e("优惠卷1", String.format("¥%s", getAmountString(orderIndexEntity?.order_amount!!)))
                        mTotalPrice =it.order_amount!!
                        mTvFreight.text = String.format("¥%s", getAmountString(it.fare))
                    }
                }
            }
        }


        // Rows collected above replace the goods list contents in one call.
        mRecyclerView.run {
            RecyclerViewUtils.setRecyclerViewDivider(this)
            adapter = goodsEmptyWrapper
            goodsEmptyWrapper.itemManager.replaceAllItem(dataList)
            visibility = View.VISIBLE
        }
        mRecyclerViewPay.run {
            RecyclerViewUtils.setRecyclerViewDivider(this)
            adapter = payEmptyWrapper
            // Which payment modes are listed depends on orderType.
            payEmptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initPaymentModeList(orderType))
        }
        // Activity-result launchers have to be registered before the activity reaches STARTED, so
        // this happens during setup rather than at click time.
        selectCouponActivityResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val resultCode = result.resultCode
            // Only PAY_SELECT_COUPON_RESULT_CODE carries a picked coupon. Any other result leaves the
            // current coupon and total unchanged.
            if (resultCode == PAY_SELECT_COUPON_RESULT_CODE) {
                val data = result.data
                if (data != null) {
                    data.getSerializableExtra("coupon").let {
                        if (it is CouponEntity){
                            mTvCouponName.text = String.format("-%s元", getAmountString(it.money))
                            mTvCouponName.tag =it.cm_id
                            // Shown total = max(0, base total − coupon). Base 30 with coupon 5
                            // gives 25; base 30 with coupon 50 gives 0. mTotalPrice itself stays
                            // at 30.
                            mTvTotalPrice.text = String.format("¥%s",
                                getAmountString(0f.coerceAtLeast(mTotalPrice - it.money))
                            )
                            LogUtil.e("优惠卷5", it.toString())
                            // Hides the availability tip and colors the coupon amount red.
                            setOrClearCoupon(true)
                        }
                    }
                }
            }
        }

    }

    /**
     * Stays null until initView registers it, and onClick calls launch through a safe call.
     */
    var selectCouponActivityResult: ActivityResultLauncher<Intent>? =
        null


    /**
     * Switches only the tip visibility and the name text/color. It does not touch the tag or the
     * total, so callers reset those themselves, as the payment-mode listener does.
     */
    fun setOrClearCoupon(isSelected :Boolean){
        if (isSelected){
            mTvCouponTip.visibility = View.GONE
            mTvCouponName.setTextColor(Color.parseColor("#ff4a4a"))
        }else{
            mTvCouponTip.visibility = View.VISIBLE
            mTvCouponName.text = ""
        }
    }
    override fun initListener() {
        setOnClick(mstvSure, this)
        // Ties the confirm button to whether an address line is shown. Setting an address enables
        // it, and clearing it (for example after the address is deleted) disables it.
        mTvUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                enableSure(s.toString().isNotEmpty())
            }
        })
        mLlCouponContain.setOnClickListener(this)
        findViewById<View>(R.id.ll_address_contain).setOnClickListener(
            this
        )
        // Clicking the already-checked mode does nothing. Otherwise every mode is unchecked and
        // the clicked one checked. Leaving ORDER_PAYMENT_ALIPAY while a coupon is applied removes
        // the coupon, clears the tag and shows mTotalPrice again.
        payEmptyWrapper.onItemClickListener =
            BaseSimpleRecyclerAdapter.OnItemClickListener { _, position ->
                val paymentModeEntity = payEmptyWrapper.datas[position]
                if (paymentModeEntity.check) return@OnItemClickListener
                for (entity in payEmptyWrapper.datas) {
                    entity.check = false
                }

                //已选择优惠卷但改用非现金支付时，清除所选优惠卷
                if (mTvCouponName.tag != null){
                    if (paymentModeEntity.typeMode != ORDER_PAYMENT_ALIPAY){
                        mTvCouponTip.visibility = View.VISIBLE
                        setText(mTvCouponTip, "$mCouponNum" + "张优惠券可用")
                        setText(mTvCouponName, "")
                        mTvCouponName.tag = null
                        mTvTotalPrice.text = String.format("¥%s", getAmountString(mTotalPrice))
                        LogUtil.e("优惠卷6", String.format("¥%s", getAmountString(mTotalPrice)))
                        ToastHelper.showShort("优惠券仅支持现金支付")
                        setOrClearCoupon(false)
                    }
                }

                paymentModeEntity.check = true
                payEmptyWrapper.notifyDataSetChanged()
            }
    }

    /**
     * The bind-mobile check runs for every order type. The address request is skipped for blind
     * boxes, which hide the address row.
     */
    override fun initData() {
        showBindMobile()
        if (orderType == ORDER_TYPE_BLIND_BOX) return
        addressList(object : MyGsonCallback() {
            override fun onSuccessNoCode(data: String) {
                val comListT = GsonUtils.fromJson<ComListT<AddressEntity>>(
                    data,
                    object : TypeToken<ComListT<AddressEntity>>() {}.type
                )
                val list  =  comListT.list
                // An empty list leaves the address and name text empty, so the TextWatcher never
                // enables the button.
                if (list.isNullOrEmpty()) return
                var addressEntity: AddressEntity? = null
                // Takes the first entry with is_default == 1, or the first entry if none is
                // default. For [A(0), B(1), C(1)] the result is B; for [A(0), B(0)] it is A.
                for (entity in comListT.list) {
                    if (addressEntity == null) addressEntity = entity
                    if (entity.is_default == 1) {
                        addressEntity = entity
                        break
                    }
                }
                addressEntity?.let {
                    mAddressEntity = it
                    setText(mTvUserName, it.user_name + "  " + it.mobile)
                    setText(mTvUserAddress, it.address)
                }
            }
        })
    }
    /**
     * Builds the order request from the goods list, address, order type, coupon tag and checked
     * payment mode. The loading dialog stays up until the callback succeeds or fails.
     */
    private fun payment() {
        val dialog = LoadingDialog(activity,false)
        dialog.show()
        val params =  LinkedHashMap<String, String>()
        val goodsBeans =  ArrayList<GoodsBuyEntity>()
        goodsEmptyWrapper.datas.forEach{
            // Freight orders send each row's mg_id; every other type sends the row id.
            val  goodsId = if (orderType == ORDER_TYPE_PAY_FREIGHT) it.mg_id else it.id
            val goodBuyEntity =  GoodsBuyEntity(goodsId ,it.sell_num)
            goodBuyEntity.attr_conf = it.attr_conf
            goodsBeans.add(goodBuyEntity)
        }
        params["body"] = GsonUtils.toJson(goodsBeans)
        // Blind-box orders have no address, so "0" is sent in its place.
        val members_address_id= if (orderType == ORDER_TYPE_BLIND_BOX)  "0" else  mAddressEntity?.id
        params["members_address_id"] = members_address_id.toString()
        params["type"] = orderType.toString()
        if (mTvCouponName.tag != null){
            params["cm_id"] = mTvCouponName.tag.toString()
        }
        // Sends the mode currently marked checked in the payment list, which the item click
        // listener keeps to a single entry.
        params["pay_type"] = ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas).toString()
        params["os"] = "3"
        getPayContentInfo(params,object : MyOkHttpCallback() {
            override fun onSuccessNoCode(json: String) {
                Log.e("彩豆支付",json)
                dialog.dismiss()
                // The response carries the payment "content", the "order_no" and a "type". All
                // three are forwarded to the payment page when content is present.
                val jsonObject = JSONUtils.formatJSONObjectWithData(json)
                val content = jsonObject.getString("content")
                val order_no = jsonObject.getString("order_no")
                val type = jsonObject.getString("type")
                // Empty content means no external payment step is needed. The order is treated as
                // paid, and the screen routes the user on by order type.
                if (StringUtils.isEmpty(content)) {//彩豆支付
                    EventBusUtils.post(PageRefreshEvent())
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        ToastHelper.showShort("购买成功")
                        EventBusUtils.post(TabSelectedEvent(1))
                        // The sub-tab event is dispatched 300 ms after TabSelectedEvent(1), so
                        // subscribers get the tab switch first.
                        mTvFreight.postDelayed(
                            { EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_0)) },
                            300
                        )
                        // firstData and bean1 are the same element 0. The success page receives
                        // its id wrapped as a one-item JSON-style array string, its name, its
                        // count and its list icon.
                        val firstData = goodsEmptyWrapper.datas[0]
                        EventBusUtils.post(BackPressed())
                        val intent = Intent(
                            activity,
                            BlindBoxBuySuccessActivity::class.java
                        )
                        val bean1  = goodsEmptyWrapper.datas[0]
                        intent .putExtra("ids", "[" + bean1?.id + "]")
                        intent .putExtra("blindBoxTypeStr", bean1?.name)
                        intent .putExtra("blindBoxNum", bean1?.sell_num!!.toInt())
                        intent .putExtra("listImage", firstData?.list_buy_icon)
                        intent .putExtra("operateType", 2)
                        startActivity(intent)
                        finish()

                    } else {

                        // Freight orders also post BoxTabEvent(CABINET_TAB_INDEX_2) before the tab
                        // event below.
                        if (orderType == ORDER_TYPE_PAY_FREIGHT){
                            EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_2))
                        }

                        // The false argument keeps MainActivity itself open while finishing the
                        // activities above it. The tab event then selects tab 1 with box sub-tab
                        // CABINET_TAB_INDEX_2.
                        ActivityUtils.finishToActivity(
                            MainActivity::class.java,
                            false
                        )
                        val tabSelectedEvent = TabSelectedEvent(1)
                        tabSelectedEvent.boxTab = CABINET_TAB_INDEX_2
                        EventBusUtils.post(tabSelectedEvent)
                        EventBusUtils.post(PageRefreshEvent())
                        ToastHelper.showShort("支付成功")
                        finish()
                    }
                    return
                } else {
                    // Opens the web payment page with the URL, raw response, order type and order
                    // number. Blind-box orders also pass the box summary as "boxInfoJson".
                    val intent = Intent()
                    intent.setClass(
                        activity,
                        PayWebViewActivity::class.java
                    )
                    intent.putExtra("url", content)
                    intent.putExtra("type", type)
                    intent.putExtra("gson", json)
                    intent.putExtra("payOrderType", orderType)
                    intent.putExtra("order_no", order_no)
                    if (orderType == ORDER_TYPE_BLIND_BOX) {
                        val bean1 = goodsEmptyWrapper.datas[0]
                        val  boxBuySuccess = BoxBuySuccess(
                            order_no,
                            bean1.name,
                            bean1.list_buy_icon,
                            bean1.sell_num
                        )
                        intent.putExtra(
                            "boxInfoJson",
                            GsonUtils.toJson(
                               boxBuySuccess
                            )
                        )
                        Log.e("查询订单",boxBuySuccess.toString())
                    }
                    // Matched in onActivityResult: PAY_SUCCESS_FINISH_ACTIVITY from the payment page
                    // closes this screen.
                    startActivityForResult(intent, PAY_REQUEST_ACTIVITY)
                }
            }

            // The dialog is dismissed on failure too, so the screen does not stay blocked behind
            // it.
            override fun onFailure(code: String?, message: String?) {
                super.onFailure(code, message)
                dialog.dismiss()
            }
        })
    }
    /**
     * The isDoubleClick guard makes a quick second tap do nothing, which keeps the confirm button
     * from sending the order twice.
     */
    override fun onClick(v: View) {
        if (isDoubleClick()) return
        when (v.id) {
            R.id.ll_coupon_contain -> {
                // Coupons can be picked only when the checked mode is ORDER_PAYMENT_ALIPAY; any
                // other mode gets a toast and no picker.
                if (ListOptionUtil.getCheckedPayment(payEmptyWrapper.datas) != ORDER_PAYMENT_ALIPAY){
                    ToastHelper.showShort("仅现金支付可使用优惠券")
                    return
                }
                val intent = Intent(activity, MyCanUserCouponActivity::class.java)
                // Coupon category by order type: cash 1, blind box 2, freight and type 6 both 4.
                if (orderType == ORDER_TYPE_CASH_COMMODITY){
                    usableType = 1
                }
                if (orderType == ORDER_TYPE_BLIND_BOX){
                    usableType = 2
                }
                if (orderType == ORDER_TYPE_PAY_FREIGHT || orderType == 6){
                    usableType = 4
                }
                // The amount passed to the picker is the goods price, not the total including
                // freight.
                intent.putExtra("amount", getAmountString( mGoodsPrice))
                intent.putExtra("type", usableType.toString())
                selectCouponActivityResult?.launch(intent)
            }
            R.id.ll_address_contain -> {
                val intent1 = Intent(activity, MyShippingAddressActivity::class.java)
                intent1.putExtra(
                    "addressOperateType",
                    ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
                )
                // Uses the request-code API, so the picked or deleted address comes back through
                // onActivityResult.
                startActivityForResult(intent1, SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE)
            }
            R.id.stv_sure -> {
                payment()
            }
            else -> {}
        }
    }
    /**
     * Handles two request codes: the payment page result and the address picker result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This check runs before the address handling, and the return stops any further
        // processing.
        if (requestCode == PAY_REQUEST_ACTIVITY && resultCode == PAY_SUCCESS_FINISH_ACTIVITY) {
            finish()
            return
        }
        if (requestCode == SELECTOR_SHIPPING_ADDRESS_REQUEST_CODE) {
            if (resultCode == SELECTOR_SHIPPING_ADDRESS_RESULT_CODE) {
                if (data != null) {
                    // A picked address replaces mAddressEntity. Updating the name text then
                    // re-enables the button through the TextWatcher.
                    val addressEntity = data.getSerializableExtra("addressBean")
                    if (addressEntity != null) {
                        mAddressEntity = addressEntity as AddressEntity
                        setText(
                            mTvUserName,
                            mAddressEntity?.user_name + "  " + mAddressEntity?.mobile
                        )
                        setText(mTvUserAddress, mAddressEntity?.address)
                    }
                }
            } else if (resultCode == DELETE_SHIPPING_ADDRESS_RESULT_CODE) {//地址管理
                // "deleteAddressId" is a comma-separated id list. With "3,7" and a current address
                // id of 7, the shown address is cleared, which disables the button through the
                // TextWatcher.
                val entity = mAddressEntity
                if (entity != null) {
                    val checkId = data?.getStringExtra("deleteAddressId")
                    if (checkId != null) {
                        val contains = checkId.split(",").contains(entity.id.toString())
                        if (contains) {
                            setText(mTvUserName, "")
                            setText(mTvUserAddress, "")
                        }
                    }
                }
            }
        }
    }
    /**
     * Purple gradient plus enabled when true, grey gradient plus disabled when false. The "no
     * address" tip shows only while the button is disabled.
     */
    private fun enableSure(enable: Boolean) {
        val startColor = Color.parseColor(if (enable) "#EA95FF" else "#868686")
        val endColor = Color.parseColor(if (enable) "#8164EB" else "#A2A2A2")
        mstvSure.shapeDrawableBuilder.setGradientColors(intArrayOf(startColor, endColor))
        mstvSure.shapeDrawableBuilder.setAngle(0)
        mstvSure.shapeDrawableBuilder.intoBackground()
        mstvSure.isEnabled = enable
        findViewById<View>(R.id.tv_address_tip).visibility =
            if (enable) View.GONE else View.VISIBLE
    }

    /***
     *显示绑定手机号码弹窗
     * */
    private fun showBindMobile() {
        // The dialog appears only on the "vivo_new" and "yingyongbao_new" channels, and only when
        // the stored user mobile is empty.
        val channel = AppInfoUtils.getChannel()
        if (channel == "vivo_new" || channel == "yingyongbao_new") {
            // 用户没绑定手机号
            if (StringUtils.isEmpty(UserInfo.getInstance().mobile)) {
                bindMbDialog = showBindMobileDialog(this, false)
            }
        }
    }

    /**
     * Unregisters here to match the register call at the start of initView.
     */
    override fun onDestroy() {
        EventBusUtils.unRegister(this)
        super.onDestroy()
    }

    /**
     * A PageRefreshEvent closes the bind-mobile dialog if it is showing. payment() posts this
     * event itself when a purchase needs no external payment step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: PageRefreshEvent) {
        bindMbDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pageClose(event: PaySuccess) {

    }
    /**
     * An empty tip changes nothing, leaving any existing tip text and the container visibility as
     * they were.
     */
    private fun showBlindBoxTip(tip: String?) {
        if (StringUtils.isEmpty(tip)) {
            return
        }
        findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
        mTvTipContent.text = Html.fromHtml(tip)
        Log.e("TAG数据2",tip)

    }
    /**
     * Fetches the config value for key and shows its "content" as HTML in the tip area. An empty
     * value leaves the tip untouched.
     */
    private fun showBlindBoxForKey(key :String) {
        val params = LinkedHashMap<String, String>()
        params["key"] = key
        configWd(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(json: String) {
                val content = JSONUtils.formatJSONObject(json).optString("content")
                if (StringUtils.isEmpty(content)) {
                    return
                }
                findViewById<View>(R.id.ll_buy_tip_contain).visibility = View.VISIBLE
                mTvTipContent.text = Html.fromHtml(content)
                Log.e("TAG数据3",content)
            }
        })
    }
}
