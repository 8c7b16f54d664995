/*
 * Holds one order's details with every field nullable, and turns the numeric order status into a
 * display label and a color resource for that status.
 */
package com.biz.sjf.shuijingfangdms.entity

import com.biz.sjf.shuijingfangdms.R

/**
 *   createTime	  创建时间
 *   customerName	  客户名称
 *   orderCode	  订单号
 *   orderStatus	  状态 ( 1待出库 2已出库 3已取消 4部分出库)
 *   orderType	  订单类型
 *   reason	  拒因
 *   receivingName	  收货人
 *   recommendName	  推荐人
 *   remark	  订单备注
 *   saleManName	  业务员姓名
 *   saleManPhone	  业务员联系方式
 *   sendName	  提审人
 */
data class OrderDetailsEntity(
    var address: String?,
    var createTime: String?,
    var customerName: String?,
    var orderCode: String?,
    var orderStatus: Int?,
    var orderType: String?,
    var products: List<Product>?,
    var receivingName: String?,
    var receivingPhone: String?,
    var recommendName: String?,
    var remark: String?,
    var completeTime: String?,
    var saleManName: String?,
    var saleManPhone: String?,
    var sendName: String?,
    var totalActNum: String?,
    var totalPlanNum: String?,
    var orderNum: String?,
    var reason: String?,
    val customerType: String?,
    val crafts: List<Craft>?
) {
    /**
     * Reads orderStatus when called, so the label follows any later change to this var. Codes 1 to
     * 4 map to the labels in the class comment, and null or any other code gives an empty string.
     */
    fun getStatusStr(): String {
        return if (orderStatus == 1) {
            "待出库"
        } else if (orderStatus == 2) {
            "已出库"
        } else if (orderStatus == 3) {
            "已取消"
        } else if (orderStatus == 4) {
            "部分出库"
        } else {
            ""
        }
    }

    /**
     * Only 2 and 3 get their own colors, so codes 1 and 4, null and unknown codes all fall back to
     * the orange resource. For example, a status of 4 gives the label 部分出库 with orange.
     */
    fun getStatusColor(): Int {
        return if (orderStatus == 2) {
            R.color.green_light
        } else if (orderStatus == 3) {
            R.color.red_light
        } else R.color.orange_light
    }
}
