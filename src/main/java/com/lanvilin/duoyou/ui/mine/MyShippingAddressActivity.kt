/*
 * Manages the shipping address list, which is loaded whole from addressList and has no paging. The
 * addressOperateType extra decides whether a tap returns the address to an order. The content
 * views of a row edit the address, make it the default, or delete it, and each server success
 * reloads the list. Adding and editing happen in AddAndEditAddressActivity, and a matching result
 * code from it triggers a reload. Deleted ids build up in deletedIds and are reported in the
 * result.
 */
package com.lanvilin.duoyou.ui.mine

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addressDefault
import com.lanvilin.duoyou.api.addressDelete
import com.lanvilin.duoyou.api.addressList
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_MINE_TAB
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_ORDER_CONFIRMATION
import com.lanvilin.duoyou.config.DELETE_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.config.EDIT_SHIPPING_ADDRESS_REQUEST_CODE
import com.lanvilin.duoyou.config.EDIT_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.config.SELECTOR_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.entity.AddressEntity
import com.lanvilin.duoyou.entity.common.ComListT
import com.lanvilin.duoyou.ui.mine.adapter.ShippingAddressAdapter
import com.duoyou.develop.base.AbsListActivity
import com.duoyou.develop.utils.SmartRefreshHelper
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.recyclerview.BaseSimpleRecyclerAdapter
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * Address list. Opened from an order (addressOperateType 2) a tap returns the address; deletions are
 * reported with result 3 and the comma-separated ids.
 */
class MyShippingAddressActivity : AbsListActivity<AddressEntity>() {
    override val layoutId: Int
        get() = R.layout.activity_shipping_address_list

    private val addressPageFrom by lazy {
        // Without the extra, the page acts as opened from the mine tab, where taps do not return
        // an address.
        intent.getIntExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB)
    }
    /**
     * Holds every id deleted while this page is open, not just the last one.
     */
    private val deletedIds = ArrayList<String>()

    override fun title(): String? = "收货地址"

    override fun initView() {
        // addressList is not paged, so load more stays off.
        getMSmartRefreshLayout()?.setEnableLoadMore(false)
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_address_add).setOnClickListener { editAddress(null) }
        getEmptyWrapper()!!.setOnItemClickListener { _, position ->
            if (addressPageFrom != ADDRESS_PAGE_FROM_ORDER_CONFIRMATION) return@setOnItemClickListener
            val entity = getEmptyWrapper()!!.getDatas()[position]
            setResult(
                SELECTOR_SHIPPING_ADDRESS_RESULT_CODE,
                Intent().putExtra("addressBean", entity as Serializable)
            )
            finish()
        }
        getEmptyWrapper()!!.setOnItemContentClickListener { _, position, viewId ->
            val entity = getEmptyWrapper()!!.getDatas()[position]
            val params = LinkedHashMap<String, String?>()
            params["id"] = entity.id.toString()
            when (viewId) {
                R.id.tv_address_edit -> editAddress(entity)
                // Tapping the default view of an address that is already the default does nothing.
                R.id.tv_address_default -> if (entity.is_default != 1) {
                    addressDefault(params, object : MyGsonCallback() {
                        override fun onSuccessNoCode(result: String) {
                            requestData(true)
                        }
                    })
                }
                R.id.tv_address_delete -> addressDelete(params, object : MyGsonCallback() {
                    override fun onSuccessNoCode(result: String) {
                        // Each delete adds its id and sets the result again with all ids so far,
                        // e.g. deleting 12 then 15 reports "12,15".
                        deletedIds.add(entity.id.toString())
                        setResult(
                            DELETE_SHIPPING_ADDRESS_RESULT_CODE,
                            Intent().putExtra("deleteAddressId", deletedIds.joinToString(","))
                        )
                        requestData(true)
                    }
                })
            }
        }
    }

    /**
     * A null entity adds a new address, otherwise that address is edited.
     */
    private fun editAddress(entity: AddressEntity?) {
        val intent = Intent(this, AddAndEditAddressActivity::class.java)
        // The edit page gets the same origin this list was opened with.
        intent.putExtra("addressOperateType", addressPageFrom)
        if (entity != null) {
            intent.putExtra("addressBean", entity as Serializable)
            // operateType 1 is set only when an existing address is passed, and adds leave it
            // unset.
            intent.putExtra("operateType", 1)
        }
        startActivityForResult(intent, EDIT_SHIPPING_ADDRESS_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finished edit or add reloads the list, and other results are ignored.
        if (requestCode == EDIT_SHIPPING_ADDRESS_REQUEST_CODE && resultCode == EDIT_SHIPPING_ADDRESS_RESULT_CODE) {
            requestData(true)
        }
    }

    override fun initData() {
        requestData(true)
    }

    override fun initAdapter(): BaseSimpleRecyclerAdapter<AddressEntity> = ShippingAddressAdapter()

    override fun requestData(isReset: Boolean) {
        // isReset is ignored, because every load fetches the whole list and replaces all rows.
        addressList(object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                val list = GsonUtils.fromJson<ComListT<AddressEntity>>(
                    result,
                    object : TypeToken<ComListT<AddressEntity>>() {}.type
                )
                getEmptyWrapper()!!.getItemManager().replaceAllItem(list.list)
            }

            override fun onTaskFinish() {
                SmartRefreshHelper.finishLoadData(getMSmartRefreshLayout())
            }
        })
    }
}
