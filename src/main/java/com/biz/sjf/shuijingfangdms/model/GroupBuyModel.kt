/*
 * Builds the group-buy network calls: the order list, one order's details, deleting an incomplete
 * outbound task, and scanned-code details for one product in an order. Each method fills a
 * RestRequest with its own parameters, the current login token, a URL string resource and a Gson
 * target type, then returns the Observable that the view model subscribes to.
 */
package com.biz.sjf.shuijingfangdms.model

import com.biz.http.ResponseJson
import com.biz.http.RestMethodEnum
import com.biz.sjf.shuijingfangdms.R
import com.biz.sjf.shuijingfangdms.entity.OrderDetailsEntity
import com.biz.sjf.shuijingfangdms.entity.OrderEntity
import com.biz.sjf.shuijingfangdms.entity.ScanCodeItemEntity
import com.biz.sjf.shuijingfangdms.net.RestRequest
import com.google.gson.reflect.TypeToken
import rx.Observable

object GroupBuyModel {

    /**
     * Caller filters are added as public parameters before the token, and this is the only call
     * sent as GET; the anonymous TypeToken subclass keeps the full generic type so Gson can build
     * List<OrderEntity> despite erasure.
     */
    fun getOrderList(hashMap: HashMap<String, Any?>?): Observable<ResponseJson<List<OrderEntity>>> = RestRequest.builder<ResponseJson<List<OrderEntity>>>().addPublicParaMap(hashMap)
            .addPublicPara("token", UserModel.getInstance().loginInfo.token)
            .url(R.string.group_buy_list)
            .restMethod(RestMethodEnum.GET)
            .setToJsonType(object : TypeToken<ResponseJson<List<OrderEntity>>>(){}.type)
            .requestJson()
            .map { it }

    /**
     * The order code goes under the key orderCode and may be null, as the parameter type allows;
     * the body is parsed into a single OrderDetailsEntity.
     */
    fun getOrderDetails(code: String?): Observable<ResponseJson<OrderDetailsEntity>> = RestRequest.builder<ResponseJson<OrderDetailsEntity>>()
            .addPublicPara("orderCode", code)
            .addPublicPara("token", UserModel.getInstance().loginInfo.token)
            .url(R.string.group_buy_details)
            .restMethod(RestMethodEnum.POST)
            .setToJsonType(object : TypeToken<ResponseJson<OrderDetailsEntity>>(){}.type)
            .requestJson()
            .map { it }

    /**
     * The payload is typed Any?, so callers rely only on the ResponseJson wrapper's own fields.
     */
    fun deleteIncompleteTask(barcode: String?, orderCode: String?): Observable<ResponseJson<Any?>> {
        return RestRequest.builder<ResponseJson<Any?>>()
                .addPublicPara("orderCode", orderCode)
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().loginInfo.token)
                .url(R.string.task_incomplete_delete_scan_code_out)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(object : TypeToken<ResponseJson<Any?>>(){}.type)
                .requestJson()
                .map { it }
    }

    /**
     * Unlike the other calls, all three identifiers are non-null here; the result is a list of
     * ScanCodeItemEntity for that product in that order.
     */
    fun getStoreOutScanCodeDetails(orderCode: String, orderNum: String, productCode: String): Observable<ResponseJson<List<ScanCodeItemEntity>>> {
        return RestRequest.builder<ResponseJson<List<ScanCodeItemEntity>>>()
                .addPublicPara("orderNum", orderNum)
                .addPublicPara("orderCode", orderCode)
                .addPublicPara("productCode", productCode)
                .addPublicPara("token", UserModel.getInstance().loginInfo.token)
                .url(R.string.task_scan_code_out_sale_barcode)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(object : TypeToken<ResponseJson<List<ScanCodeItemEntity>>>(){}.type)
                .requestJson()
                .map { it }
    }
}
