/*
 * Shows one tab of cabinet goods as a paged, selectable list and runs the open, recover or
 * exchange, and delivery actions on the selected items. The tab kind comes from the "type"
 * argument, which getLayoutId reads; it picks the layout, the adapter and which buttons get
 * listeners. requestData loads pages into emptyWrapper, then syncs the select-all icon, the bottom
 * bar and mListener. Selection lives in each bean's selsctor flag, and every action serializes the
 * selected beans to JSON, with an empty string meaning abort. Delivery asks for the order amount
 * first, then either shows a free-shipping dialog or goes straight to the delivery screen.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.blindBoxRecoverStatus
import com.lanvilin.duoyou.api.cabinetGoodsList
import com.lanvilin.duoyou.api.CheckFareFree
import com.lanvilin.duoyou.api.orderAmount
import com.lanvilin.duoyou.api.getGoodsAttr
import com.lanvilin.duoyou.api.setGoodsAttr
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.duoyou.config.ORDER_TYPE_PAY_FREIGHT
import com.lanvilin.duoyou.entity.GoodsBuyEntity
import com.lanvilin.duoyou.entity.GoodsSpecBean
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.eventbus.OpenBoxEvent
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.ui.blindbox.adapter.BlindBoxStatusTabAdapter
import com.lanvilin.duoyou.ui.main.OperateMsgView
import com.lanvilin.duoyou.view.showBindMobileDialog
import com.lanvilin.duoyou.view.GoodsChangeChangePopup
import com.lanvilin.duoyou.view.GoodsChangeTypePopup
import com.lanvilin.duoyou.view.GoodsSelectorSpecPopup
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.WaitDialog
import com.lanvilin.duoyou.view.dialog.FreeShippingDialog
import com.lanvilin.duoyou.entity.common.BaseCommonListT
import com.lanvilin.duoyou.ui.store.OrderConfirmationActivity
import com.duoyou.develop.application.DyApplication
import com.duoyou.develop.base.AbsListFragment
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.duoyou.develop.utils.thinkingdata.ThinkingDataEvent
import com.duoyou.develop.view.LoadingDialog
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.EmptyViewHelper
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    @desc  赏品墙Tab页面
 */
class BlindBoxStatusOneTabFragment(val mListener: OperateMsgView? = null) :
    AbsListFragment<CabinetBlindBoxBean>(), View.OnClickListener {

    //是否加载数据
    private var isLoaded: Boolean = false


    /**
     * Both values are filled from the fragment arguments inside getLayoutId; members that read
     * statusType see null until that has run.
     */
    private var pageTitle: String? = null
    var statusType: Int? = null

    /**
     * Lazy, so the view is looked up on first use, after the layout exists; the select-all
     * handlers and checkDataAllSelector all share this one ImageView.
     */
    private val mAllSelect by lazy { findViewById<ImageView>(R.id.iv_all_selector) }

    //开盒/回收 状态的商品列表
    override fun getLayoutId(): Int {
        // Reads the arguments here so that statusType is known before the layout is chosen.
        // Bundle.getInt returns 0 when "type" is absent, so statusType is never null after this
        // block runs on a non-null bundle.
        arguments?.let {
            pageTitle = it.getString("title")
            statusType = it.getInt("type")
        }
        // Every tab other than the wait-claim tab gets the second layout, so only the wait-claim
        // layout carries the recover and deliver buttons used later.
        return if (statusType != CABINET_TAB_WAIT_CLAIM) {
            //开盒 状态
            R.layout.fragment_blind_box_status_2
        } else {
            //回收 状态
            R.layout.fragment_blind_box_status
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: Int, listener: OperateMsgView?) =
            BlindBoxStatusOneTabFragment(listener).apply {
                // Stores title and type as arguments rather than fields, so they are read back in
                // getLayoutId; the listener is passed through the constructor instead.
                arguments = Bundle()
                arguments?.putString("title", param1)
                arguments?.putInt("type", param2)
            }
    }

    override fun getEmptyView(): View {
        // Builds the placeholder shown by the list when it has no items, with the same grey
        // background as the refresh header.
        val emptyView = EmptyViewHelper(activity)
        emptyView.setOtherEmptyView("空空如也", R.drawable.icon_empty_no_box)
        emptyView.setBackgroundColor(Color.parseColor("#EDEDED"))
        return emptyView.initEmptyView()
    }


    private var recover_status: Int = 0     //是否有商品能提交回收
    override fun initView() {

        // Asks the server whether anything can be recovered. The result sets the local
        // recover_status and the shared DyApplication.recover_change_button, which onClick later
        // reads to choose between the recover and exchange popups.
        blindBoxRecoverStatus(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                //0：无商品可回收
                recover_status = JSONUtils.formatJSONObject(result).optInt("status")
                DyApplication.recover_change_button =
                    JSONUtils.formatJSONObject(result).optInt("change_button")
                // Only the wait-claim tab has the left button in this role; there it is hidden
                // when status is 0, and its label depends on change_button being exactly 1.
                if (statusType != null && statusType == CABINET_TAB_WAIT_CLAIM) {
                    val tv_sure_left = findViewById<TextView>(R.id.tv_sure_left)
                    tv_sure_left.visibility =
                        if (recover_status > 0) View.VISIBLE else View.GONE
                    tv_sure_left.text =
                        if (DyApplication.recover_change_button == 1) "置换商品" else "更换商品"
                    emptyWrapper.notifyDataSetChanged()
                }
            }
        })

        // Registered here and unregistered in onDestroyView, so the two refreshPage subscribers
        // only fire while the view exists.
        EventBusUtils.register(this)//注册EventBus
        SmartRefreshHelper.initClassicsHeader(activity, mSmartRefreshLayout, "#EDEDED", "#893DC6")
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
        updateOperateView()
    }

    /**
     * Hides the bottom action bar whenever the list is empty, for example after a refresh that
     * returns no items.
     */
    fun updateOperateView() {
        findViewById<View>(R.id.ll_operate_contain).visibility =
            if (emptyWrapper.datas.size == 0) View.GONE else View.VISIBLE
    }


    override fun initData() {
        // Marks the tab as loaded so that onTabSelect starts reloading on later selections; every
        // reload path funnels through here into a first-page request.
        isLoaded = true
        requestData(true)
    }

    override fun requestData(isRefresh: Boolean) {
        val params = LinkedHashMap<String, String>()
        // A refresh restarts at page 1; a load-more moves to the next page and onFailureNoCode
        // steps back. For example, with currentPage 3, a failed load-more tries page 4 and then
        // restores 3.
        currentPage = if (isRefresh) 1 else currentPage + 1
        params["page"] = currentPage.toString()
        params["size"] = "20"
        // The server filters by this tab's status; a null statusType is sent as the text "null".
        params["status"] = statusType.toString()

        cabinetGoodsList(params, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(result: String) {
                val goods = GsonUtils.fromJson<BaseCommonListT<CabinetBlindBoxBean>>(
                    result,
                    object : TypeToken<BaseCommonListT<CabinetBlindBoxBean>>() {}.type
                )
                if (isRefresh) {
                    // A refresh replaces the whole list, so any previous selection flags are
                    // dropped along with the old beans; a load-more appends, and existing
                    // selections remain.
                    emptyWrapper.itemManager.replaceAllItem(goods.data)
                } else {
                    emptyWrapper.itemManager.addAllItems(goods.data)
                }
                // Must run after the list changes so the select-all icon matches the new data; for
                // example, appending unselected items turns the icon off again.
                checkDataAllSelector()
                updateOperateView()
                //商品选择监听
                val showDeliver = if (statusType == null || statusType != CABINET_TAB_WAIT_OPEN) 1 else 0
                mListener?.msgView(emptyWrapper.datas.size != 0, showDeliver)
            }

            override fun onFailureNoCode() {
                super.onFailureNoCode()
                // Undoes the page increment so the next load-more asks for the same page again; a
                // refresh needs no undo because it always uses page 1.
                if (!isRefresh) currentPage--
            }

            override fun onTaskFinish() {
                // Runs after success or failure, ending the pull-to-refresh or load-more animation
                // either way.
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }

        })
    }

    /**
     * 查询商品详情（型号颜色大小）
     */
    private fun queryGoodsSpec(goodsId: String, mgId: String, position: Int) {
        // The loading dialog covers the attribute request only; onTaskFinish closes it whatever
        // the outcome, before the spec popup is used.
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        val params = ArrayMap<String, String>()
        params["goods_id"] = goodsId
        getGoodsAttr(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val entity = GsonUtils.fromJson(result, GoodsSpecBean::class.java)
                // Shows the spec picker built from the server's attributes; when the user
                // confirms, the chosen values are saved through questSetGoodsSpec for the same
                // mg_id and list position.
                GoodsSelectorSpecPopup.showPopup(
                    activity,
                    (activity as BaseCompatActivity).getRootView(),
                    entity, object : GoodsSelectorSpecPopup.SelectPopupListener {
                        override fun onSelected(checkedList: List<ArrayMap<String, String>>) {
                            questSetGoodsSpec(mgId, checkedList, position)
                        }
                    }
                )
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }

        })

    }


    /**
     * 设置规格与商品数据库
     */
    fun questSetGoodsSpec(
        mgId: String,
        specList: List<ArrayMap<String, String>>,
        position: Int
    ) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        val params = ArrayMap<String, String>()
        params["mg_id"] = mgId
        // Flattens the picked specs into one map: each entry names its attribute under "key" and
        // holds the chosen value under that name. For example, {"key":"color","color":"red"}
        // becomes color → red.
        val map = ArrayMap<String, String>()
        for (goodsSpec in specList) {
            map[goodsSpec["key"].toString()] = goodsSpec[goodsSpec["key"]]
        }
        // The flattened map is sent as a JSON string in a single attr_conf field.
        params["attr_conf"] = GsonUtils.toJson(map)

        setGoodsAttr(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                // On success the local bean is updated to match the server, so no reload is
                // needed. Setting user_sel_specs to 1 and clearing isTip lets getCheckedGoodsInfo
                // stop blocking delivery for this item.
                val goods = emptyWrapper.datas[position]
                goods.user_sel_specs = 1
                goods.isTip = false
                goods.attr_conf.color = map["color"]
                goods.attr_conf.size = map["size"]
                goods.attr_conf.model = map["model"]
                emptyWrapper.notifyItemChanged(position)
            }

            override fun onTaskFinish() {
                loadingDialog.dismiss()
            }

        })
    }

    override fun initListener() {
        // Both the icon and its label toggle select-all through the same onClick branch.
        mAllSelect.setOnClickListener(this)
        findViewById<View>(R.id.tv_all_selector).setOnClickListener(this)
        findViewById<View>(R.id.tv_sure_left).setOnClickListener(this)
        // The right (deliver) button is only wired on the wait-claim tab, and onClick checks the
        // tab type again before delivering.
        if (statusType != null && statusType == CABINET_TAB_WAIT_CLAIM) {
            findViewById<View>(R.id.tv_sure_right).setOnClickListener(this)
        }

        emptyWrapper.setOnItemClickListener { holder, position ->
            val goods = emptyWrapper.datas[position]
            // A tap on the row flips its selection, then redraws and resyncs the select-all icon.
            goods.selsctor = !goods.selsctor
            emptyWrapper.itemManager.notifyDataChanged()
            checkDataAllSelector()
        }

        emptyWrapper.setOnItemContentClickListener { holder, position, viewId ->
            val goods = emptyWrapper.datas[position]
            // A tap on any child view except the stock-out exchange view opens the spec picker for
            // that item, passing the bean's id as the goods id and its mg_id for saving.
            if (viewId != R.id.tv_stockout_exchange) {
                queryGoodsSpec(
                    goods.id.toString(),
                    goods.mg_id.toString(),
                    position
                )
            }
        }
    }

    fun checkDataAllSelector() {
        // An empty list always shows the unselected icon, even though no item is unselected.
        if (emptyWrapper.datas.size == 0) {
            mAllSelect.setImageResource(R.drawable.icon_option_select_nor)
            return
        }
        // The icon shows selected only when every item is selected; one unselected item ends the
        // scan early.
        var isAllSelector = true
        for (bean in emptyWrapper.datas) {
            if (!bean.selsctor) {
                isAllSelector = false
                break
            }
        }
        mAllSelect.setImageResource(if (isAllSelector) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
    }


    override fun onClick(v: View) {
        // Ignores rapid repeat taps so that an action such as opening a box or delivering is not
        // started twice.
        if (BaseCompatActivity.isDoubleClick()) return
        when (v.id) {
            R.id.iv_all_selector, R.id.tv_all_selector -> {
                // If any item is unselected, the tap selects all of them; otherwise it clears all
                // of them. Clearing also drops isTip, so the missing-spec highlights go away along
                // with the selection.
                currentStatus = emptyWrapper.datas.any { !it.selsctor }
                mAllSelect.setImageResource(if (currentStatus) R.drawable.icon_option_selected else R.drawable.icon_option_select_nor)
                for (bean in emptyWrapper.datas) {
                    bean.selsctor = currentStatus
                    if (!currentStatus) {
                        bean.isTip = false
                    }
                }
                emptyWrapper.itemManager.notifyDataChanged()
            }
            R.id.tv_sure_left -> {
                // The left button opens boxes on every tab except wait-claim; on wait-claim, a
                // change_button value of 1 chooses the exchange popup, and any other value chooses
                // the recover popup.
                if (statusType != CABINET_TAB_WAIT_CLAIM) {
                    requestOpenBlindBox()
                } else {
                    if (DyApplication.recover_change_button != 1) {
                        getGoodsRecyclerDetail()
                    } else {
                        getGoodsChangePopup()
                    }
                }
            }
            R.id.tv_sure_right -> {
                // Delivery also requires a bound mobile number; without one, checkUserMobile shows
                // the binding dialog and nothing is sent.
                if (statusType != null && statusType == CABINET_TAB_WAIT_CLAIM && checkUserMobile())
                    deliverGoods()
            }
        }
    }

    private fun checkUserMobile(): Boolean {
        if (StringUtils.isEmpty(UserInfo.getInstance().mobile)) {
            showBindMobileDialog(activity)
            return false
        }
        return true
    }

    /**
     * Builds a list of ids with each selected bean's id repeated nums times. For example, a bean
     * with id 7 and nums 3 adds 7, 7, 7, while nums of 0 adds nothing; the do-while sits inside
     * the nums > 0 guard, so it runs exactly nums times.
     */
    private fun getCheckedGoods2(): String {
        val checkMGIdList = mutableListOf<Int>()
        var mgIdIndex: Int
        var bean: CabinetBlindBoxBean
        for (i in emptyWrapper.datas.indices) {
            bean = emptyWrapper.datas[i]
            if (!bean.selsctor) continue
            mgIdIndex = 0
            if (bean.nums > 0) {
                do {
                    mgIdIndex++
                    checkMGIdList.add(bean.id)
                } while (mgIdIndex < bean.nums)
            }
        }
        if (checkMGIdList.size == 0) {
            if (statusType == null || statusType != CABINET_TAB_WAIT_CLAIM) {
                ToastHelper.showShort("请选中商品后选择开盒")
            } else {
                ToastHelper.showShort("请选中商品后选择回收")
            }
            return ""
        }
        return GsonUtils.toJson(checkMGIdList)
    }

    /**
     * isRecycler chooses which id is collected: mg_id for the recover and exchange popups, and id
     * for opening boxes. When nothing is selected it shows a toast that depends on the tab and
     * returns "", which callers treat as a signal to stop.
     */
    private fun getCheckedGoods(isRecycler: Boolean = true): String {
        val checkMGIdList = mutableListOf<Int>()
        for (bean in emptyWrapper.datas) {
            if (!bean.selsctor) continue
            if (isRecycler) {
                checkMGIdList.add(bean.mg_id)
            } else {
                checkMGIdList.add(bean.id)
            }
        }
        if (checkMGIdList.size == 0) {
            if (statusType == null || statusType != CABINET_TAB_WAIT_CLAIM) {
                ToastHelper.showShort("请选中商品后选择开盒")
            } else {
                ToastHelper.showShort("您还未选择商品")
            }
            return ""
        }
        return GsonUtils.toJson(checkMGIdList)
    }


    /**
     * 回收按钮
     */
    private fun getGoodsRecyclerDetail() {
        val mgIds = getCheckedGoods()
        if (mgIds.isEmpty()) return
        GoodsChangeTypePopup.showPopup(
            activity,
            (activity as BaseCompatActivity).getRootView(), mgIds
        )
    }

    /**
     * 更改置换商品弹窗
     */
    private fun getGoodsChangePopup() {
        val mgIds = getCheckedGoods()
        if (mgIds.isEmpty()) return
        GoodsChangeChangePopup.showPopup(
            activity,
            (activity as BaseCompatActivity).getRootView(), mgIds
        )
    }

    /**
     * 开盒按钮
     */
    private fun requestOpenBlindBox() {
        val ids = getCheckedGoods(false)
        if (ids.isEmpty()) return

        // Passes the selected ids plus a summary of name, total count and image to the result
        // screen; operateType 1 is the value this open path sends.
        val intent = Intent(activity, BlindBoxBuySuccessActivity::class.java)
        intent.putExtra("ids", ids)
        val numInfo = getBlindOpenInfo()
        intent.putExtra("blindBoxTypeStr", numInfo.name)
        intent.putExtra("blindBoxNum", numInfo.num)
        intent.putExtra("listImage", numInfo.listImg)
        intent.putExtra("operateType", 1)
        startActivity(intent)
    }

    data class BlindNumInfo(val name: String, val num: Int, val listImg: String)

    /**
     * Sums nums over the selected beans but keeps the name and icon only when exactly one bean is
     * selected. For example, two selected beans with nums 2 and 3 give an empty name, 5 and an
     * empty image.
     */
    private fun getBlindOpenInfo(): BlindNumInfo {
        var typeStr = ""
        var numTotal = 0
        var listImg = ""
        var selectedCount = 0
        for (bean in emptyWrapper.datas) {
            if (bean.selsctor) {
                selectedCount++
                typeStr = bean.name
                numTotal += bean.nums
                listImg = bean.icon
            }
        }
        if (selectedCount > 1) typeStr = ""
        if (selectedCount > 1) listImg = ""
        return BlindNumInfo(typeStr, numTotal, listImg)
    }

    /**
     * Both events simply reload the first page, so another screen can trigger a refresh of this
     * tab after a change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: PageRefreshEvent) {
        initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: OpenBoxEvent) {
        initData()
    }

    override fun onDestroyView() {
        // Unregisters before the view is destroyed, matching the registration in initView.
        EventBusUtils.unRegister(this) //解注册EventBus
        super.onDestroyView()
    }

    /**
     * 获取选中的商品信息
     */
    private fun getCheckedGoodsInfo(): String {
        // Builds the delivery body: one entry per selected bean with its mg_id, nums as text and
        // its current attr_conf.
        val list = mutableListOf<GoodsBuyEntity>()
        var bean: CabinetBlindBoxBean
        var jumpToPosition = -1
        for (i in emptyWrapper.datas.indices) {
            bean = emptyWrapper.datas[i]
            if (!bean.selsctor) continue
            val entity =
                GoodsBuyEntity(bean.mg_id, bean.nums.toString())
            entity.attr_conf = bean.attr_conf
            list.add(entity)
            //检查是否规格
            if (bean.show_sel_specs == 1 && bean.user_sel_specs == 0) {
                bean.isTip = true
                if (jumpToPosition == -1) {
                    jumpToPosition = emptyWrapper.datas.indexOf(bean)
                }
            }
        }
        // Returns "" both when nothing is selected and when specs are missing, and deliverGoods
        // stops in either case; only a full, valid selection reaches the server.
        if (list.size == 0) {
            ToastHelper.showShort("您还未选择商品")
            return ""
        }

        if (jumpToPosition != -1) {
            // Redraws the whole list so every isTip marker shows, not only the one scrolled to.
            emptyWrapper.notifyDataSetChanged()
            mRecyclerView?.let { scrollItemToTop(it, jumpToPosition) }
            ToastHelper.showShort("请选择商品规格")
            return ""
        }

        return GsonUtils.toJson(list)
    }

    private fun scrollItemToTop(recyclerView: RecyclerView, targetPos: Int) {
        // 滚动到目标项并将其对齐到顶部
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            // SNAP_TO_START aligns the target row with the top of the list instead of the nearest
            // edge; nothing happens if the RecyclerView has no layout manager.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        smoothScroller.targetPosition = targetPos
        recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
    }

    /**
     * 已选中的商品信息json串
     *
     */
    fun getCheckedGoodsInfoJson(): String {
        // Unlike getCheckedGoodsInfo, this serializes whole selected beans and does not check
        // specs. Each call reads the selection as it is at that moment.
        val list = mutableListOf<CabinetBlindBoxBean>()
        for (bean in emptyWrapper.datas) {
            if (!bean.selsctor) continue
            list.add(bean)
        }
        if (list.size == 0) {
            ToastHelper.showShort("请选中商品后选择提货")
            return ""
        }
        return GsonUtils.toJson(list)
    }

    /**
     * Created once on first delivery and reused afterwards; it stays null if the fragment has no
     * activity at that time.
     */
    var waitDialog: BaseDialog? = null

    /**
     * 提交提货单（提货）
     * 支持多件商品，多个相同商品
     */
    private fun deliverGoods() {
        // Validation and spec checks happen before any dialog or request, so an invalid selection
        // shows no wait dialog.
        val goodsInfo: String = this.getCheckedGoodsInfo()
        if (goodsInfo.isEmpty()) return
        if (waitDialog == null) {
            waitDialog = activity?.let { WaitDialog.Builder(it).create() }
        }
        if (waitDialog != null && !waitDialog!!.isShowing) {
            waitDialog!!.show()
        }
        // Records a tracking event named "cabinet_take" before the amount request is sent.
        ThinkingDataEvent.eventTrack("cabinet_take")
        val params = LinkedHashMap<String, String>()
        params["body"] = goodsInfo
        // The body is priced as a freight-payment order; pay_type is sent as the fixed value "2".
        params["type"] = ORDER_TYPE_PAY_FREIGHT.toString()
        params["pay_type"] = "2"
        orderAmount(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(orderInfoJson: String) {
                LogUtil.e("优惠卷", orderInfoJson)
                // A positive fare triggers a free-shipping check and a dialog before confirmation;
                // a zero fare skips straight to the delivery screen with the same order JSON.
                if (JSONUtils.formatJSONObject(orderInfoJson).optDouble("fare") > 0.00) {
                    val params = LinkedHashMap<String, String>()
                    params["goods"] = this@BlindBoxStatusOneTabFragment.getCheckedGoodsInfoJson()
                    CheckFareFree(params, object : MyGsonCallback() {
                        override fun onSuccessNoCode(result: String) {
                            LogUtil.e("deliverGoods1", getCheckedGoodsInfoJson())
                            LogUtil.e("deliverGoods1", result)
                            // The wait dialog is closed before the free-shipping dialog opens, and
                            // onTaskFinish closes it again if the check fails.
                            if (waitDialog != null) {
                                waitDialog!!.dismiss()
                            }
                            // Skipped when the fragment is no longer attached, since the dialog
                            // needs an activity.
                            if (activity != null) {
                                FreeShippingDialog.Builder(activity!!)
                                    .setData(getCheckedGoodsInfoJson(), result)
                                    .setOnClickListener(
                                        R.id.free_shipp_left,
                                        object : BaseDialog.OnClickListener<TextView> {
                                            override fun onClick(
                                                dialog: BaseDialog?,
                                                view: TextView
                                            ) {
                                                val intent = Intent(
                                                    this@BlindBoxStatusOneTabFragment.activity,
                                                    OrderConfirmationActivity::class.java
                                                )
                                                // The order-amount response (orderInfoJson) is forwarded
                                                // here, not the free-shipping check result.
                                                intent.putExtra("orderInfoJson", orderInfoJson)
                                                // The confirmation screen receives the priced order,
                                                // the selected beans and the order type; the dialog
                                                // closes after the screen is started.
                                                LogUtil.e("优惠券22", result)
                                                intent.putExtra(
                                                    "goodsInfoJson",
                                                    getCheckedGoodsInfoJson()
                                                )
                                                intent.putExtra("orderType", ORDER_TYPE_PAY_FREIGHT)
                                                this@BlindBoxStatusOneTabFragment.startActivity(
                                                    intent
                                                )
                                                dialog?.dismiss()
                                            }
                                        })
                                    .show()
                            }
                        }

                        override fun onTaskFinish() {
                            if (waitDialog != null) {
                                waitDialog!!.dismiss()
                            }
                        }
                    })
                } else {
                    if (waitDialog != null) {
                        waitDialog!!.dismiss()
                    }
                    // No fare to pay, so the user goes directly to the delivery screen.
                    val intent =
                        Intent(activity, PrizeDeliveryActivity::class.java)
                    intent.putExtra("orderInfoJson", orderInfoJson)
                    intent.putExtra("goodsInfoJson", getCheckedGoodsInfoJson())
                    intent.putExtra("orderType", ORDER_TYPE_PAY_FREIGHT)
                    startActivity(intent)
                }
            }

            override fun onTaskFinish() {
                // The outer onTaskFinish closes the dialog when the amount request ends, covering
                // failures that never reach either branch.
                if (waitDialog != null) {
                    waitDialog!!.dismiss()
                }
            }
        })


    }


    /**
     * Keeps the result of the last select-all tap: true means that tap selected everything.
     */
    private var currentStatus = false


    override fun initAdapter(): BaseSimpleRecyclerAdapter<CabinetBlindBoxBean> {
        // The adapter is built from the tab type, falling back to 0 when statusType is null.
        return BlindBoxStatusTabAdapter(statusType ?: 0)
    }


    /**
     * A login change reloads the first page so the list reflects the current account.
     */
    override fun login(isLogin: Boolean) {
        initData()
    }

    override fun onTabSelect(position: Int) {
        // Selecting the tab before its first initData does nothing; after that, each selection
        // reloads the first page.
        if (!isLoaded) return
        initData()
    }

}
