/*
 * A bottom dialog that walks the region JSON one level per tap. province and city hold the choices
 * so far, and select() and showLevel() both branch on which of them are still null. Choosing an
 * area dismisses the dialog and reports the three names; the close button reports cancel.
 */
package com.lanvilin.duoyou.view.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.lanvilin.duoyou.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * 地区选择: province, then city, then district, from assets/region.json
 * ([{name, city: [{name, area: [names]}]}]). Tapping the chosen path starts again.
 */
class AddressDialog {

    class Builder(activity: Activity) : BaseDialog.Builder<Builder>(activity) {
        private val titleView: TextView by lazy { findViewById(R.id.tv_address_title) }
        private val pathView: TextView by lazy { findViewById(R.id.tv_address_path) }
        private val listView: ListView by lazy { findViewById(R.id.lv_address) }
        /**
         * The whole asset is read and parsed when the builder is constructed, so a missing or
         * malformed region.json throws from the constructor.
         */
        private val provinces =
            JSONArray(activity.assets.open("region.json").bufferedReader().use { it.readText() })
        private var province: JSONObject? = null
        /**
         * city is set only after province, so a non-null city always belongs to the current
         * province.
         */
        private var city: JSONObject? = null
        private var listener: OnListener? = null

        init {
            setContentView(R.layout.app_dialog_address)
            setGravity(Gravity.BOTTOM)
            // Both views go to onClick below, which tells the path view apart from the close
            // button.
            setOnClickListener(findViewById(R.id.tv_address_close), pathView)
            listView.setOnItemClickListener { _, _, position, _ -> select(position) }
            showLevel()
        }

        fun setTitle(title: CharSequence): Builder {
            titleView.text = title
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        private fun select(position: Int) {
            val p = province
            val c = city
            when {
                // position indexes the list that showLevel last built; e.g. with no province
                // chosen, position 2 picks the third province.
                p == null -> province = provinces.getJSONObject(position)
                c == null -> city = p.getJSONArray("city").getJSONObject(position)
                else -> {
                    dismiss()
                    listener?.onSelected(dialog, p.getString("name"), c.getString("name"), c.getJSONArray("area").getString(position))
                    // The return skips showLevel, leaving the list at the area level.
                    return
                }
            }
            showLevel()
        }

        private fun showLevel() {
            val p = province
            val c = city
            val items = when {
                p == null -> names(provinces)
                c == null -> names(p.getJSONArray("city"))
                else -> c.getJSONArray("area").let { area -> List(area.length()) { area.getString(it) } }
            }
            // Shows "请选择" before a province is chosen, then e.g. "广东", then "广东 广州" once a city is
            // chosen.
            pathView.text = if (p == null) "请选择" else listOfNotNull(p.getString("name"), c?.getString("name")).joinToString(" ")
            listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        }

        private fun names(array: JSONArray) = List(array.length()) { array.getJSONObject(it).getString("name") }

        override fun onClick(view: View) {
            if (view === pathView) {
                // Clearing both choices goes back to the province list.
                province = null
                city = null
                showLevel()
            } else {
                dismiss()
                listener?.onCancel(dialog)
            }
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog, province: String, city: String, area: String)
        fun onCancel(dialog: BaseDialog)
    }
}
