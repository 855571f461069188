/*
 * Shows the screen that follows a blind box purchase and sends the user on to the box-opening
 * animation. The purchase details arrive as Intent extras and are read lazily: ids, operateType,
 * blindBoxNum, blindBoxTypeStr and listImage. initView uses them to set button visibility, the
 * name, the count text and the image. onClick starts OpenBoxAnimationActivity with the ids and
 * count, or just closes. The view fields call findViewById lazily, so they resolve to null if read
 * before the layout from getLayoutId is in place.
 */
package com.lanvilin.duoyou.ui.blindbox

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.glide.GlideUtils
import com.lanvilin.duoyou.R
import com.hjq.shape.view.ShapeTextView

class BlindBoxBuySuccessActivity: BaseCompatActivity(),View.OnClickListener {
    private val mTvSureRight by lazy { findViewById<ShapeTextView>(R.id.tv_sure_right) }
    private val mTvSureLeft by lazy { findViewById<ShapeTextView>(R.id.tv_sure_left) }
    private val mTvBlindAmount by lazy { findViewById<TextView>(R.id.tv_blind_amount) }
    private val mTvBlindName by lazy { findViewById<TextView>(R.id.tv_blind_name) }
    private val mIvOpenResultTip by lazy { findViewById<ImageView>(R.id.iv_open_result_tip) }
    private val mIvBuySuccessTipBg by lazy { findViewById<ImageView>(R.id.iv_buy_success_tip_bg) }
    private val mIvBlindOpenResultBg by lazy { findViewById<ImageView>(R.id.iv_blind_open_result_bg) }
    private val mIvClose by lazy { findViewById<ImageView>(R.id.iv_close) }

    /**
     * If an extra is missing, the defaults apply: ids, type and image are null, operateType is 1
     * and blindBoxNum is 0.
     */
    private val mIds by lazy { intent.getStringExtra("ids") }
    private val mOperateType by lazy { intent.getIntExtra("operateType",1) }
    private val blindBoxNum by lazy { intent.getIntExtra("blindBoxNum",0) }
    private val blindBoxTypeStr by lazy { intent.getStringExtra("blindBoxTypeStr") }
    private val listImage by lazy { intent.getStringExtra("listImage") }
    override fun getLayoutId(): Int {
        return R.layout.activity_blind_box_buy_success
    }

    override fun initView() {
        Log.e("order_no2",intent.getStringExtra("ids"))
        Log.e("order_no2",intent.getStringExtra("blindBoxTypeStr"))
        Log.e("order_no2",intent.getIntExtra("blindBoxNum",0).toString())
        Log.e("order_no2",intent.getStringExtra("listImage").toString())
        // The close tip and left button appear only for operateType 2. The left button also needs
        // more than one box: blindBoxNum 3 shows it, while 1 leaves it at its layout visibility.
        if (mOperateType==2){
            findViewById<View>(R.id.iv_close_tip).visibility=View.VISIBLE
            if (blindBoxNum >1){
                findViewById<View>(R.id.tv_sure_left).visibility=View.VISIBLE
            }
        }
        // With zero boxes, which is also the default when the extra is absent, the right button
        // and amount keep their layout text; blindBoxNum 5 gives the amount "数量*5".
        if (blindBoxNum>0){
            setText(mTvSureRight,"手动开盒")
            setText(mTvBlindAmount,"数量*$blindBoxNum")
        }
        setText(mTvBlindName,blindBoxTypeStr)
        // A null or empty listImage falls back to the local placeholder drawable instead of a
        // remote load.
        if (StringUtils.isEmpty(listImage))
            GlideUtils.loadImage(this,R.drawable.icon_box_holder,mIvBlindOpenResultBg)
        else
            GlideUtils.loadImage(this,listImage,mIvBlindOpenResultBg)
    }

    override fun initListener() {
        setOnClick(mTvSureLeft,this)
        setOnClick(mTvSureRight,this)
        setOnClick(mIvClose,this)
    }

    override fun onClick(v: View) {
        when(v.id){
//            手动开盒
            R.id.tv_sure_right->{
                // The right button passes only ids and maxNum, while the left button also passes
                // blindBoxNum; both use the same count.
                val intent=Intent(activity,OpenBoxAnimationActivity::class.java)
                intent.putExtra("ids",mIds)
                intent.putExtra("maxNum",blindBoxNum)
                startActivity(intent)
                // Finishing here removes this screen, so leaving the animation screen does not
                // come back to it.
                finish()
            }
            R.id.tv_sure_left->{
                val intent=Intent(activity,OpenBoxAnimationActivity::class.java)
                intent.putExtra("ids",mIds)
                intent.putExtra("blindBoxNum",blindBoxNum)
                intent.putExtra("maxNum",blindBoxNum)
                startActivity(intent)
                finish()
            }
            R.id.iv_close->{
                finish()
            }
        }
    }

}
