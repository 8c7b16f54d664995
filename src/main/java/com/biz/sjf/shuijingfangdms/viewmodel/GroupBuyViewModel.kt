/*
 * Exposes group-buy data to screens as LiveData. Each trigger method passes an Observable from
 * GroupBuyModel to BaseViewModel.submitRequest, and its callback posts the result into a matching
 * LiveData. Screens observe the no-argument getter, then call the trigger. Failed responses go to
 * sendError instead, except for task deletion.
 */
package com.biz.sjf.shuijingfangdms.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.biz.base.BaseViewModel
import com.biz.http.ResponseJson
import com.biz.sjf.shuijingfangdms.entity.OrderDetailsEntity
import com.biz.sjf.shuijingfangdms.entity.OrderEntity
import com.biz.sjf.shuijingfangdms.entity.ScanCodeItemEntity
import com.biz.sjf.shuijingfangdms.model.GroupBuyModel
import rx.functions.Action1

class GroupBuyViewModel : BaseViewModel() {

    private val orderList = MutableLiveData<List<OrderEntity>>()
    fun getOrderList() = orderList
    /**
     * On a non-ok response nothing is posted, so observers keep the previous list and only the
     * error path fires.
     */
    fun getOrderList(hashMap: HashMap<String, Any?>?) = submitRequest(GroupBuyModel.getOrderList(hashMap),
            Action1<ResponseJson<List<OrderEntity>>> { json ->
                if (json.isOk) {
                    getOrderList().postValue(json.data)
                } else {
                    sendError(json)
                }
            })

    //订单详情
    private val orderDetails = MutableLiveData<OrderDetailsEntity>()
    fun getOrderDetails() = orderDetails
    fun getOrderDetails(code: String?) = submitRequest(GroupBuyModel.getOrderDetails(code),
            Action1<ResponseJson<OrderDetailsEntity>> { json ->
                if (json.isOk) {
                    getOrderDetails().postValue(json.data)
                } else {
                    sendError(json)
                }
            })

    //删除出库任务
    private var deleteIncompleteTask = MutableLiveData<ResponseJson<Any?>>()

    fun getDeleteIncompleteTask() = deleteIncompleteTask
    /**
     * Replacing the LiveData leaves observers of the old instance with no further updates, so a
     * screen must observe again through getDeleteIncompleteTask after this.
     */
    fun setDeleteIncompleteTask(value: MutableLiveData<ResponseJson<Any?>>) {
        deleteIncompleteTask = value
    }

    fun deleteIncompleteTask(orderCode: String?) {
        // Every response is posted, success or not, so the observer must check isOk itself;
        // sendError also runs when isNewVersion is set.
        submitRequest(GroupBuyModel.deleteIncompleteTask("", orderCode),
                Action1 { json: ResponseJson<Any?> ->
                    getDeleteIncompleteTask().postValue(json)
                    if (json.isNewVersion) {
                        sendError(json)
                    }
                })
    }


    /****************** 获取出库任务扫码明细 *****************/
    private val scanCodeDetailLiveData = MutableLiveData<List<ScanCodeItemEntity>>()

    fun getScanCodeDetailLiveData() = scanCodeDetailLiveData

    fun queryScanCodeDetail(orderCode: String, orderNum: String, productCode: String) {
        // The trailing lambda converts to the same Action1 callback the other methods pass
        // explicitly.
        submitRequest(GroupBuyModel.getStoreOutScanCodeDetails(orderCode, orderNum, productCode)) {
            if (it.isOk) {
                scanCodeDetailLiveData.postValue(it.data)
            } else {
                sendError(it)
            }
        }
    }




}
