/*
 * Builds the main screen's bottom tabs from one ordered list of tab codes. initMainTabFrag and
 * initMainTabInfo walk that list by index, so fragment i and TabInfo i describe the same tab.
 * createBottomTabLayout then inflates one view per TabInfo in the same order. Reordering
 * MAIN_FRAGMENT_LIST reorders fragments, icons, titles and views together.
 */
package com.lanvilin.duoyou.config

import android.app.Activity
import android.widget.LinearLayout

import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.ui.main.BoxCabinetFragment
import com.lanvilin.duoyou.ui.main.MineFragment
import com.lanvilin.duoyou.ui.main.StoreFragment
import com.duoyou.develop.base.BaseFragment
import com.duoyou.develop.entity.TabHolder
import com.duoyou.develop.entity.TabInfo
import com.duoyou.develop.ui.WebViewFragment

/**
 * This order is the on-screen tab order, and each helper below takes a position into this list,
 * not a tab code. The MAIN_TAB_* values are compile-time constants, so they can be declared later
 * in the file.
 */
private val MAIN_FRAGMENT_LIST = arrayListOf(
    MAIN_TAB_OPEN_BOX,
    MAIN_TAB_BOX_CABINET,
    MAIN_TAB_STORE,
    MAIN_TAB_MINE
)

/**
 * 初始化Fragment
 */
fun initMainTabFrag(): ArrayList<BaseFragment> {
    // Creates one fragment per list position, so the result has the same size and order as
    // MAIN_FRAGMENT_LIST.
    return arrayListOf<BaseFragment>().also {
        for (index in MAIN_FRAGMENT_LIST.indices) {
            it.add(initFragment(index))
        }
    }
}

/**
 * 初始化Fragment
 */
private fun initFragment(position: Int): BaseFragment {
    val num = MAIN_FRAGMENT_LIST[position]
    // Maps position to tab code, then code to fragment. For example, position 1 gives code 2 and a
    // BoxCabinetFragment. The else branch covers MAIN_TAB_MINE and any unmatched code.
    return when (num) {
        MAIN_TAB_OPEN_BOX -> WebViewFragment.newInstance("app")
        MAIN_TAB_BOX_CABINET -> BoxCabinetFragment.newInstance("", "")
        MAIN_TAB_STORE -> StoreFragment.newInstance("", "")
        else -> MineFragment.newInstance("", "")
    }
}

/**
 * 初始化Tab
 */
fun initMainTabInfo(): ArrayList<TabInfo> {
    // Builds one TabInfo per position, parallel to the fragment list from initMainTabFrag.
    return arrayListOf<TabInfo>().also {
        for (index in MAIN_FRAGMENT_LIST.indices) {
            it.add(getTabInfo(index))
        }
    }
}

/**
 * 获取Tab对象
 */
private fun getTabInfo(position: Int): TabInfo {
    val num = MAIN_FRAGMENT_LIST[position]
    val tabInfo = TabInfo()
    tabInfo.num = num
    tabInfo.name = getMainTabTitle(position)
    // Uses the same position-to-code mapping as initFragment. Position 1 (code 2) gets the boxs
    // icons and, through getMainTabTitle, the title 盒柜.
    when (num) {
        MAIN_TAB_OPEN_BOX -> {
            tabInfo.normalIcon = R.drawable.icon_tab_open_box_nor
            tabInfo.selectedIcon = R.drawable.icon_tab_open_box_sel
        }
        MAIN_TAB_BOX_CABINET -> {
            tabInfo.normalIcon = R.drawable.icon_tab_boxs_nor
            tabInfo.selectedIcon = R.drawable.icon_tab_boxs_sel
        }
        MAIN_TAB_STORE -> {
            tabInfo.normalIcon = R.drawable.icon_tab_store_nor
            tabInfo.selectedIcon = R.drawable.icon_tab_store_sel
        }
        else -> {
            tabInfo.normalIcon = R.drawable.icon_tab_mine_nor
            tabInfo.selectedIcon = R.drawable.icon_tab_mine_sel
        }
    }
    return tabInfo
}

/**
 * Tab名称
 */
private fun getMainTabTitle(index: Int): String {
    val num = MAIN_FRAGMENT_LIST[index]
    return when (num) {
        MAIN_TAB_OPEN_BOX -> "开盒"
        MAIN_TAB_BOX_CABINET -> "盒柜"
        MAIN_TAB_STORE -> "商城"
        else -> "我的"
    }
}

/**
 * 创建底部Tab
 */
fun createBottomTabLayout(
    context: Activity,
    bottomTabLayout: LinearLayout,
    tabInfoList: List<TabInfo>,
    tabHolderList: ArrayList<TabHolder>
) {
    for (index in tabInfoList.indices) {
        val tabInfo = tabInfoList[index]
        val tabHolder = TabHolder()
        // Inflated with attachToRoot false so the view gets the parent's layout params but is only
        // added to the parent by addView below.
        val tabItemView = context.layoutInflater
            .inflate(
                R.layout.lay_main_tab_bottom_item,
                bottomTabLayout,
                false
            )
        tabHolder.tabIconIv = tabItemView.findViewById(R.id.tab_icon_iv)
        tabHolder.tabNameTv = tabItemView.findViewById(R.id.tab_name_tv)
        // Holders are appended in tab order, so a holder's index matches its tab position. The
        // list is not cleared first, so calling this twice doubles the entries.
        tabHolderList.add(tabHolder)
        // Every tab starts with its unselected icon; switching to selectedIcon happens elsewhere.
        tabHolder.tabIconIv.setImageResource(tabInfo.normalIcon)
        tabHolder.tabNameTv.text = tabInfo.name
        // The tag stores the position so a click on this view can find its fragment, TabInfo and
        // holder by index.
        tabItemView.tag = index
        bottomTabLayout.addView(tabItemView)
    }
}

/**
 * 获取页面Tag
 */
fun getTabEventId(position: Int): String? {
    MAIN_FRAGMENT_LIST[position]
    return null
}
/**
 * Box cabinet status codes: recycler is -1 and the rest run from 0 to 5.
 */
const val CABINET_TAB_RECYCLER = -1
const val CABINET_TAB_WAIT_OPEN = 0
const val CABINET_TAB_WAIT_CLAIM = 1
const val CABINET_TAB_WAIT_SHIPMENTS = 2
const val CABINET_TAB_IN_TRANSIT = 3
const val CABINET_TAB_TAKE_DELIVERY = 4
const val CABINET_TAB_COMPLETE = 5
//底部Tab
const val MAIN_TAB_OPEN_BOX = 1
const val MAIN_TAB_BOX_CABINET = 2
const val MAIN_TAB_STORE = 3
const val MAIN_TAB_MINE = 4

/*盒柜子Tab*/
const val CABINET_TAB_INDEX_0 = 0
const val CABINET_TAB_INDEX_1 = 1
const val CABINET_TAB_INDEX_2 = 2
const val CABINET_TAB_INDEX_3 = 3
