/*
 * Builds the "mine" tab. At start it fills an option list from ListOptionUtil and draws the user
 * header from the UserInfo singleton. A tap on an option row opens the activity chosen by that
 * row's id. The chat button fetches the customer service config and passes its MeiQia key and
 * payment fields to MeiQiaSdkUtils. The header is redrawn on login changes and on tab selection,
 * but only once the view exists.
 */
package com.lanvilin.duoyou.ui.main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.KeFuIndex
import com.lanvilin.duoyou.entity.common.OptionEntity
import com.lanvilin.duoyou.entity.mine.KeFuEntity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.showLogOutDialog
import com.lanvilin.duoyou.ui.common.OnlineServiceActivity
import com.lanvilin.duoyou.ui.mine.AboutMeActivity
import com.lanvilin.duoyou.ui.mine.MyCanUserCouponActivity
import com.lanvilin.duoyou.ui.mine.MyCollectGoodsActivity
import com.lanvilin.duoyou.ui.mine.MyShippingAddressActivity
import com.lanvilin.duoyou.ui.mine.createEmptyWrapper
import com.lanvilin.duoyou.utils.ListOptionUtil
import com.lanvilin.duoyou.utils.MeiQiaSdkUtils
import com.duoyou.develop.base.BaseFragment
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper

/**
 * 我的: user header, option rows, customer chat and log out.
 */
class MineFragment : BaseFragment() {
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_mine_option) }
    private val emptyWrapper: EmptyWrapper<OptionEntity> by lazy { createEmptyWrapper() }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(mRecyclerView)
        mRecyclerView.adapter = emptyWrapper
        // Replaces every row, so calling this again does not duplicate the options.
        emptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initSettingOption())
        showUserInfo()
    }

    private fun showUserInfo() {
        val user = UserInfo.getInstance()
        // Views are looked up on each call, so this works whenever the fragment's view exists.
        GlideUtils.loadImage(activity, user.headerpic, findViewById<ImageView>(R.id.iv_mine_avatar))
        findViewById<TextView>(R.id.tv_mine_name).text = user.nickname
        findViewById<TextView>(R.id.tv_mine_uid).text = "UID：" + user.uid
    }

    override fun initListener() {
        emptyWrapper.setOnItemClickListener { _, position ->
            val target = when (emptyWrapper.datas[position].id) {
                0 -> MyCanUserCouponActivity::class.java
                1 -> MyShippingAddressActivity::class.java
                2 -> MyCollectGoodsActivity::class.java
                3 -> OnlineServiceActivity::class.java
                else -> AboutMeActivity::class.java
            }
            startActivity(Intent(activity, target))
        }
        findViewById<View>(R.id.tv_mine_chat).setOnClickListener { startChat() }
        findViewById<View>(R.id.tv_mine_log_out).setOnClickListener { showLogOutDialog(activity) }
    }

    /**
     * Opens the MeiQia chat with the key from the customer service config and the user's data.
     */
    private fun startChat() {
        KeFuIndex(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                // The reply can arrive after the fragment has left its activity, and then nothing
                // is done.
                val context = activity ?: return
                val entity = GsonUtils.fromJson(result, KeFuEntity::class.java)
                // Init with the server key runs before the client info is set.
                MeiQiaSdkUtils.init(context, entity.meiqia_config.key)
                MeiQiaSdkUtils.setClientInfo(context, entity.all_pay, entity.is_pay)
            }
        })
    }

    override fun login(isLogin: Boolean) {
        // login may fire before or after the view exists, and findViewById needs a view.
        if (view != null) showUserInfo()
    }

    override fun onTabSelect(position: Int) {
        // Refreshes the header each time this tab is shown, so changed user data appears.
        if (view != null) showUserInfo()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = MineFragment()
    }
}
