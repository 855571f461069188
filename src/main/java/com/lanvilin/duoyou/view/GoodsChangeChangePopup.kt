/*
 * Shows a full-screen bottom popup that lists replacement goods for the cabinet items in mIds and
 * turns the user's pick into a delivery order. The list is fetched one page at a time by getData
 * and single-selected through selectIndex. The change button then runs a chain of callbacks:
 * getBoxGoodsDisplace yields mgid, queryGoodsSpec opens a spec picker, questSetGoodsSpec stores
 * the chosen attrConf, and deliverGoods posts orderAmount. Once that succeeds, the popup opens
 * either the order-confirmation screen or the delivery screen. Each step reads fields set by the
 * step before it, so they only work in this order.
 */
package com.lanvilin.duoyou.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.getBoxGoodsDisplace
import com.lanvilin.duoyou.api.getDisplaceList
import com.lanvilin.duoyou.api.recoverSubmit
import com.lanvilin.duoyou.api.orderAmount
import com.lanvilin.duoyou.api.getGoodsAttr
import com.lanvilin.duoyou.api.setGoodsAttr
import com.lanvilin.duoyou.entity.CommonBean
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.GoodsSpecBean
import com.lanvilin.duoyou.entity.box_cient.AttrConf
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.eventbus.UpdateCurrentBalance
import com.lanvilin.duoyou.entity.goods.GoodsDisplaceListT
import com.lanvilin.duoyou.ui.blindbox.PrizeDeliveryActivity
import com.lanvilin.duoyou.ui.mine.adapter.getAmountString
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.lanvilin.duoyou.view.adapter.ListChangeAdapter
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.WaitDialog
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.thinkingdata.ThinkingDataEvent
import com.duoyou.develop.view.LoadingDialog
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * mContext may be null, and every dialog and Intent receives it as given; targetView anchors both
 * this popup and the spec popup.
 */
class GoodsChangeChangePopup(private val mContext: Context?, private val targetView: View) :
    PopupWindow() {

    /**
     * These lazy views resolve against contentView, so they must not be read before initView
     * assigns it.
     */
    private val containView: ConstraintLayout by lazy { contentView.findViewById(R.id.cl_contain) }
    private val mchange: TextView by lazy { contentView.findViewById(R.id.tv_list_type_change_btn) }
    private val mUp: TextView by lazy { contentView.findViewById(R.id.tv_btn_up) }
    private val mDown: TextView by lazy { contentView.findViewById(R.id.tv_btn_down) }
    private val checkedList: MutableList<GoodsSpecBean> = mutableListOf()
    private val recyclerView: RecyclerView by lazy {
        contentView.findViewById<RecyclerView>(R.id.free_shipp_rv)
    }
    /**
     * Holds only the current page of goods; selectIndex points into its datas.
     */
    private val rechargeEmptyWrapper: EmptyWrapper<CabinetBlindBoxBean> by lazy {
        EmptyWrapper(
            ListChangeAdapter()
        )
    }
    /**
     * The value -1 means no row is picked on the page shown; any other value is an index into
     * rechargeEmptyWrapper.datas.
     */
    private var selectIndex = -1
    /**
     * Replaced on every spec submission and read back by that request's success callback.
     */
    private var attrConf: ArrayMap<String, String?> =
        ArrayMap<String, String?>()

    /**
     * The id returned by the displace request, used later as the order line id and written onto
     * the chosen row.
     */
    private var mgid = 0
    /**
     * Sent as mg_ids for listing and displacing, and as ids by submit.
     */
    private var mIds: String? = null
    private var mSelect = 0
    /**
     * Pages are numbered from 1, and mUp refuses to go below that.
     */
    private var mPage = 1
    /**
     * Built once on first use and reused for later orders.
     */
    private var waitDialog: BaseDialog? = null

    /**
     * Runs while the object is being constructed, so contentView exists before anything else
     * touches the lazy views.
     */
    init {
        initView()
    }

    private fun setListener() {
        // Tapping the backdrop or the close icon both dismiss the popup.
        contentView.findViewById<View>(R.id.frame_layout).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.free_shipp_close).setOnClickListener { dismiss() }

        mchange.setOnClickListener {
            // Swapping needs a picked row, and paging resets this index.
            if (selectIndex == -1) {
                return@setOnClickListener
            }

            val dialog = LoadingDialog(mContext)
            dialog.show()
            val map = LinkedHashMap<String, String?>()
            map["mg_ids"] = mIds
            map["goods_id"] = rechargeEmptyWrapper.datas[selectIndex].id.toString()
            getBoxGoodsDisplace(map, object : MyGsonCallback() {
                override fun onSuccessNoCode(result: String) {
                    // The response's id field is parsed to an Int, so an id of "57" becomes mgid
                    // 57; it is kept in a field because deliverGoods reads it later.
                    mgid = JSONUtils.formatJSONObject(result).getString("id").toInt()

                    //查询商品规格
                    queryGoodsSpec(
                        rechargeEmptyWrapper.datas[selectIndex].id.toString(),
                        mgid.toString(),
                        selectIndex
                    )

                }

                // Runs when the request ends, so the loading dialog closes whatever the result.
                override fun onTaskFinish() {
                    dialog.dismiss()

                }
            })
        }

        rechargeEmptyWrapper.setOnItemClickListener(
            BaseSimpleRecyclerAdapter.OnItemClickListener { _, position ->
                val rechargeEntity = rechargeEmptyWrapper.datas[position]
                // Tapping the row that is already selected changes nothing.
                if (rechargeEntity.selsctor) return@OnItemClickListener
                // Clearing every flag first keeps at most one row selected.
                for (rechargeEntity1 in rechargeEmptyWrapper.datas) {
                    rechargeEntity1.selsctor = false
                }
                selectIndex = position
                rechargeEntity.selsctor = true
                // Refreshes the whole list because the previously selected row could be anywhere
                // on the page.
                rechargeEmptyWrapper.notifyDataSetChanged()
            })

        mDown.setOnClickListener {
            // The page being loaded has no row picked yet.
            selectIndex = -1
            // mDown is visible only when the last response reported has_page, so this runs only
            // when a next page exists.
            mPage += 1
            getData()
        }
        mUp.setOnClickListener {
            if (mPage > 1) {
                // Going back also discards the pick, since the list is replaced.
                selectIndex = -1
                mPage -= 1
                getData()
            }
        }
    }

    //查询商品规格
    private fun queryGoodsSpec(goodsId: String, goodsMgId: String, position: Int) {
        // Fetches the attributes of goods_id, parses them into a GoodsSpecBean and shows the spec
        // picker over targetView; a confirmed pick is forwarded with the mg id and row position.
        val loadingDialog = LoadingDialog(mContext)
        loadingDialog.show()
        val params: MutableMap<String, String> = ArrayMap()
        params["goods_id"] = goodsId
        getGoodsAttr(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val goodsSpecBean = GsonUtils.fromJson(
                    result,
                    GoodsSpecBean::class.java
                )
                GoodsSelectorSpecPopup.showPopup(mContext, targetView,
                    goodsSpecBean, object : GoodsSelectorSpecPopup.SelectPopupListener {
                        override fun selected(checkedList: MutableList<ArrayMap<String, String>>) {
                            //提交所选规格
                            questSetGoodsSpec(goodsMgId, checkedList, position)
                        }

                        // Cancelling ends the chain quietly, and this popup stays open.
                        override fun cancel() {
                        }

                    })
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    //提交商品规格
    private fun questSetGoodsSpec(
        goodsMgId: String,
        checkedList: MutableList<ArrayMap<String, String>>,
        position: Int
    ) {
        val loadingDialog = LoadingDialog(mContext)
        loadingDialog.show()
        val params: MutableMap<String, String> = ArrayMap()
        params["mg_id"] = goodsMgId
        // Starts from a fresh map so choices from an earlier attempt do not carry over.
        attrConf = ArrayMap()
        // Each entry names its attribute under "key" and stores the value under that name, so
        // {"key":"color","color":"red"} puts "red" under attrConf["color"].
        checkedList.forEach { bean ->
            val key = bean["key"] as String
            attrConf[key] = bean[key]
        }
        params["source_type"] = "2"
        params["attr_conf"] = GsonUtils.toJson(attrConf)

        setGoodsAttr(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val buyList: MutableList<Any> = ArrayList<Any>()
                // Only color, model and size are taken into AttrConf for the order; other keys are
                // sent in attr_conf but not passed on.
                val attr = AttrConf(
                    attrConf["color"],
                    attrConf["model"],
                    attrConf["size"]
                )
                deliverGoods(attr)
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()

            }

        })
    }

    private fun deliverGoods(attr: AttrConf) {
        val buyList: MutableList<Any> = ArrayList<Any>()
        // The order has a single line: item mgid with quantity "1".
        val buyEntity = GoodsBuyEntity(mgid, "1")
        buyEntity.attr_conf = attr
        buyList.add(buyEntity)

        // The dialog is built only when a context exists; with a null context the order proceeds
        // without it.
        if (waitDialog == null) {
            waitDialog = mContext?.let { WaitDialog.Builder(it).create() }
        }

        if (waitDialog != null && !waitDialog!!.isShowing) {
            waitDialog!!.show()
        }
        ThinkingDataEvent.eventTrack("cabinet_take")

        val map = LinkedHashMap<String, String>()
        // The body is a JSON array that holds the one GoodsBuyEntity.
        map["body"] = GsonUtils.toJson(buyList)
        map["type"] = "6"
        map["pay_type"] = "1"

        orderAmount(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                LogUtil.e("优惠卷", result)
                // The popup closes before the next screen opens.
                dismiss()
                if (waitDialog != null) {
                    waitDialog!!.dismiss()
                }

                val buyList: MutableList<Any> = ArrayList<Any>()
                // The row comes from selectIndex, which is unchanged because no paging happened
                // during the chain. Its id and mg_id are overwritten with mgid and its count set
                // to 1 before it is serialized.
                val chosenGoods = rechargeEmptyWrapper.datas[selectIndex]
                chosenGoods.nums = 1
                chosenGoods.id = mgid
                chosenGoods.mg_id = mgid
                buyList.add(chosenGoods)

                // A positive fare leads to order confirmation, and any other case leads to
                // delivery. optDouble gives NaN when fare is missing, and NaN > 0 is false, so a
                // missing fare also goes to delivery.
                if (JSONUtils.formatJSONObject(result).optDouble("fare") > 0) {
                    val intent = Intent(
                        mContext,
                        OrderConfirmationActivity::class.java
                    )
                    intent.putExtra("orderInfoJson", result)
                    intent.putExtra("goodsInfoJson", GsonUtils.toJson(buyList))
                    intent.putExtra("orderType", 6)
                    ActivityUtils.startActivity(intent)

                } else {

                    val intent = Intent(
                        mContext,
                        PrizeDeliveryActivity::class.java
                    )
                    intent.putExtra("orderInfoJson", result)
                    intent.putExtra("goodsInfoJson", GsonUtils.toJson(buyList))
                    intent.putExtra("orderType", 6)
                    ActivityUtils.startActivity(intent)
                }

            }

            override fun onTaskFinish() {
                if (waitDialog != null) {
                    waitDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * Inflates the layout and assigns contentView before any lazy view is read. The paging buttons
     * stay hidden until the first page arrives, and the window is set to full screen and focusable
     * over a translucent backdrop.
     */
    private fun initView() {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_window_goods_change, null)
        this.contentView = view
        mUp.visibility = View.GONE
        mDown.visibility = View.GONE
        mPage = 1
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        // Turning clipping off lets the window extend beyond the screen bounds.
        isClippingEnabled = false
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2000000")))

        // Lays goods out in a three-column grid.
        RecyclerViewUtils.setGridLayoutManager(recyclerView, 3, 3.0f, false)
        recyclerView.adapter = rechargeEmptyWrapper

        setListener()
        // The animation is attached to the container, so it plays when the popup is shown.
        containView.animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_bottom_to_top)

    }


    fun show() {
        // The popup is placed at the bottom of the window that holds targetView.
        showAtLocation(targetView, Gravity.BOTTOM, 0, 0)
    }


    /**
     * Stores the ids and loads whatever page mPage points to, which is 1 right after construction.
     */
    fun updatePage(ids: String) {
        mIds = ids
        getData()
    }

    /**
     * Replaces the adapter contents with the requested page. mUp shows on any page after 1, and
     * mDown follows the server's has_page flag.
     */
    private fun getData() {
        val loadingDialog = LoadingDialog(mContext)
        loadingDialog.show()
        val map = LinkedHashMap<String, String?>()
        map["mg_ids"] = mIds
        map["page"] = mPage.toString()
        getDisplaceList(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val t = GsonUtils.fromJson(result, GoodsDisplaceListT::class.java)
                rechargeEmptyWrapper.setDatas(t.goods)
                rechargeEmptyWrapper.notifyDataSetChanged()
                mUp.visibility = if (mPage == 1) View.GONE else View.VISIBLE
                mDown.visibility = if (t.has_page) View.VISIBLE else View.GONE
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Sends the ids with type 1 to recoverSubmit and shows an award dialog for the returned
     * amount. It then closes the popup and posts events to refresh pages and the balance.
     */
    private fun submit() {
        val loadingDialog = LoadingDialog(mContext)
        loadingDialog.show()
        val map = LinkedHashMap<String, String?>()
        map["ids"] = mIds
        map["type"] = "1"
        recoverSubmit(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val bean = GsonUtils.fromJson(
                    result,
                    CommonBean::class.java
                )
                showGetAwardDialog(
                    mContext,
                    getAmountString(bean.nums),
                    1
                )
                dismiss()
                EventBusUtils.post(PageRefreshEvent())
                EventBusUtils.post(UpdateCurrentBalance())
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    companion object {
        /**
         * A null context makes this return without showing anything. Loading is asynchronous, so
         * the popup appears before its list is filled.
         */
        fun showPopup(mContext: Context?, targetView: View, ids: String) {
            if (mContext == null) {
                return
            }
            val popup = GoodsChangeChangePopup(mContext, targetView)
            popup.updatePage(ids)
            popup.show()
        }
    }
}
