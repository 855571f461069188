/*
 * Shows a bottom-anchored dialog that lists selected items and says how many more are needed for
 * free shipping. The Builder inflates the layout and attaches an AlbumAdapter to a horizontally
 * scrolling list; setData then fills that list from a JSON array and sets the title, count and
 * right-button action from a JSON object. Call setData after construction, because the views and
 * the adapter only exist once init has run. AlbumAdapter binds each CabinetBlindBoxBean to a row
 * showing its image, name, quantity and spec text.
 */
package com.lanvilin.duoyou.view.dialog

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.entity.box_cient.CabinetBlindBoxBean
import com.lanvilin.duoyou.utils.CustomLinearLayoutManager
import com.duoyou.develop.utils.eventbus.EventBusUtils
import com.duoyou.develop.utils.eventbus.TabSelectedEvent
import com.duoyou.develop.utils.glide.GlideUtils
import com.duoyou.develop.utils.http.JSONUtils
import com.hjq.demo.example.app.AppAdapter
import com.google.gson.reflect.TypeToken

class FreeShippingDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.free_shipp_rv) }
        private val free_shipp_left: TextView? by lazy { findViewById(R.id.free_shipp_left) }
        private val free_shipp_right: TextView? by lazy { findViewById(R.id.free_shipp_right) }
        private val free_shipp_title: TextView? by lazy { findViewById(R.id.free_shipp_title) }
        private val free_numtv: TextView? by lazy { findViewById(R.id.free_num) }
        private val free_shipp_close: ImageView? by lazy { findViewById(R.id.free_shipp_close) }
        private val adapter: FreeShippingDialog.AlbumAdapter

        /**
         * The content view must be set before the lazy view lookups are first used, so that
         * findViewById resolves against this layout.
         */
        init {
            setGravity(Gravity.BOTTOM)
            setContentView(R.layout.layout_free_shipp_dialog)
            adapter = FreeShippingDialog.AlbumAdapter(context)
            recyclerView?.adapter = adapter
            val layoutManager = CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL)
            // Orientation is reassigned after construction, so the list scrolls horizontally even
            // though the constructor received VERTICAL.
            layoutManager.setOrientation(RecyclerView.HORIZONTAL)
            recyclerView?.layoutManager = layoutManager

            free_shipp_close?.setOnClickListener {
                dismiss()
            }

        }

        /**
         * Takes the item list as a JSON array in data and the window settings as a JSON object in
         * result, and returns this so the call can be chained.
         */
        fun setData(data: String, result: String): Builder{
            val window_type = JSONUtils.formatJSONObject(result).optInt("window_type")
            val fare = JSONUtils.formatJSONObject(result).optDouble("fare")
            val free_num = JSONUtils.formatJSONObject(result).optInt("free_num")
            val select_num = JSONUtils.formatJSONObject(result).optInt("select_num")
            val differ_num = JSONUtils.formatJSONObject(result).optInt("differ_num")
            free_numtv?.text = "满" + free_num + "件提货包邮"
            // The TypeToken carries the generic list type to Gson, which cannot recover
            // List<CabinetBlindBoxBean> from a class literal.
            val freeShippBean: List<CabinetBlindBoxBean> = JSONUtils.fromJson(
                    data,
                    object :
                            TypeToken<List<CabinetBlindBoxBean?>?>() {}.type
            )
            adapter.setData(freeShippBean)
            var shipp_title = ""
            // Only window_type 1 takes the reselect branch; any other value takes the
            // open-more-boxes wording and action.
            if(window_type==1){
                free_shipp_right?.text = "重新选择提货"
                // Numbers are wrapped in font tags so they are highlighted once Html.fromHtml
                // parses them. For example, select_num 2, differ_num 1 and fare 6.0 put 2, 1 and
                // ￥6.0 into the text, because string concatenation prints the Double as 6.0.
                shipp_title = "已选择" + select_num + "件，仅需再选择<font color=\"#F25B38\">" + differ_num + "</font>件提货即可免除<font color=\"#F25B38\">￥" + fare + "</font>元运费"
            }else{
                free_shipp_right?.text = "开盒凑单包邮"
                shipp_title = "已选择" + select_num + "件，仅需再开盒<font color=\"#F25B38\">" + differ_num + "</font>个魔盒即可免除<font color=\"#F25B38\">￥" + fare + "</font>元运费"
            }
            free_shipp_title?.text = Html.fromHtml(shipp_title)
            // window_type is captured when setData runs, so calling setData again replaces this
            // listener with one that uses the new value.
            free_shipp_right?.setOnClickListener {
                if(window_type==1){
                    dismiss()
                }else{
                    // The event is posted before dismiss, so listeners switch the tab as the
                    // dialog closes.
                    EventBusUtils.post(TabSelectedEvent(0))
                    dismiss()
                }
            }
            return this
        }

    }

    /**
     * Rows are bound from the list given to setData, which replaces the adapter's items.
     */
    class AlbumAdapter(context: Context) :
            AppAdapter<CabinetBlindBoxBean>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder : AppAdapter<CabinetBlindBoxBean>.AppViewHolder(R.layout.item_free_shipp) {

            private val item_free_shipp_icon: ImageView? by lazy { findViewById(R.id.item_free_shipp_icon) }
            private val item_free_shipp_name: TextView? by lazy { findViewById(R.id.item_free_shipp_name) }
            private val item_free_shipp_num: TextView? by lazy { findViewById(R.id.item_free_shipp_num) }
            private val item_free_specifications: TextView? by lazy { findViewById(R.id.item_free_specifications) }
            override fun onBindView(position: Int) {
                val item = getItem(position)
                item_free_shipp_icon?.let { GlideUtils.loadImage(this@AlbumAdapter.context, item.icon, it) }
                var specs = ""
                // Each non-empty attribute is followed by a space. For example, color Red, an
                // empty size and model X give "Red X ".
                specs += if (StringUtils.isEmpty(item.attr_conf.color)) "" else item.attr_conf.color + " "
                specs += if (StringUtils.isEmpty(item.attr_conf.size)) "" else item.attr_conf.size + " "
                specs += if (StringUtils.isEmpty(item.attr_conf.model)) "" else item.attr_conf.model + " "
                // The spec line is blank when user_sel_specs is 0 or no attribute was present.
                val attribute = if (item.user_sel_specs == 0 || StringUtils.isEmpty(specs)) {
                    ""
                } else {
                    specs
                }
                item_free_shipp_name?.text = item.name
                item_free_shipp_num?.text = "数量:" + item.nums
                item_free_specifications?.text = attribute
            }
        }
    }

}
