/*
 * Hosts the app's main screen, a bottom tab bar whose fragments are swapped in place. Tab clicks
 * and TabSelectedEvent posts all go through changeBottomTab, which hides the current fragment,
 * shows or adds the target, and recolours every tab. initView builds the tabs, shows the agreement
 * dialog on first launch and starts login. initData fetches remote config and registers a
 * foreground listener; when the app returns, that listener queries any order number saved under
 * "user_order_no" and on success unwinds back here and steers the user to the matching tab.
 * fragmentList, tabHolderList and tabInfoList share indexes, so initBottomTab must run before the
 * first tab change.
 */
package com.lanvilin.duoyou.config

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.blindChannelConfigInfo
import com.lanvilin.duoyou.api.CheckUpdate
import com.lanvilin.duoyou.api.configWd
import com.lanvilin.duoyou.api.getOrderQuery
import com.lanvilin.duoyou.entity.eventbus.BoxBuySuccess
import com.lanvilin.duoyou.entity.eventbus.BoxTabEvent
import com.lanvilin.duoyou.entity.eventbus.OperateMusic
import com.lanvilin.duoyou.entity.eventbus.UpdateMobileEvent
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.ui.blindbox.BlindBoxBuySuccessActivity
import com.lanvilin.duoyou.utils.BuglyUtils
import com.lanvilin.duoyou.utils.MediaUtils
import com.lanvilin.duoyou.utils.SecVerifyUtils
import com.lanvilin.duoyou.view.ProtocolDialog
import com.lanvilin.duoyou.view.ProtocolOperate
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.UpdateDialog
import com.lanvilin.duoyou.view.showBindMobileDialog
import com.lanvilin.duoyou.view.showBuySuccessDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.base.BaseFragment
import com.duoyou.develop.entity.TabHolder
import com.duoyou.develop.entity.TabInfo
import com.duoyou.develop.ui.WebViewFragment
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.PermissionHelper
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.ChangeUserEvent
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.PageRefreshEvent
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.utils.thinkingdata.ThinkingDataEvent
import com.duoyou.develop.utils.thinkingdata.ThinkingDataUtil
import com.duoyou.develop.view.ToastHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseCompatActivity() {

    /**
     * Loading overlay, hidden once login is resolved; its message queue also schedules the delayed
     * update check and the delayed hide in requestLogin.
     */
    private val mIvLoading: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.iv_loading) }
    private val mBottomTabLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.bottom_tab_layout) }

    private var bindMbDialog: Dialog? = null
    /**
     * Filled by initBottomTab; index i here matches fragmentList[i] and tabHolderList[i], and
     * changeBottomTab reads the icons from it by that index.
     */
    private var tabInfoList: ArrayList<TabInfo>? = null
    private var currentFragment: BaseFragment? = null
    /**
     * Starts at -1 so the first changeBottomTab(0) is not skipped by the same-index check.
     */
    private var currentPosition: Int = -1
    private var lastBackTime: Long = 0  // 记录上次返回事件响应时间
    private val fragmentList: ArrayList<BaseFragment> = ArrayList()
    private var tabHolderList: ArrayList<TabHolder> = ArrayList()
    private var initial = false
    /**
     * Kept so AppLitener can drop the previous listener before adding a new one and onDestroy can
     * remove it; without it each initData call would stack another listener, and each would query
     * the order on every return to the foreground.
     */
    private var appStatusListener: Utils.OnAppStatusChangedListener? = null

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {

        // Runs 3000 ms after initView, on the overlay view's queue.
        mIvLoading.postDelayed({
            BuglyUtils.checkUpdate()
        }, 3000)
        EventBusUtils.register(this)

        // The refresh view reruns all of initData, including re-registering the foreground
        // listener.
        refreshTv?.setOnClickListener {
            initData()
        }


        // Must come before changeBottomTab(0), which indexes fragmentList and tabHolderList.
        initBottomTab()
        BarUtils.setStatusBarLightMode(this, true)
        changeBottomTab(0)

        // If the agreement was never accepted, the protocol dialog blocks login: agreeing stores
        // both flags so it is not shown again and logs in only when PermissionHelper reports the
        // permission; declining finishes the activity.
        val isShowAgreement = SPManager.getValue("is_show_agreement", false)
        if (!isShowAgreement) {
            ProtocolDialog.showUserProtocolDialog(this, 1, object : ProtocolOperate {
                override fun operateResult(isAgree: Boolean) {
                    if (isAgree) {
                        SPManager.putValue("is_show_agreement", true)
                        SPManager.putValue(SPManager.AGREE_USER_PROTOCOL, true)
                        if (PermissionHelper.hasPermission(this@MainActivity)) {
                            initUserLogin()
                        }
                    } else {
                        finish()
                    }
                }
            })
        } else {
            initUserLogin()
        }

    }

    override fun initData() {
        AppLitener()
        initUserLogin()

        //延迟发货配置
        val map = LinkedHashMap<String, String>()
        // An empty "content" returns early, so any value stored before is kept.
        map["key"] = "cfg_delayed_shipments"
        configWd(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val jsonResult = JSONUtils.formatJSONObject(result)
                val delayedShipments = jsonResult.optString("content")
                if (StringUtils.isEmpty(delayedShipments)) return
                SPManager.putValue("cfg_delayed_shipments", delayedShipments)
                Log.e("cfg_delayed_shipments", result)
            }
        })

        //渠道配置信息
        val map2 = LinkedHashMap<String, String>()
        // optInt stores 0 when the response has no "coin_status" field.
        map2["channel"] = AppInfoUtils.getChannel()
        map2["token"] = UserInfo.getInstance().accessToken
        blindChannelConfigInfo(map2, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val data = JSONUtils.formatJSONObject(result)
                SPManager.putValue("coin_status", data.optInt("coin_status"))
            }
        })

    }

    /**
     * Registers a foreground listener that finishes pending payments; replaces any listener from
     * an earlier call.
     */
    private fun AppLitener() {
        appStatusListener?.let { AppUtils.unregisterAppStatusChangedListener(it) }
        val listener = object : Utils.OnAppStatusChangedListener {
            override fun onForeground(activity: Activity?) {
                // An empty default means no payment is pending; the length check also skips any
                // one-character value.
                val order_no: String = SPManager.getValue("user_order_no", "")
                Log.e("支付数据 支付数据", order_no)
                if (StringUtils.isEmpty(order_no)) return
                if (order_no.length > 1) {
                    getOrderData(order_no)
                }
            }

            private fun getOrderData(order_no: String) {
                val map = ArrayMap<String, String>()
                map["order_no"] = order_no
                getOrderQuery(map, object : MyGsonCallback() {
                    override fun onSuccessNoCode(result: String) {
                        Log.e("支付数据 支付数据", result)
                        val json = JSONUtils.formatJSONObject(result)
                        val pay_status = json.optString("pay_status")
                        val type = json.optInt("type")
                        // Each success branch below clears "user_order_no" so the same order is
                        // not handled again on the next foreground; a non-success status keeps the
                        // key, so the order is queried again next time.
                        if (!StringUtils.isEmpty(pay_status) && pay_status == "success") {

                            // Return to this activity and open tab 1 at sub-tab
                            // CABINET_TAB_INDEX_2, then ask pages to refresh.
                            if (type == ORDER_TYPE_CASH_COMMODITY) {
                                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                              EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = CABINET_TAB_INDEX_2 })
                                EventBusUtils.post(PageRefreshEvent())
                                SPManager.ClearKey("user_order_no")
                            }
                            if (type == ORDER_TYPE_BLIND_BOX) {
                                // Box details come from the nested "box" object; the id is sent as
                                // an array string, so id 12 becomes "[12]".
                                val box = JSONUtils.Getobject(
                                    JSONUtils.formatJSONObject(result),
                                    "box"
                                )
                                val blindBoxNum = box.optInt("num")
                                val id = box.optInt("id")
                                val name = box.optString("name")
                                val listImage = box.optString("icon")
                                runOnUiThread {
                                    val intent = Intent(
                                        getActivity(),
                                        BlindBoxBuySuccessActivity::class.java
                                    )
                                    intent.putExtra("ids", "[$id]")
                                    intent.putExtra(
                                        "blindBoxTypeStr",
                                        name
                                    )
                                    intent.putExtra("blindBoxNum", blindBoxNum)
                                    intent.putExtra("listImage", listImage)
                                    intent.putExtra("operateType", 2)
                                    startActivity(intent)
                                }

                                // Same unwind as the other branches, but the cabinet opens at
                                // CABINET_TAB_INDEX_0.
                                ActivityUtils.finishToActivity(MainActivity::class.java, false)
                                EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = CABINET_TAB_INDEX_0 })
                                EventBusUtils.post(PageRefreshEvent())
                                SPManager.ClearKey("user_order_no")
                            }
                            // Coin purchase opens tab 3 (tracked as "navigation_my"), shows a
                            // toast and posts UpdateMobileEvent.
                            if (type == ORDER_TYPE_BUY_COIN) {
                                ActivityUtils.finishToActivity(MainActivity::class.java, false)
                                EventBusUtils.post(TabSelectedEvent(3))
                                ToastUtils.showLong("您已充值成功")
                                EventBusUtils.post(UpdateMobileEvent())
                                SPManager.ClearKey("user_order_no")
                            }


                            if (type == ORDER_TYPE_PAY_FREIGHT){
                                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                                EventBusUtils.post(TabSelectedEvent(1).apply { boxTab = CABINET_TAB_INDEX_2 })
                                EventBusUtils.post(PageRefreshEvent())
                                SPManager.ClearKey("user_order_no")
                            }
                        } else {

                            // Reached for any pay_status other than "success", including an empty
                            // or missing one.
                            ToastHelper.showLong("未付款")
                        }
                    }
                })
            }

            override fun onBackground(activity: Activity?) {
                Log.e("AppLitener", "onBackground: ")
            }

        }
        appStatusListener = listener
        AppUtils.registerAppStatusChangedListener(listener)
    }

    /**
     * 初始化用户登录
     */
    private fun initUserLogin() {
        // Logged in: hide the overlay, show home, report the login state and maybe prompt for a
        // phone number.
        if (UserInfo.getInstance().isLogin) {
            mIvLoading.visibility = View.GONE
            changeBottomTab(0)
            ThinkingDataUtil.getInstance().loginOrOut()
            showBindMobile()
        } else {
            requestLogin("")
        }
    }


    /**
     * Hides the overlay after 500 ms, shows home and clears the error page.
     */
    private fun requestLogin(extra_token: String) {
        mIvLoading.postDelayed({
            mIvLoading.visibility = View.GONE
        }, 500)



        changeBottomTab(0)
        hideErrorPage()
    }

    /**
     * 初始化底部导航栏
     */
    private fun initBottomTab() {
        // Clears any old tab views before createBottomTabLayout adds one view per TabInfo into
        // tabHolderList.
        mBottomTabLayout.removeAllViews()
        tabInfoList = initMainTabInfo()
        fragmentList.addAll(initMainTabFrag())
        createBottomTabLayout(this, mBottomTabLayout, tabInfoList!!, tabHolderList)
        val tabCount = mBottomTabLayout.childCount
        for (i in 0 until tabCount) {
            val child: View = mBottomTabLayout.getChildAt(i)
            child.setOnClickListener { v ->
                val index = v.tag as Int
                // Leaving home stops the music; onResume restarts it only when home is the current
                // tab.
                if (index != 0) {
                    EventBusUtils.post(OperateMusic(false))
                }
                when {
                    index == 0 -> {
                        ThinkingDataEvent.eventTrack("navigation_homepage")
                    }
                    index == 1 -> {
                        ThinkingDataEvent.eventTrack("navigation_cabinet")
                    }
                    index == 2 -> {
                        ThinkingDataEvent.eventTrack("navigation_shop")
                    }
                    else -> {
                        ThinkingDataEvent.eventTrack("navigation_my")
                    }
                }
                // The click goes through the same path as TabSelectedEvent, including the login
                // gate.
                changeBottomTab(index)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Music stops on every pause, whatever tab is showing.
        EventBusUtils.post(OperateMusic(false))
    }

    override fun onResume() {
        super.onResume()
        if (currentPosition == 0) {
            EventBusUtils.post(OperateMusic(true))
        }
    }

    /**
     * Sends platform "1", version code and channel to the update check. status > 0 means an update
     * exists and remind > 0 makes it forced. The dialog is built only while updata is null; its
     * dismiss listener nulls it again so a later call can rebuild it, and show is skipped while it
     * is already visible.
     */
    fun Updata() {
        val map = LinkedHashMap<String, String>()
        map["platform"] = "1"
        map["vercode"] = AppInfoUtils.getVerCode().toString()
        val channel = AppInfoUtils.getChannel()
        map["channel"] = channel
        Log.e("Updata: ", AppInfoUtils.getChannel())
        CheckUpdate(map, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val status = JSONUtils.formatJSONObject(result).getInt("status")
                val remind = JSONUtils.formatJSONObject(result).optInt("remind")
                if (status > 0) {
                    if (updata == null) {
                        updata = UpdateDialog.Builder(getActivity())
                            .setVersionName(JSONUtils.formatJSONObject(result).getString("vername"))
                            .setForceUpdate(remind > 0)
                            .setUpdateLog(JSONUtils.formatJSONObject(result).getString("content"))
                            .setDownloadUrl(JSONUtils.formatJSONObject(result).getString("newsite"))
                            .addOnDismissListener(object : BaseDialog.OnDismissListener {
                                override fun onDismiss(dialog: BaseDialog) {
                                    updata = null
                                }
                            })
                            .create()
                    }
                }
                if (updata?.isShowing != true) {
                    updata?.show()
                }
            }

            override fun onTaskFinish() {

            }
        })
    }

    /**
     * 切换底部按钮
     */
    private fun changeBottomTab(index: Int) {
        // Runs before the same-index return, so every tap on home, even when already on home,
        // repeats the update check.
        if (index == 0) {
            Updata()
        }

        // A guest tapping tab 1 or 3 gets the verify flow instead; currentPosition is not changed,
        // so the visible tab stays.
        if (!UserInfo.getInstance().isLogin && (index == 1 || index == 3)) {
            SecVerifyUtils.verify(getActivity())
            return
        }
        if (index == currentPosition) {
            return
        }
        val targetFragment = fragmentList[index]
        switchFragment(targetFragment)
        // A WebViewFragment reloads each time it is switched to.
        if (targetFragment is WebViewFragment) {
            targetFragment.refresh()
        }
        // For index 2 with four tabs: tab 2 gets the selected colour, selected icon and
        // onTabSelect(2); tabs 0, 1 and 3 get the normal colour and icon and onTabUnSelect.
        val tabCount = tabHolderList.size
        if (tabCount > 0) {
            for (i in 0 until tabCount) {
                val tabHolder = tabHolderList[i]
                val fragment = fragmentList[i]
                //设置字体颜色
                if (i == index) {
                    tabHolder.tabNameTv.setTextColor(
                        ContextCompat.getColor(
                            getActivity(),
                            R.color.homeBottomTabColorSel
                        )
                    )
                    fragment.onTabSelect(i)
                } else {
                    tabHolder.tabNameTv.setTextColor(
                        ContextCompat.getColor(
                            getActivity(),
                            R.color.homeBottomTabColorNor
                        )
                    )
                    fragment.onTabUnSelect(i)
                }
                //设置ICON图标
                if (i == index) {
                    tabHolder.tabIconIv.setImageResource(tabInfoList!![i].selectedIcon)
                } else {
                    tabHolder.tabIconIv.setImageResource(tabInfoList!![i].normalIcon)
                }
            }
        }
        // Set only after a completed switch, so a gated or repeated tap leaves it unchanged.
        currentPosition = index
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(targetFragment: BaseFragment) {
        // Fragments are hidden and shown rather than replaced, so each keeps its state; one is
        // added, tagged with its class name, only on its first display.
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.let {
            //如果要显示的fragment就是当前正在展示的fragment，则直接返回
            if (targetFragment === it) {
                return
            }
            transaction.hide(it)
        }

        if (targetFragment.isAdded) {
            transaction.show(targetFragment)
        } else {
            transaction.add(R.id.container_layout, targetFragment, targetFragment.javaClass.name)
        }
        currentFragment = targetFragment
        // commitAllowingStateLoss lets the switch run even after state is saved, when it can
        // arrive from an event or the foreground listener, without throwing IllegalStateException.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 一秒内连按两次返回键退出应用
     */
    override fun onBackPressed() {
        // First press at 5000 ms shows the hint and stores 5000; a press at 5800 ms (800 apart)
        // exits; one at 6200 ms (1200 apart) shows the hint again.
        val currentTime = TimeUtils.getNowMills()
        if (currentTime - lastBackTime > 1000) {
            //两次点击事件 > 1000毫秒则重新赋值
            ToastHelper.showShort("再按一次退出应用")
            lastBackTime = currentTime
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        //停止播放音乐
        MediaUtils.stopPlayer()
        EventBusUtils.unRegister(this)
        appStatusListener?.let { AppUtils.unregisterAppStatusChangedListener(it) }
        appStatusListener = null
        super.onDestroy()
    }

    //切换tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(tab: TabSelectedEvent) {
        changeBottomTab(tab.tabIndex)
        // Tab 1 with a negative boxTab falls back to CABINET_TAB_INDEX_1; every other event
        // forwards its boxTab. The 100 ms delay posts BoxTabEvent after the fragment switch queued
        // by changeBottomTab.
        if (tab.tabIndex == 1 && tab.boxTab < 0) {
            Handler().postDelayed({
                EventBusUtils.post(BoxTabEvent(CABINET_TAB_INDEX_1))
            }, 100)
        } else {
            Handler().postDelayed({
                EventBusUtils.post(BoxTabEvent(tab.boxTab))
            }, 100)
        }
    }

    //提示购买成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(entity: BoxBuySuccess) {
        showBuySuccessDialog(this, entity)
    }

    /**
     * 切换账号，刷新界面
     * @param event ChangeUserEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: ChangeUserEvent) {
        // On account change, starts this activity again, closes any bind-mobile dialog and reruns
        // requestLogin.
        startActivity(Intent(this, MainActivity::class.java))
        bindMbDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        requestLogin(event.userToken)
    }

    private fun showBindMobile() {
        val channel = AppInfoUtils.getChannel()
        // Only the "vivo_new" and "yingyongbao_new" channels prompt, only when the user has no
        // mobile, and only if no prompt is already showing, so repeated logins do not stack
        // dialogs.
        if ((channel == "vivo_new" || channel == "yingyongbao_new") && StringUtils.isEmpty(UserInfo.getInstance().mobile)
            && bindMbDialog?.isShowing != true) {
            bindMbDialog = showBindMobileDialog(this, false)
        }
    }

    override fun login(isLogin: Boolean) {
        // Refreshes the analytics login state whenever the base class reports a login change.
        ThinkingDataUtil.getInstance().loginOrOut()
    }
    /**
     * Update dialog shared between Updata and its dismiss listener; null means none is built.
     */
    var updata:BaseDialog?=null
}
