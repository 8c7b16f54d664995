/*
 * Builds the app's backend calls as static factory methods. Each one fills a RestRequest builder
 * with named parameters, picks an endpoint and an HTTP verb, and returns an rx Observable of the
 * parsed reply; the embed-token call uses a FormRequest builder instead. Every call except
 * getEmbedToken reads the session token from UserModel's login info, and many also attach the
 * agent code from UserModel.getCustomerCode(), so they rely on a login having been stored there
 * first. The endpoint comes from a string resource id, a literal path, or an id or path passed in
 * by the caller, which lets one method serve several screens. A Gson TypeToken given to
 * setToJsonType carries the full generic reply type, such as ResponseJson<List<DealerEntity>>,
 * because a plain Class object would lose the type argument at runtime.
 */
package com.biz.sjf.shuijingfangdms.model;

import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.sjf.shuijingfangdms.entity.AllocationAndTransferEntity;
import com.biz.sjf.shuijingfangdms.entity.BarcodeInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.BeginningCheckObjectEntity;
import com.biz.sjf.shuijingfangdms.entity.BiResponse;
import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;
import com.biz.sjf.shuijingfangdms.entity.ConsigneeListEntity;
import com.biz.sjf.shuijingfangdms.entity.CustomerEntity;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.DealerMainEntity;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.SalesListResEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeCheckEntity;
import com.biz.sjf.shuijingfangdms.entity.StoreInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.StoreManageListEntity;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityScanEntity;
import com.biz.sjf.shuijingfangdms.net.FormRequest;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.biz.util.GsonUtil;
import com.biz.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Has no fields and no instance state, and every method is static and independent, so any order
 * between calls is up to the callers. Each builder chain runs as soon as the method is called, so
 * the token and agent code are read at that moment, not when the Observable is subscribed. An
 * Observable kept for later still carries the values from when it was built.
 */
public class TaskModel {
    /**
     * 开始盘点，获取未完成的
     *
     * @return
     */

    public static Observable<ResponseJson<IncompleteTaskEntity>> getIncompleteTaskEntity(int urlResId, int type, String isFromOrder) {
        // inventoryStatus goes into the body, while every other field here is a public parameter.
        // This differs from the other two overloads.
        return RestRequest.<ResponseJson<IncompleteTaskEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("isFromOrder", isFromOrder)
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).addBody("inventoryStatus", type).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<IncompleteTaskEntity>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * Token-only overload: urlResId alone selects the endpoint, and no agentCode or
     * isFromOrder is sent.
     */
    public static Observable<ResponseJson<IncompleteTaskEntity>> getIncompleteTaskEntity(int urlResId) {
        // Nothing goes into the request body here, while the first overload puts inventoryStatus
        // there. The trailing map(r -> r), repeated in many methods below, emits each parsed
        // ResponseJson unchanged.
        return RestRequest.<ResponseJson<IncompleteTaskEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<IncompleteTaskEntity>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * Fixed-endpoint variant: it always targets R.string.task_incomplete_scan_code_out and sends
     * only the token and isFromOrder. Unlike the first overload, it sends no agentCode and no
     * body.
     */
    public static Observable<ResponseJson<IncompleteTaskEntity>> getIncompleteTaskEntity(String isFromOrder) {
        // isFromOrder is handed to addPublicPara exactly as given, including null, and the builder
        // decides what to do with it.
        return RestRequest.<ResponseJson<IncompleteTaskEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("isFromOrder", isFromOrder)
                .url(R.string.task_incomplete_scan_code_out).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<IncompleteTaskEntity>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }
    /**
     * 继续上一次 盘点
     *
     * @return
     */

    public static Observable<ResponseJson> continueLast() {
        // Parses with a raw ResponseJson TypeToken, so any data part of the reply is left as
        // Gson's untyped default and callers must read it untyped. Only the token is sent, and the
        // path is a literal rather than a resource id.
        return RestRequest.<ResponseJson>builder().addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/inventory/continueLast")
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson>() {
                }.getType())
                .requestJson();
    }

    /**
     * Sends the device's position and identity, together with a type, to the path given in url.
     * lng and lat arrive as strings and pass through Utils.getDouble before sending. mac is sent
     * as equipmentNo and phoneNum as mobile, next to the current agent code.
     */
    public static Observable<ResponseJson<HistoricRecordsDocumentsEntity>> commitHistoricRecordsDocumentsEntity(String address, int type, String url, String lng, String lat, String phoneNum, String mac) {
        return RestRequest.<ResponseJson<HistoricRecordsDocumentsEntity>>builder()
                .addPublicPara("address", address)
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("type", type)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(url).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<HistoricRecordsDocumentsEntity>>() {
                }.getType())
                .requestJson();
    }

    /**
     * Sends the same request as commitHistoricRecordsDocumentsEntity plus orderCode, which ties
     * the commit to one order. Every other key and the url handling match that method.
     */
    public static Observable<ResponseJson<HistoricRecordsDocumentsEntity>> commitGroupHistoricRecordsDocumentsEntity(String address, int type, String url, String lng, String lat, String phoneNum, String mac,String orderCode) {
        return RestRequest.<ResponseJson<HistoricRecordsDocumentsEntity>>builder()
                .addPublicPara("address", address)
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("type", type)
                .addPublicPara("orderCode",orderCode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(url).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<HistoricRecordsDocumentsEntity>>() {
                }.getType())
                .requestJson();
    }

    /**
     * 删除正在盘点 单据
     *
     * @param orderCode
     * @param barcode
     * @return
     */
    public static Observable<ResponseJson<Object>> deleteGroupBuyTask(String orderCode, String barcode, int urlResId) {
        // The delete is scoped by both orderCode and barcode; urlResId selects the endpoint.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("orderCode", orderCode)
                .addPublicPara("barcode", barcode)
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 删除未完成的任务
     *
     * @param barcode
     * @return
     */
    public static Observable<ResponseJson<Object>> deleteIncompleteTask(String barcode, int urlResId) {
        // Scoped only by barcode and the current agent code. Unlike deleteGroupBuyTask, no
        // orderCode is sent, so the endpoint picked by urlResId gets nothing beyond the barcode to
        // narrow the delete.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 终端客户列表
     * code消费码 客户码
     *
     * @return
     */
    public static Observable<ResponseJson<List<ConsigneeListEntity>>> getConsigneeListInfo(HashMap<String, Object> map) {
        // The caller's map supplies every filter. This method adds only the token, after the map,
        // and sends no agentCode.
        return RestRequest.<ResponseJson<List<ConsigneeListEntity>>>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.task_scan_code_out_consignee_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<ConsigneeListEntity>>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 设置收货单位 收藏列表
     * code消费码 客户码
     *
     * @return
     */
    public static Observable<ResponseJson<List<ConsigneeListEntity>>> getFavoritesListInfo(HashMap<String, Object> map) {
        // Same shape and reply type as getConsigneeListInfo; only the endpoint resource differs.
        return RestRequest.<ResponseJson<List<ConsigneeListEntity>>>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.task_scan_code_out_favorites_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<ConsigneeListEntity>>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 设置常用联系人
     * <p>
     * type : 终端
     * receivingcode : 0018
     * token : XXX
     *
     * @param type
     * @return
     */
    public static Observable<ResponseJson<Boolean>> setFavoritesInfo(int type, String receivingcode) {
        // Sends the int type with receivingcode and the token only, with no agentCode. The reply
        // is parsed as ResponseJson<Boolean>.
        return RestRequest.<ResponseJson<Boolean>>builder()
                .addPublicPara("type", type)
                .addPublicPara("receivingcode", receivingcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.task_scan_code_out_favorites).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Boolean>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * @param type
     * @param barcode
     * @return 扫码提交
     * type 1货票 2 无票
     */
    public static Observable<ResponseJson<Object>> putScanCode(String repositoryCode, int type, String barcode
            , int urlResId, String address, String lng, String lat, String phoneNum, String mac) {
        // The same repositoryCode is sent as receivingcode, supplyingcode and turnOutCode. That
        // lets one method serve every scan endpoint urlResId can pick, whichever of the three names
        // that endpoint reads. The position text goes under scanAddress here, not under address as
        // in the commit methods.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("scanAddress", address)
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("receivingcode", repositoryCode)
                .addPublicPara("supplyingcode", repositoryCode)
                .addPublicPara("turnOutCode", repositoryCode)
                .addPublicPara("type", type)
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 团购  mac 是电话 或者 ip
     *
     * @param repositoryCode
     * @param type
     * @param barcode
     * @param urlResId
     * @param address
     * @param lng
     * @param lat
     * @param phoneNum
     * @param mac
     * @param orderCode
     * @return
     */
    public static Observable<ResponseJson<Object>> putGroupBuyScanCode(String repositoryCode, int type, String barcode
            , int urlResId, String address, String lng, String lat, String phoneNum, String mac, String orderCode) {
        // Builds the putScanCode request plus orderCode, so the scan is sent against that order.
        // repositoryCode is again copied into all three code keys, and mac and phoneNum go out as
        // equipmentNo and mobile as they do there.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("scanAddress", address)
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("receivingcode", repositoryCode)
                .addPublicPara("supplyingcode", repositoryCode)
                .addPublicPara("turnOutCode", repositoryCode)
                .addPublicPara("type", type)
                .addPublicPara("barcode", barcode)
                .addPublicPara("orderCode", orderCode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 扫码返回提交的对象
     *
     * @param repositoryCode
     * @param type
     * @param barcode
     * @param urlResId
     * @param address
     * @param lng
     * @param lat
     * @param phoneNum
     * @param mac
     * @return
     */
    public static Observable<ResponseJson<ScanCodeCheckEntity>> putScanCodeObj(String repositoryCode, int type, String barcode
            , int urlResId, String address, String lng, String lat, String phoneNum, String mac) {
        // Sends exactly what putScanCode sends, but parses the reply as ScanCodeCheckEntity
        // instead of Object. It has no trailing identity map, which makes no difference to what
        // subscribers receive.
        return RestRequest.<ResponseJson<ScanCodeCheckEntity>>builder()
                .addPublicPara("scanAddress", address)
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("receivingcode", repositoryCode)
                .addPublicPara("supplyingcode", repositoryCode)
                .addPublicPara("turnOutCode", repositoryCode)
                .addPublicPara("type", type)
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<ScanCodeCheckEntity>>() {
                }.getType()).requestJson();
    }

    /**
     * 盘点商品列表
     *
     * @param name
     * @return
     */
    public static Observable<ResponseJson<List<CheckGoodsEntity>>> getCheckGoodsEntityListInfo(String name) {
        // searchName is forwarded as given, and the list is scoped to the agent code from
        // UserModel.getCustomerCode().
        return RestRequest.<ResponseJson<List<CheckGoodsEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("searchName", name)
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(R.string.task_check_goodst_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<CheckGoodsEntity>>>() {
                }.getType()).requestJson()
                .map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 销售明细盘点
     *
     * @param name
     * @param dearCode
     * @return
     */
    public static Observable<ResponseJson<List<CheckGoodsEntity>>> getSalesCheckGoodsListInfo(String name, String dearCode) {
        // Scoped by the caller's dearCode rather than the logged-in agent code that
        // getCheckGoodsEntityListInfo sends, and no agentCode is added. The reply is the same
        // CheckGoodsEntity list type.
        return RestRequest.<ResponseJson<List<CheckGoodsEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("searchName", name)
                .addPublicPara("dearCode", dearCode)
                .url(R.string.task_check_sale_goodst_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<CheckGoodsEntity>>>() {
                }.getType()).requestJson();
    }

    /**
     * 盘点完成缓存产品锁定信息
     */
    public static Observable<ResponseJson<String>> lockSaleProduct(String agentCode, String cacheStatus) {
        // agentCode comes from the caller here rather than from UserModel, and cacheStatus is sent
        // as the given string. The literal path carries no leading slash, so how it joins the base
        // URL is left to RestRequest.
        return RestRequest.<ResponseJson<String>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", agentCode)
                .addPublicPara("cacheStatus", cacheStatus)
                .url("inventory/lockSaleProduct").restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType()).requestJson();
    }

    /**
     * 清除提交缓存产品信息
     */
    public static Observable<ResponseJson<String>> removeSalePorduct(String agentCode) {
        // Takes agentCode from the caller as lockSaleProduct does, and sends nothing else besides
        // the token.
        return RestRequest.<ResponseJson<String>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", agentCode)
                .url("inventory/removeSalePorduct").restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType()).requestJson();
    }

    /**
     * 经销商列表
     */
    public static Observable<ResponseJson<List<DealerEntity>>> inventoryDealerList(HashMap<String, Object> map) {
        // The token is added before the caller's map here, which is the reverse of the consignee
        // and store list methods. The map holds whatever dealer filters the caller chose.
        return RestRequest.<ResponseJson<List<DealerEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicParaMap(map)
                .url(R.string.task_inventory_dealer_list).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<DealerEntity>>>() {
                }.getType()).requestJson();
    }

    /**
     * 商品盘点---提交lock 键值对
     *
     * @param list
     * @return
     */
    public static Observable<ResponseJson<Boolean>> setCheckGoodsDomain(String list) {
        // list arrives as a String and is sent unchanged under the key list, so producing its
        // format is the caller's job. The current agent code goes with it as a public parameter.
        return RestRequest.<ResponseJson<Boolean>>builder()
                .addPublicPara("list", list)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(R.string.task_check_goodst_set_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Boolean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 盘点完成，解除锁定
     */
    public static Observable<ResponseJson<Boolean>> unLockProduct(String productCodes) {
        // productCodes is sent as one String value. No agentCode is attached, so only the token
        // accompanies it.
        return RestRequest.<ResponseJson<Boolean>>builder()
                .addPublicPara("productCodes", productCodes)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.inventory_unlock_product).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Boolean>>() {
                }.getType()).requestJson();
    }

    /**
     * 商品盘点---提交num 键值对
     *
     * @param list
     * @return
     */
    public static Observable<ResponseJson<HistoricRecordsDocumentsEntity>> setNumCheckGoods(List<CheckGoodsEntity> list, String address) {
        // A raw HashMap that becomes the JSON request body once GsonUtil.toJson serialises it
        // below, so its keys become the body's field names.
        HashMap map = new HashMap();
        // toArray turns the entities into an Object[], which Gson writes as a JSON array of
        // objects. An empty list gives an empty array, and a null list throws a
        // NullPointerException here before any request is built.
        map.put("reqVos", list.toArray());
        map.put("address", address);
        // The token is placed in the body as well as in the public parameters below, so it reaches
        // the server both ways.
        map.put("token", UserModel.getInstance().getLoginInfo().getToken());
        // agentCode is sent only as a public parameter, not inside the body. The reply is parsed
        // as a HistoricRecordsDocumentsEntity.
        return RestRequest.<ResponseJson<HistoricRecordsDocumentsEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .addBody(GsonUtil.toJson(map))
                .url(R.string.task_check_goodst_submit_num).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<HistoricRecordsDocumentsEntity>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 销售明细盘点
     *
     * @param list
     * @return
     */
    public static Observable<ResponseJson<HistoricRecordsDocumentsEntity>> setSalesNumCheckGoods(List<CheckGoodsEntity> list, String dearCode, String address) {
        // Same body layout as setNumCheckGoods, with dearCode added to the map.
        HashMap map = new HashMap();
        // An empty list still produces a request with an empty reqVos array, and a null list
        // throws here.
        map.put("reqVos", list.toArray());
        map.put("address", address);
        // dearCode travels in the JSON body here, whereas getSalesCheckGoodsListInfo sends it as a
        // public parameter.
        map.put("dearCode", dearCode);
        map.put("token", UserModel.getInstance().getLoginInfo().getToken());
        // No agentCode is added, so dearCode inside the body is the only dealer scope sent. Unlike
        // setNumCheckGoods, this has no identity map.
        return RestRequest.<ResponseJson<HistoricRecordsDocumentsEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addBody(GsonUtil.toJson(map))
                .url(R.string.task_check_sale_goods_submit_num).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<HistoricRecordsDocumentsEntity>>() {
                }.getType()).requestJson();
    }


    /**
     * 商品盘点---取消锁定
     *
     * @return
     */
    public static Observable<ResponseJson<Boolean>> getCancelCheckLockInfo() {
        // Sends only the token, with no product codes, unlike unLockProduct.
        return RestRequest.<ResponseJson<Boolean>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.task_check_goodst_cancel_lock).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Boolean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 查询是否是满场模式
     *
     * @return
     */
    public static Observable<ResponseJson<Boolean>> getSelectResultGoodsInfo() {
        // One of only two GET calls here. It is the only method that takes agentCode from the
        // login info's getObjCode() rather than UserModel.getCustomerCode().
        return RestRequest.<ResponseJson<Boolean>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getInstance().getLoginInfo().getObjCode())
                .url(R.string.task_select_return_goods_mode).restMethod(RestMethodEnum.GET).setToJsonType(new TypeToken<ResponseJson<Boolean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 盘点---拍照续传
     *
     * @return
     */
    public static Observable<ResponseJson<Object>> getSaveInSalesInfo(String temporaryNumber, int urlResId, String lng, String lat, String phoneNum, String mac) {
        // Sends temporaryNumber with the device position and identity, but no address text.
        // urlResId picks which endpoint receives it.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("equipmentNo", mac)
                .addPublicPara("mobile", phoneNum)
                .addPublicPara("longitude", Utils.getDouble(lng))
                .addPublicPara("latitude", Utils.getDouble(lat))
                .addPublicPara("temporaryNumber", temporaryNumber)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 获取盘点临时编号的AGENCODE;
     *
     * @param temporaryNumber
     * @return
     */
    public static Observable<ResponseJson<HistoricRecordsDocumentsEntity>> getUpdateInfo(String temporaryNumber, int urlResId) {
        // Looks up by temporaryNumber with the token only, so no agentCode is sent. The reply is
        // parsed as HistoricRecordsDocumentsEntity.
        return RestRequest.<ResponseJson<HistoricRecordsDocumentsEntity>>builder()
                .addPublicPara("temporaryNumber", temporaryNumber)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<HistoricRecordsDocumentsEntity>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 调拨 业务单
     *
     * @param map
     * @param urlResId
     * @return
     */
    public static Observable<ResponseJson<List<AllocationAndTransferEntity>>> getAllocationAndTransferEntityListInfo(HashMap<String, Object> map, int urlResId) {
        // urlResId selects the endpoint; the caller's map supplies the filters and the token is added
        // after it.
        return RestRequest.<ResponseJson<List<AllocationAndTransferEntity>>>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<AllocationAndTransferEntity>>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 溯源入库 扫码接口
     * 获取码相关的商品信息是可空对象
     */
    public static Observable<ResponseJson<TraceabilityInfoEntity>> getTraceabilityInfo(String code, String localaddr, String address) {
        // Sends the scanned code with two location texts, address and localaddr, and the token. No
        // agent code is attached.
        return RestRequest.<ResponseJson<TraceabilityInfoEntity>>builder()
                .addPublicPara("code", code)
                .addPublicPara("address", address)
                .addPublicPara("localaddr", localaddr)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.traceability_info).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<TraceabilityInfoEntity>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * Queries a barcode's basic details. scanType is sent under the key scanCode, and the reply is
     * parsed as BarcodeInfoEntity without the identity map the neighbouring calls add.
     */
    public static Observable<ResponseJson<BarcodeInfoEntity>> getBarcodeBasicInfo(String barCode, int scanType) {
        return RestRequest.<ResponseJson<BarcodeInfoEntity>>builder()
                .addPublicPara("barCode", barCode)
                .addPublicPara("scanCode", scanType)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.barcode_info_query).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<BarcodeInfoEntity>>() {
                }.getType()).requestJson();
    }

    /**
     * 溯源入库第三步入库
     */

    public static Observable<ResponseJson<TraceabilityInfoEntity.WarehouseoutBean>> getTraceabilityWarehouseout(String code, String localaddr, String address, String logid) {
        // Adds logid to the keys getTraceabilityInfo sends, so this step carries the log id the
        // caller holds. The reply is parsed into the nested WarehouseoutBean type.
        return RestRequest.<ResponseJson<TraceabilityInfoEntity.WarehouseoutBean>>builder()
                .addPublicPara("code", code)
                .addPublicPara("address", address)
                .addPublicPara("localaddr", localaddr)
                .addPublicPara("logid", logid)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.traceability_warehouseout).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<TraceabilityInfoEntity.WarehouseoutBean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 溯源入库---直接出库
     * 开票出库
     * operationtype operationdesc
     */
    public static Observable<ResponseJson<TraceabilityInfoEntity.OutBean>> getTraceabilityOut(String code, String localaddr, String address, String logid, int urlResId) {
        // One method serves both outbound kinds named above; urlResId picks the endpoint.
        return RestRequest.<ResponseJson<TraceabilityInfoEntity.OutBean>>builder()
                .addPublicPara("code", code)
                .addPublicPara("address", address)
                .addPublicPara("localaddr", localaddr)
                .addPublicPara("logid", logid)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<TraceabilityInfoEntity.OutBean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 溯源入库---到店
     */

    public static Observable<ResponseJson<TraceabilityInfoEntity.TerminalBean>> getTraceabilityTerminal(String code, String localaddr, String address, String logid) {
        // Same keys as getTraceabilityWarehouseout, but with a fixed endpoint and a nested
        // TerminalBean reply.
        return RestRequest.<ResponseJson<TraceabilityInfoEntity.TerminalBean>>builder()
                .addPublicPara("code", code)
                .addPublicPara("address", address)
                .addPublicPara("localaddr", localaddr)
                .addPublicPara("logid", logid)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.traceability_terminal).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<TraceabilityInfoEntity.TerminalBean>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 门店列表
     *
     * @param map
     * @return
     */
    public static Observable<ResponseJson<List<StoreInfoEntity>>> getStoreInfoListInfo(HashMap<String, Object> map) {
        // Map first, token last. Only the endpoint and the StoreInfoEntity element type set it
        // apart from getStoreManageListEntityInfo.
        return RestRequest.<ResponseJson<List<StoreInfoEntity>>>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.store_manage_select_store_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<StoreInfoEntity>>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 门店管理列表
     *
     * @param map
     * @return
     */
    public static Observable<ResponseJson<List<StoreManageListEntity>>> getStoreManageListEntityInfo(HashMap<String, Object> map) {
        // Same pattern as getStoreInfoListInfo, with the manage-list endpoint and
        // StoreManageListEntity elements.
        return RestRequest.<ResponseJson<List<StoreManageListEntity>>>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.store_manage_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<StoreManageListEntity>>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 绑定门店
     */

    public static Observable<ResponseJson<Object>> getBindingStoreInfo(String code, String nowCode) {
        // Sends the pair code and nowCode with the token. getRelieveStoreInfo sends the same pair,
        // so only the endpoint resource tells the two requests apart.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("code", code)
                .addPublicPara("nowCode", nowCode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.store_manage_binding).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 解除门店
     */
    public static Observable<ResponseJson<Object>> getRelieveStoreInfo(String code, String nowCode) {
        // Same keys as getBindingStoreInfo; only the endpoint resource differs.
        return RestRequest.<ResponseJson<Object>>builder()
                .addPublicPara("code", code)
                .addPublicPara("nowCode", nowCode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.store_manage_relieve).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 期初盘点 盘点对象列表
     *
     * @return
     */
    public static Observable<ResponseJson<List<BeginningCheckObjectEntity>>> getBeginningCheckObjectListInfo() {
        // Takes no arguments and sends only the token. The list comes back parsed as
        // BeginningCheckObjectEntity elements.
        return RestRequest.<ResponseJson<List<BeginningCheckObjectEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.beginning_check_object_list).restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<BeginningCheckObjectEntity>>>() {
                }.getType()).requestJson().map(posOrderResponse -> posOrderResponse);
    }

    /**
     * 溯源入库 扫码历史查看 操作记录 列表
     *
     * @param map
     * @return
     */
    public static Observable<ResponseJson<List<TraceabilityScanEntity>>> getTraceabilityScanHistoryList(HashMap<String, Object> map) {
        // Uses a literal path and no identity map. The caller's map goes first and the token after
        // it.
        return RestRequest.<ResponseJson<List<TraceabilityScanEntity>>>builder()
                .addPublicParaMap(map)

                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/tbtraceabilitycode/history").restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<TraceabilityScanEntity>>>() {
                }.getType()).requestJson();
    }

    /**
     * 溯源入库 扫码历史查看 操作记录 详情
     *
     * @param
     * @return
     */
    public static Observable<ResponseJson<TraceabilityInfoEntity>> getTraceabilityScanHistoryDetail(String logid) {
        // The logid argument is sent under the key logId, with a capital I, while the other
        // traceability calls use logid.
        return RestRequest.<ResponseJson<TraceabilityInfoEntity>>builder()
                .addPublicPara("logId", logid)

                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/tbtraceabilitycode/historyDetail").restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<TraceabilityInfoEntity>>() {
                }.getType()).requestJson();
    }

    /**
     * 获取动力 bi相关 Token
     *
     * @return
     */
    public static Observable<BiResponse> getEmbedToken(String accessToken, String type, String vendor, String visitor) {

        // Unlike every other method, this uses FormRequest with the base URL from UrlConfig's
        // getPowerBiUrl(), over https. All four values go in the form body and no session token is
        // sent. The reply is parsed straight into BiResponse, not wrapped in ResponseJson.
        return FormRequest.<BiResponse>builder()
                .headUrl(UrlConfig.getInstance().getPowerBiUrl())
                .addBody("AccessToken", accessToken)
                .addBody("vendor", vendor)
                .addBody("visitor", visitor)
                .addBody("type", type)
                .url("echart/get_EmbedToken/").https(true).restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<BiResponse>() {
                }.getType())
                .requestJson();
    }


    /**
     * 动力 BI token
     *
     * @return
     */
    public static Observable<ResponseJson<String>> getToken() {
        // Asks the app's own backend, with the session token, for a String on /powerBi/getToken.
        // The String arrives as the ResponseJson data.
        return RestRequest.<ResponseJson<String>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/powerBi/getToken")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType())
                .requestJson();

    }


    /**
     * 判断经销商是否提交销售明细
     */
    public static Observable<ResponseJson<DealerMainEntity>> getDealerList(HashMap<String, Object> map) {
        // The reply is parsed as a single DealerMainEntity, not a list. The map's filters go
        // first, then the token.
        return RestRequest.<ResponseJson<DealerMainEntity>>builder()
                .addPublicParaMap(map)

                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/user/dealerList")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<DealerMainEntity>>() {
                }.getType())
                .requestJson();

    }

    /**
     * 盘点界面下载 盘点商品列表接口
     */
    public static Observable<ResponseJson<SalesListResEntity>> getNotSignInSalesList() {
        // Sends the token only, and the sales rows come back wrapped in one SalesListResEntity.
        return RestRequest.<ResponseJson<SalesListResEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/sdInSales/getNotSignInSalesList")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<SalesListResEntity>>() {
                }.getType())
                .requestJson();

    }


    /**
     * 获取 T1T2 销量接口
     */
    public static Observable<ResponseJson<SalesListResEntity>> getNotSignInSalesListForT1T2() {
        // Same request as getNotSignInSalesList against the T1T2 path. The reply type is the same,
        // so callers can parse both results alike.
        return RestRequest.<ResponseJson<SalesListResEntity>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/sdInSales/getNotSignInSalesListForT1T2")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<SalesListResEntity>>() {
                }.getType())
                .requestJson();

    }

    /**
     * 保存销售数据
     */


    public static Observable<ResponseJson> sdSaveData(HashMap<String, Object> map) {
        // Posts the caller's map with the token added after it. The reply is parsed with the raw
        // ResponseJson type, so any data part stays untyped.
        return RestRequest.<ResponseJson>builder()
                .addPublicParaMap(map)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/sdInSales/saveData")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson>() {
                }.getType())
                .requestJson();

    }

    /**
     * 效验条码是否合法
     */
    public static Observable<ResponseJson<List<String>>> sdCheckBarcode(String barcode) {
        // Sends one barcode to the /sdInSales check. The reply data is parsed as a list of
        // strings.
        return RestRequest.<ResponseJson<List<String>>>builder()
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/sdInSales/checkBarcode")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<String>>>() {
                }.getType())
                .requestJson();

    }

    /**
     * 效验条码是否合法
     */
    public static Observable<ResponseJson<List<String>>> checkBarcode(String barcode) {
        // Same request and reply type as sdCheckBarcode, aimed at the /checkInSales path instead.
        return RestRequest.<ResponseJson<List<String>>>builder()
                .addPublicPara("barcode", barcode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/checkInSales/checkBarcode")
                .restMethod(RestMethodEnum.POST).setToJsonType(new TypeToken<ResponseJson<List<String>>>() {
                }.getType())
                .requestJson();

    }

    /**
     * 获取所有有效代理商
     *
     * @param map
     * @return
     */
    public static Observable<ResponseJson<List<CustomerEntity>>> getAgentList(HashMap map) {
        // One of the two GET calls. The token is added before the caller's map, as in
        // inventoryDealerList, which is the opposite order to most other map-taking methods here.
        return RestRequest.<ResponseJson<List<CustomerEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url("/inventory/getAgentList")
                .addPublicParaMap(map)
                .restMethod(RestMethodEnum.GET).setToJsonType(new TypeToken<ResponseJson<List<CustomerEntity>>>() {
                }.getType())
                .requestJson();

    }
}
