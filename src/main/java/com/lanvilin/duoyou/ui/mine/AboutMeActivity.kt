/*
 * Shows the about page as a list of options, each mapped by its id to an action: opening one of
 * three H5 protocol pages, joining QQ, checking for an update, or switching the server host. Ten
 * taps on the app logo rebuild the list with initAboutMeOption(true). The update check reports
 * platform, version code and channel to CheckUpdate and keeps at most one UpdateDialog in the
 * updata field, which the dialog's dismiss listener clears.
 */
package com.lanvilin.duoyou.ui.mine

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.CheckUpdate
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.entity.common.OptionEntity
import com.lanvilin.duoyou.entity.user.UserInfo
import com.lanvilin.duoyou.utils.ListOptionUtil
import com.lanvilin.duoyou.utils.ThirdSdkUtils
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.lanvilin.duoyou.view.dialog.UpdateDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.AppInfoUtils
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.PageJumpUtils
import com.duoyou.develop.utils.SPManager
import com.duoyou.develop.utils.eventbus.ChangeUserEvent
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.http.JSONUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.ToastHelper
import com.duoyou.develop.view.recyclerview.RecyclerViewUtils
import com.duoyou.develop.view.recyclerview.wrapper.EmptyWrapper

class AboutMeActivity : BaseCompatActivity() {

    /**
     * 点击应用图标的次数
     */
    private var logoClickCount = 0

    /**
     * 更新弹窗
     */
    var updata: BaseDialog? = null

    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }

    private val emptyWrapper: EmptyWrapper<OptionEntity> by lazy {
        createEmptyWrapper()
    }

    override fun initView() {
        RecyclerViewUtils.setRecyclerViewDividerBgMain(mRecyclerView)

        LogUtil.e("关于我们", HttpUrlKt.getH5HttpUrl("protocol/policy"))
        LogUtil.e("关于我们", HttpUrlKt.getH5HttpUrl("protocol/pay_agreement"))
        LogUtil.e("关于我们", HttpUrlKt.getH5HttpUrl("protocol/user_agreement"))
        mRecyclerView.adapter = emptyWrapper
        // Items are matched by their id in the click listener, not by position, so the order of
        // the returned list does not change which action runs.
        emptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initAboutMeOption(false))
    }

    override fun initListener() {
        findViewById<View>(R.id.iv_app_logo).setOnClickListener {
            logoClickCount++
            if(logoClickCount>=10){
                // From the tenth tap on, every tap shows the channel and the stored oaid, which
                // defaults to an empty string.
                ToastHelper.showShort("channel="+AppInfoUtils.getChannel()+" oaid="+ SPManager.getValue("oaid",""))
                // The list is rebuilt only on exactly the tenth tap; later taps just repeat the
                // toast, so the counter never needs resetting.
                if(logoClickCount==10){
                    emptyWrapper.itemManager.replaceAllItem(ListOptionUtil.initAboutMeOption(true))
                }
            }
        }
        emptyWrapper.setOnItemClickListener { holder, position ->
            when (emptyWrapper.datas[position].id) {
                1 -> PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("protocol/user_agreement"))
                2 -> PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("protocol/policy"))
                3 -> PageJumpUtils.jumpByUrl(activity, HttpUrlKt.getH5HttpUrl("protocol/pay_agreement"))
                4 -> ThirdSdkUtils.joinQQ(activity)
                5 -> Updata()
                6 -> {
                    // Flips the stored server_release flag; when it was never stored, the current
                    // value defaults to AppInfoUtils.isDebug(), so a debug build first writes
                    // false. initHttpHost then runs again so the new flag takes effect.
                    val key: String = "server_release"
                    SPManager.putValue(key, !SPManager.getValue(key, AppInfoUtils.isDebug()))
                    HttpUrlKt.initHttpHost()
                    // The static currentIsChangeUser guard makes the logout and the
                    // ChangeUserEvent post happen once; later switches only change the host and
                    // close the page.
                    if (!ChangeUserEvent.currentIsChangeUser) {
                        UserInfo.getInstance().logout()
                        EventBusUtils.post(ChangeUserEvent(""))
                        ChangeUserEvent.currentIsChangeUser = true
                    }
                    finish()
                }
            }
        }
    }

    fun Updata(){
        val params: MutableMap<String, String> = LinkedHashMap()
        params["platform"] = "1"
        params["vercode"] = "" + AppInfoUtils.getVerCode()
        var channel = AppInfoUtils.getChannel()
        params["channel"] = channel
        Log.e("Updata: ",channel)
        CheckUpdate(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                Log.e("UpdataUpdata",result)

                // The response is parsed again for each field read; status 0 means no newer
                // version and ends with a toast.
                val status = JSONUtils.formatJSONObject(result).getInt("status")
                if (status == 0) {
                    ToastHelper.showLong("已是最新版本")
                    return
                }
                val remind = JSONUtils.formatJSONObject(result).getInt("remind")
                // A dialog is built only for a positive status with none cached, and any remind
                // above zero makes it forced; a negative status builds nothing.
                if(status>0&&updata==null){
                    updata = UpdateDialog.Builder(activity)
                        .setVersionName(JSONUtils.formatJSONObject(result).getString("vername"))
                        .setForceUpdate(remind>0)
                        .setUpdateLog(JSONUtils.formatJSONObject(result).getString("content"))
                        .setDownloadUrl(JSONUtils.formatJSONObject(result).getString("newsite"))
                        .addOnDismissListener(object : BaseDialog.OnDismissListener {
                            // Clearing the field lets the next check build a new dialog from fresh
                            // response data.
                            override fun onDismiss(dialog: BaseDialog) {
                                updata = null
                            }
                        })
                        .create()
                }

                // Skips show() while the cached dialog is on screen, so repeated taps do not show
                // it twice.
                if (updata != null&&!updata!!.isShowing) {
                    updata!!.show()
                }
            }

            override fun onTaskFinish() {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_me
    }

    override fun title(): String {
        return "关于我们"
    }

}
