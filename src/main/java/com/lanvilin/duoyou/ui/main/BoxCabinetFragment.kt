/*
 * Hosts the four cabinet sub-tabs in a ViewPager with a sliding tab bar. Only the first two child
 * tabs get this fragment as their OperateMsgView. They call msgView with their list state, and the
 * state is stored in listHasData. updateMsg turns that state and the current page into a hint
 * line. It runs again on each report and on each page change. Tab selection is passed down to the
 * current child, and BoxTabEvent can switch the page from elsewhere.
 */
package com.lanvilin.duoyou.ui.main

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_0
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_1
import com.lanvilin.duoyou.config.CABINET_TAB_INDEX_3
import com.lanvilin.duoyou.config.CABINET_TAB_TAKE_DELIVERY
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_CLAIM
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_OPEN
import com.lanvilin.duoyou.config.CABINET_TAB_WAIT_SHIPMENTS
import com.lanvilin.duoyou.entity.eventbus.BoxTabEvent
import com.lanvilin.duoyou.ui.blindbox.BlindBoxStatusOneTabFragment
import com.lanvilin.duoyou.ui.blindbox.BlindBoxStatusThreeTabFragment
import com.duoyou.develop.adapter.CurrencyFragmentAdapter
import com.duoyou.develop.base.BaseFragment
import com.flyco.tablayout.SlidingTabLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 盒柜: sub-tabs in CABINET_TAB_INDEX order; the two box/goods tabs report their list state here.
 */
class BoxCabinetFragment : BaseFragment(), OperateMsgView {
    private val mTabLayout by lazy { findViewById<SlidingTabLayout>(R.id.cabinet_tab_layout) }
    private val mViewPager by lazy { findViewById<ViewPager>(R.id.cabinet_view_pager) }
    private val mTvMsg by lazy { findViewById<TextView>(R.id.cabinet_tv_msg) }
    private val fragments = ArrayList<BaseFragment>()

    // Indexed by showDeliver: 0 is the boxes-to-open tab, 1 the goods-to-take tab.
    private val listHasData = BooleanArray(2)

    override fun getLayoutId(): Int = R.layout.fragment_box_cabinet

    override fun initView() {
        // Only these two tabs receive this as their list state callback.
        fragments.add(BlindBoxStatusOneTabFragment.newInstance("待开盒", CABINET_TAB_WAIT_OPEN, this))
        fragments.add(BlindBoxStatusOneTabFragment.newInstance("待提货", CABINET_TAB_WAIT_CLAIM, this))
        fragments.add(BlindBoxStatusThreeTabFragment.newInstance("待发货", CABINET_TAB_WAIT_SHIPMENTS))
        fragments.add(BlindBoxStatusThreeTabFragment.newInstance("待收货", CABINET_TAB_TAKE_DELIVERY))
        mViewPager.adapter = CurrencyFragmentAdapter(childFragmentManager, fragments)
        // All four pages are kept alive, so no tab is destroyed and rebuilt while the user swipes.
        mViewPager.offscreenPageLimit = fragments.size
        mTabLayout.setViewPager(mViewPager)
    }

    override fun initListener() {
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The newly shown child is told it was selected before the hint is refreshed.
                fragments[position].onTabSelect(position)
                updateMsg()
            }
        })
    }

    override fun msgView(hasData: Boolean, showDeliver: Int) {
        // showDeliver picks the slot, so it must be 0 or 1 or the array index fails.
        listHasData[showDeliver] = hasData
        updateMsg()
    }

    private fun updateMsg() {
        val index = mViewPager.currentItem
        // The && short-circuits, so listHasData is read only for tabs up to CABINET_TAB_INDEX_1.
        // Later tabs always hide the hint.
        mTvMsg.visibility =
            if (index <= CABINET_TAB_INDEX_1 && listHasData[index]) View.VISIBLE else View.GONE
        // The text is set even when the hint is hidden, so it is already correct when the hint
        // shows again.
        mTvMsg.text = if (index == CABINET_TAB_INDEX_0) "选中盲盒后点击开盒" else "选中商品后可回收或提货"
    }

    override fun onTabSelect(position: Int) {
        // This can be called before initView has filled the list, and the guard skips that case.
        if (fragments.isEmpty()) return
        // The position argument is ignored, and the child that is currently shown gets the call.
        fragments[mViewPager.currentItem].onTabSelect(mViewPager.currentItem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchTab(event: BoxTabEvent) {
        // Indexes outside CABINET_TAB_INDEX_0..CABINET_TAB_INDEX_3 are ignored rather than passed
        // to the ViewPager.
        if (event.tabIndex < CABINET_TAB_INDEX_0 || event.tabIndex > CABINET_TAB_INDEX_3) return
        mViewPager.currentItem = event.tabIndex
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = BoxCabinetFragment()
    }
}
