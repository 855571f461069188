/*
 * Edits a shipping address, either a new one or an AddressEntity passed in the "addressBean"
 * extra, and returns the saved entity to the caller. updateAddressInfo splits the stored address
 * into region and detail fields; on save, checkAddressFormat validates the inputs and writes them
 * into addressEntity, then requestAddAddress sends them through addAndEditAddress. The region text
 * set by the dialog ends with a space and the detail field strips spaces, so a saved address keeps
 * its detail as the last space-separated segment, which the split on load relies on.
 */
package com.lanvilin.duoyou.ui.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.lanvilin.duoyou.R
import com.lanvilin.duoyou.api.addAndEditAddress
import com.lanvilin.duoyou.config.ADDRESS_PAGE_FROM_MINE_TAB
import com.lanvilin.duoyou.config.EDIT_SHIPPING_ADDRESS_RESULT_CODE
import com.lanvilin.duoyou.entity.AddressEntity
import com.lanvilin.duoyou.view.dialog.AddressDialog
import com.lanvilin.duoyou.view.dialog.BaseDialog
import com.duoyou.develop.base.BaseCompatActivity
import com.duoyou.develop.utils.http.okhttp.MyGsonCallback
import com.duoyou.develop.view.ToastHelper
import java.io.Serializable

/**
 * 添加收货地址界面
 */
class AddAndEditAddressActivity : BaseCompatActivity(), View.OnClickListener {

    private val mUserNameTv: TextView by lazy {
        findViewById(R.id.et_address_user_name)
    }

    private val mUserPhoneTv: TextView by lazy {
        findViewById(R.id.et_address_user_phone)
    }

    private val mUserCityTv: TextView by lazy {
        findViewById(R.id.tv_address_city)
    }

    private val mUserDetailAddressTv: EditText by lazy {
        findViewById(R.id.et_address_detail)
    }

    private val mSwitch: Switch by lazy {
        findViewById(R.id.switch_set_default)
    }

    private val mTvSure: TextView by lazy {
        findViewById(R.id.tv_sure)
    }

    /**
     * Without an extra, a blank entity with id -1 and is_default 2 is used; is_default 1 marks the
     * default address and 2 a normal one, matching the switch mapping.
     */
    private val addressEntity: AddressEntity by lazy {
        intent.getSerializableExtra("addressBean") as AddressEntity?
            ?: AddressEntity("", "", -1, 2, -1, "", "", "")
    }

    /**
     * Despite the extra key, this holds the page the screen was opened from; only the mine-tab
     * case changes the button text.
     */
    private val addressPageFrom: Int by lazy {
        intent.getIntExtra("addressOperateType", ADDRESS_PAGE_FROM_MINE_TAB)
    }

    /**
     * 0 adds an address and 1 edits one; it selects the request and decides whether an id is sent
     * or read back.
     */
    private val operateType: Int by lazy {
        intent.getIntExtra("operateType", 0)
    }

    override fun initView() {
        if (addressPageFrom == ADDRESS_PAGE_FROM_MINE_TAB) {
            BaseCompatActivity.setText(mTvSure, "保存地址")
        }
        updateAddressInfo()
    }

    private fun updateAddressInfo() {
        with(addressEntity) {
            setText(R.id.et_address_user_name, user_name)
            setText(R.id.et_address_user_phone, mobile)
            if (!StringUtils.isEmpty(address)) {
                // 地址最后一段为详细地址，其余为所在地区
                val childList = address.split(" ")
                // Example: "A省 B市 C区 D路1号" gives detail "D路1号" and region "A省 B市 C区 ", keeping the
                // trailing space the dialog also writes. An address with no space becomes detail
                // only, with an empty region.
                val detailAddress = childList[childList.size - 1]
                setText(R.id.tv_address_city, address.replace(detailAddress, ""))
                setText(R.id.et_address_detail, detailAddress)
            } else {
                setText(R.id.tv_address_city, "")
                setText(R.id.et_address_detail, "")
            }
            mSwitch.isChecked = this.is_default == 1
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_sure).setOnClickListener(this)
        mUserCityTv.setOnClickListener(this)
        // Updated on every toggle, though checkAddressFormat writes the same value again from the
        // switch before saving.
        mSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            addressEntity.is_default = if (isChecked) 1 else 2
        }
        mUserDetailAddressTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Spaces are removed after every edit, pasted text included, and the cursor moves
                // to the end. Setting the text triggers this watcher again, but that pass finds no
                // space and stops.
                if (s.contains(" ")) {
                    val contentEdit = s.toString().replace(" ", "")
                    mUserDetailAddressTv.setText(contentEdit)
                    mUserDetailAddressTv.setSelection(contentEdit.length)
                }
            }
        })
    }

    private fun checkAddressFormat(): Boolean {
        if (mUserNameTv.text.isEmpty()) {
            ToastHelper.showShort("收货人不能为空")
            return false
        }
        if (mUserPhoneTv.text.isEmpty()) {
            ToastHelper.showShort("手机号不能为空")
            return false
        }
        // A phone passes with at least 11 characters starting with "1"; no upper length or digit
        // check is made here.
        if (mUserPhoneTv.text.length < 11 || !mUserPhoneTv.text.toString().startsWith("1")) {
            ToastHelper.showShort("手机号格式不正确")
            return false
        }
        if (mUserCityTv.text.isEmpty()) {
            ToastHelper.showShort("所在地区不能为空")
            return false
        }
        if (mUserDetailAddressTv.text.isEmpty()) {
            ToastHelper.showShort("详细地址不能为空")
            return false
        }
        addressEntity.user_name = mUserNameTv.text.toString()
        addressEntity.mobile = mUserPhoneTv.text.toString()
        // The region already ends with a space, so "A省 B市 C区 " plus "D路1号" is stored as one
        // space-separated string.
        addressEntity.address = "${mUserCityTv.text}${mUserDetailAddressTv.text}"
        addressEntity.is_default = if (mSwitch.isChecked) 1 else 2
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_shipping_address
    }

    override fun title(): String {
        return "编辑收货地址"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_sure -> {
                if (!checkAddressFormat()) return
                requestAddAddress()
            }
            R.id.tv_address_city -> {
                AddressDialog.Builder(activity)
                    .setTitle("请选择地区")
                    .setListener(object : AddressDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog,
                            province: String,
                            city: String,
                            area: String
                        ) {
                            // The trailing space separates the region from the detail when the two
                            // are joined on save.
                            mUserCityTv.text = "${province} ${city} ${area} "
                        }

                        override fun onCancel(dialog: BaseDialog) {
                        }
                    })
                    .show()
            }
        }

    }

    /**
     * 添加地址
     */
    private fun requestAddAddress() {
        val params = LinkedHashMap<String, String>()
        params["mobile"] = addressEntity.mobile
        params["name"] = addressEntity.user_name
        params["address"] = addressEntity.address
        params["is_default"] = addressEntity.is_default.toString()
        if (operateType == 1) {
            params["id"] = addressEntity.id.toString()
        }
        addAndEditAddress(operateType, params, object : MyGsonCallback() {
            override fun onSuccessNoCode(result: String) {
                with(Intent()) {
                    // For an add, the response is parsed as an AddressEntity only to take the new
                    // id; the other fields keep the values entered here.
                    if (operateType == 0) {
                        val newAddressBean = GsonUtils.fromJson(result,AddressEntity::class.java)
                        addressEntity.id = newAddressBean.id
                    }
                    // Returned under the same "addressBean" key this screen reads its input from;
                    // setResult is only called here, after a successful request.
                    putExtra("addressBean", addressEntity as Serializable)
                    this@AddAndEditAddressActivity.setResult(EDIT_SHIPPING_ADDRESS_RESULT_CODE, this)
                }
                finish()
            }
        })
    }
}
