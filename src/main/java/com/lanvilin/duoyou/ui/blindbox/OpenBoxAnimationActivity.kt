/*
 * Plays a Lottie box-opening animation with a sound, then either hands off to a web page or shows
 * the result of one opening in a dialog. initView picks the path from blindBoxNum: above 1 runs
 * the multi-open animation, otherwise openNext starts a single opening. openNext chooses between a
 * trial request (no ids) and a real open, and a successful response starts showOpenAnimation,
 * whose end shows BlindBoxOpenResultDialog with this activity as its click listener. maxNum counts
 * remaining real opens and is shared between the request and the dialog flag.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.animation.Animator
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.collection.ArrayMap
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.HttpUrlKt
import com.lanvilin.duoyou.api.openBlindBox
import com.lanvilin.duoyou.api.tryPlayBlindBox
import com.lanvilin.duoyou.entity.blind_box.BlindOpenResultEntity
import com.lanvilin.duoyou.entity.eventbus.OpenBoxEvent
import com.lanvilin.duoyou.view.BlindBoxOpenResultDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.ui.WebViewActivity
import com.duoyou.develop.utils.LogUtil
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.ToastHelper

class OpenBoxAnimationActivity : BaseCompatActivity(), View.OnClickListener, BlindBoxOpenResultDialog.ResultDialogClick {
    /**
     * One player is reused: startPlayer resets it before each sound, and it is released in
     * closePlayer and onDestroy.
     */
    private val mediaPlayer by lazy { MediaPlayer() }
    private val mIvOpenBox by lazy { findViewById<LottieAnimationView>(R.id.iv_open_box) }
    override fun getLayoutId(): Int = R.layout.activity_open_box_animation

    override fun initView() {
        findViewById<View>(R.id.iv_open).setOnClickListener(this)
        // Read before either path starts, because the single-open path passes maxNum == 0 to the
        // dialog.
        maxNum = intent.getIntExtra("maxNum", 0)
        // A missing extra gives 0, so 0 and 1 both take the single-open path.
        if (blindBoxNum > 1) {//只有多开时需要
            showMultiOpenAnimation()
        } else {
            openNext()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity; its pending
     * posts are cleared in onDestroy.
     */
    private val mHandler = Handler()
    /**
     * Set only after a real open returns goods.
     */
    private var isOpenedBox = false
    private var maxNum = 0

    //立即尝试开盲盒
    private fun tryOpenBox() {
        // A trial sends only box_id, shows its result with isTryPlay true and never changes
        // maxNum.
        val params = LinkedHashMap<String, String>()
        params["box_id"] = box_id.toString()
        Log.e("box_id盲盒", box_id)
        tryPlayBlindBox(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String?) {
                val entity = GsonUtils.fromJson(result, BlindOpenResultEntity::class.java)
                entity?.apply {
                    // The return leaves onSuccessNoCode, so an empty goods list shows a toast and
                    // no animation.
                    if (goods.isEmpty()) {
                        ToastHelper.showShort("盲盒商品为空")
                        return
                    }
                    showOpenAnimation(this, true)
                } ?: ToastHelper.showShort("开盒结果数据有误")
            }
        })
    }

    /**
     * An empty or missing value makes openNext run a trial instead of a real open.
     */
    private val mIds by lazy { intent.getStringExtra("ids") }//最小开启单位数据
    private val box_id by lazy { intent.getStringExtra("box_id") }
    private val blindBoxNum by lazy { intent.getIntExtra("blindBoxNum", 0) }//一键开启盲盒数目
    private fun showMultiOpenAnimation() {
        //lottie 资源动画
        mIvOpenBox.imageAssetsFolder = "open_box/"
        mIvOpenBox.setAnimation("open_box/openBox.json")
        val animationListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                startPlayer()
                mIvOpenBox.visibility = View.VISIBLE
            }

            // The web page gets ids and nums as one JSON string, then this activity finishes;
            // finish posts no OpenBoxEvent here, because blindBoxNum is above 1.
            override fun onAnimationEnd(animation: Animator) {
                val intent = Intent(getActivity(), WebViewActivity::class.java)
                val boxsInfo = ArrayMap<String, Any?>()
                intent.putExtra("url", HttpUrlKt.getH5HttpUrl("box/combination"))
                boxsInfo["ids"] = mIds
                boxsInfo["nums"] = blindBoxNum
                intent.putExtra("boxsInfo", GsonUtils.toJson(boxsInfo))
                startActivity(intent)

                mIvOpenBox.cancelAnimation()
                // Leaves the view near its first frame, ready for the next play.
                mIvOpenBox.progress = 0.02f
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
        // Clearing old listeners keeps a replay from also firing the listener of an earlier call.
        mIvOpenBox.removeAllAnimatorListeners()
        mIvOpenBox.addAnimatorListener(animationListener)
        mIvOpenBox.playAnimation()
    }

    private fun showOpenAnimation(openResult: BlindOpenResultEntity, isTryPlay: Boolean) {
        //lottie 资源动画
        mIvOpenBox.imageAssetsFolder = "open_box/"
        mIvOpenBox.setAnimation("open_box/openBox.json")
        val animationListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                startPlayer()
                mIvOpenBox.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtil.i(" dialog----  onAnimationEnd")
                // Example: maxNum 1 becomes 0 after a real open, so the dialog gets true; a trial
                // with no maxNum extra also passes true.
                BlindBoxOpenResultDialog.showResultDialog(getActivity(), openResult, isTryPlay, maxNum == 0, this@OpenBoxAnimationActivity)
                mIvOpenBox.cancelAnimation()
                mIvOpenBox.progress = 0.02f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
        mIvOpenBox.removeAllAnimatorListeners()
        mIvOpenBox.addAnimatorListener(animationListener)
        mIvOpenBox.playAnimation()
    }

    /**
     * stop is called only while playing; release follows either way.
     */
    private fun closePlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    private fun startPlayer() {
        // The mp3 is read from the assets via its descriptor, offset and length; the descriptor is
        // closed once the data source is set.
        val file: AssetFileDescriptor = assets.openFd("open_box.mp3")
        mediaPlayer.reset()
        mediaPlayer.setDataSource(file.fileDescriptor, file.startOffset, file.length)
        file.close()
        // prepare blocks until ready, so start can follow at once.
        mediaPlayer.prepare()//同步准备
        mediaPlayer.start()
    }

    override fun onClick(v: View) {}

    private fun requestOpenBlindBox() {
        if (StringUtils.isEmpty(mIds)) return
        val params = LinkedHashMap<String, String>()
        params["ids"] = mIds!!
        // Each call opens exactly one unit, whatever maxNum holds.
        params["nums"] = "1"
        params["os"] = "3"
        openBlindBox(params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val entity = GsonUtils.fromJson(result, BlindOpenResultEntity::class.java)
                entity?.apply {
                    //没有东西
                    if (goods.isEmpty()) {
                        ToastHelper.showShort("盲盒商品为空")
                        return
                    }
                    isOpenedBox = true
                    // Example: maxNum 3 becomes 2 before the animation starts.
                    maxNum--
                    showOpenAnimation(this, false)
                } ?: ToastHelper.showShort("开盒结果数据有误")
            }
        })
    }

    override fun initListener() {
        setOnClick(mIvOpenBox, this)
    }

    override fun finish() {
        if (blindBoxNum <= 1) {//一键开启无需传递信息
            EventBusUtils.post(OpenBoxEvent())
        }
        // super.finish runs 100 ms later, after the event has been posted.
        mIvOpenBox.postDelayed({
            super.finish()
        }, 100)
    }

    /**
     * Stops the sound before finishing and replaces the exit transition with a fade.
     */
    override fun close() {
        closePlayer()
        finish()
        overridePendingTransition(0, R.anim.act_anim_alpha_exit)
    }

    override fun openNext() {
        // Posting defers the request until the current callback, such as a dialog click, has
        // returned.
        mHandler.post {
            if (StringUtils.isEmpty(mIds)) {//盲盒尝试开启
                tryOpenBox()
            } else {
                //开启盲盒
                requestOpenBlindBox()
            }
        }
    }

    override fun onDestroy() {
        // Drops any queued openNext so no request starts after destruction.
        mHandler.removeCallbacksAndMessages(null)
        mediaPlayer.release()
        super.onDestroy()
    }
}
