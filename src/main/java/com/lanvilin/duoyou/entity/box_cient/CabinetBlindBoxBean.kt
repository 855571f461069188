/*
 * Holds one cabinet blind box item as plain data, with var fields such as selsctor, nums and
 * user_sel_specs open to change after construction.
 */
package com.lanvilin.duoyou.entity.box_cient

/**
 * Generated equals and hashCode cover every constructor property, including the var ones, so
 * changing selsctor or nums changes equality and the hash.
 */
data class CabinetBlindBoxBean(
    var selsctor: Boolean,
    val exchange_bean: Float,
    val exchange_coin: Float,
    val icon: String,
    var id: Int,
    val name: String,
    var nums: Int, //跟单数量
    val status: Int,
    val status_label: String,
    val type: String,
    val bean_price: String,
    val sell_price: String,
    val bean_amount: Int,
    var mg_id: Int,
    val order_amount: Float,
    val express_no:String?,
    val show_sel_specs: Int,
    var user_sel_specs: Int,
    var good_type: Int,
    var isTip: Boolean,
    val attr_conf: AttrConf
)
