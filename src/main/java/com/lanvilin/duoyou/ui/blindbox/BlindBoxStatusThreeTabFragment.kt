/*
 * Shows one tab of cabinet goods, filtered by a status code that newInstance passes as "tab_id".
 * requestData fetches pages of 20 from cabinetGoodsList and parses them into CabinetBlindBoxBean.
 * A refresh replaces the list and a load-more appends to it. Item clicks open a confirm-receipt
 * dialog, submit a stockout recovery for status 7, or open the logistics page. The tab reloads
 * from page 1 on a PageRefreshEvent, on GoodsBuySuccess (take-delivery tab only), on a login
 * change, and on tab selection once loaded. EventBus registration in initView is paired with
 * unregistration in onDestroyView.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.api.cabinetGoodsList
import com.lanvilin.duoyou.api.cabinetGoodsRecover
import com.lanvilin.duoyou.api.cabinetGoodsRecoverDetail
import com.lanvilin.duoyou.config.CABINET_TAB_TAKE_DELIVERY
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.entity.common.BaseCommonListT
import com.lanvilin.duoyou.entity.eventbus.GoodsBuySuccess
import com.lanvilin.duoyou.ui.blindbox.adapter.BlindBoxStatusThreeAdapter
import com.lanvilin.duoyou.view.showConfirmReceiptDialog
import com.duoyou.develop.base.AbsListFragment
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.PageJumpUtils
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.http.okhttp.MyOkHttpCallback
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.duoyou.develop.view.recyclerview.EmptyViewHelper
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.header.ClassicsHeader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap

class BlindBoxStatusThreeTabFragment : AbsListFragment<CabinetBlindBoxBean>() {
    private var pageTitle: String? = null
    private var statusType: Int = 0
    /**
     * Set by the first initData so that onTabSelect does not start a load before the initial one.
     */
    private var isLoaded = false

    override fun getLayoutId(): Int {
        // Reads the arguments written by newInstance; without arguments, statusType stays 0 and is
        // sent as the status filter.
        arguments?.let {
            pageTitle = it.getString("title")
            statusType = it.getInt("tab_id")
        }
        return R.layout.common_recycler_view
    }

    override fun getEmptyView(): View {
        val emptyViewHelper = EmptyViewHelper(activity)
        emptyViewHelper.setOtherEmptyView("空空如也", R.drawable.icon_empty_no_box)
        emptyViewHelper.setBackgroundColor(Color.parseColor("#EDEDED"))
        return emptyViewHelper.initEmptyView()
    }

    override fun initView() {
        // Needed for the two @Subscribe handlers below to receive events; the registration is
        // undone in onDestroyView.
        EventBusUtils.register(this)
        val mClassicsHeader = ClassicsHeader(activity)
        mClassicsHeader.setPrimaryColors(Color.parseColor("#EDEDED"), Color.parseColor("#893DC6"))
        mSmartRefreshLayout?.setRefreshHeader(mClassicsHeader)
        RecyclerViewUtils.setRecyclerViewDivider(mRecyclerView)
    }

    override fun initData() {
        isLoaded = true
        requestData(true)
    }

    override fun initListener() {
        // Any clicked child view other than the two buttons opens the logistics page for express_no.
        emptyWrapper.setOnItemContentClickListener { viewHolder, parentPosition, viewId ->
            val bean= emptyWrapper.datas[parentPosition]
            when(viewId){
//                确认收货的弹出框
                R.id.tv_confirm_receipt->{
                    Log.e("entity",bean.toString())
                    showConfirmReceiptDialog(activity,bean.icon,bean.name,bean.mg_id)
                }
                R.id.tv_stockout_exchange->{
                    // Only status 7 acts on this button; taps at any other status do nothing.
                    if (bean.status==7){
                        // A good_type other than 1 or 2 submits the recovery straight away. The
                        // posted PageRefreshEvent then reloads every registered tab, including
                        // this one. Types 1 and 2 instead request recovery detail, whose response
                        // goes to RecoverDetailCallback.
                        if (bean.good_type!=1&&bean.good_type!=2){
                            val mParams: MutableMap<String, String> = LinkedHashMap()
                            mParams["mg_id"] = bean.mg_id.toString()
                            cabinetGoodsRecover(mParams, object : MyGsonCallback(){
                                override fun onSuccessNoCode(result: String) {
                                    ToastHelper.showShort("申请提交成功,\n需1～2个工作日审核打款")
                                    EventBusUtils.post(PageRefreshEvent())

                                }

                            })
                        }else{
                            val mParams: MutableMap<String, String> = LinkedHashMap()
                            mParams["mg_id"] = bean.mg_id.toString()
                            cabinetGoodsRecoverDetail(mParams, object : RecoverDetailCallback(this){
                                override fun onSuccessNoCode(result: String) {
                                    super.onSuccessNoCode(result)

                                }
                            })
                        }
                    }
                }
                else->{
                    // The express number is appended raw after the H5 path; express_no "SF123"
                    // yields the base URL for shop/logistics?id=SF123.
                    PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("shop/logistics?id=")+bean.express_no)

                }
            }
        }
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<CabinetBlindBoxBean> {
        return BlindBoxStatusThreeAdapter(statusType)
    }

    override fun requestData(isRefresh: Boolean) {
        val mParams: MutableMap<String, String> = LinkedHashMap()
        // A refresh resets the page to 1 and a load-more advances it, so page 2 becomes 3. On
        // failure, the load-more path steps back to 2 so that the next attempt asks for the same
        // page.
        setCurrentPage(if (isRefresh) 1 else getCurrentPage() + 1)
        mParams["page"] = getCurrentPage().toString()
        mParams["size"] = "20"
        mParams["status"] = statusType.toString()
        cabinetGoodsList(mParams, object : MyOkHttpCallback() {
            override fun onSuccessNoCode(result: String) {
                LogUtil.e("TAG待收货", result)
                val bean = GsonUtils.fromJson<BaseCommonListT<CabinetBlindBoxBean>>(result, object : TypeToken<BaseCommonListT<CabinetBlindBoxBean>>() {}.type)
                // The refresh path discards the old items, while a load-more keeps them and adds
                // the new page after them.
                if (isRefresh) emptyWrapper.itemManager.replaceAllItem(bean.data)
                else emptyWrapper.itemManager.addAllItems(bean.data)
            }

            override fun onFailureNoCode() {
                super.onFailureNoCode()
                if (!isRefresh) setCurrentPage(getCurrentPage() - 1)
            }

            // Runs after either outcome, so the refresh or load-more indicator always stops.
            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(mSmartRefreshLayout)
            }

        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: PageRefreshEvent) {
        // Any PageRefreshEvent, whoever posted it, reloads this tab from page 1.
        initData()
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    fun refreshPage(event: GoodsBuySuccess) {
        // A purchase adds goods only to the take-delivery tab, so the other tabs ignore the event.
        if (statusType == CABINET_TAB_TAKE_DELIVERY) {
            initData()
        }
    }

    override fun onDestroyView() {
        // Unregistering before super pairs with the registration in initView, so a later event
        // cannot reach a fragment whose view is gone.
        EventBusUtils.unRegister(this)
        super.onDestroyView()
    }

    companion object {

        /**
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BlindBoxStatusThreeTabFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int): BlindBoxStatusThreeTabFragment {
            // The keys "title" and "tab_id" must match those read back in getLayoutId.
            val fragment = BlindBoxStatusThreeTabFragment()
            val args = Bundle()
            args.putString("title", param1)
            args.putInt("tab_id", param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reloads from page 1 on both login and logout, since isLogin is not checked.
     */
    override fun login(isLogin: Boolean) {
        initData()
    }

    override fun onTabSelect(position: Int) {
        // Before the first initData, selecting the tab does nothing; after that, each selection
        // reloads from page 1.
        if (!isLoaded) return
        initData()
    }

}
