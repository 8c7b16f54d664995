/*
 * Holds shared codes for object types, scan operations, shipment types, push message types and
 * barcode status. It also has helpers that compare the logged-in user's object type with the
 * object-type codes.
 */
package com.biz.sjf.shuijingfangdms.base;

import com.biz.sjf.shuijingfangdms.model.UserModel;

public class Config {

    //终端类型的对象类型（1、SD；2、酒厂T1；3、经销商，T2；4、小店）
    public static final int OBJ_TYPE_SD = 1;
    public static final int OBJ_TYPE_T1 = 2;
    public static final int OBJ_TYPE_T2 = 3;
    public static final int OBJ_TYPE_XS = 4;

    //扫码类型 1：出货 2：入库 3：盘点 4：退货 5：调拨 6:转List 7:期初 8:团购
    public static final int SCAN_CODE_OUT                   = 1;
    public static final int SCAN_CODE_WAREHOUSING           = 2;
    public static final int SCAN_CODE_CHECK                 = 3;
    public static final int SCAN_CODE_RETURN_GOODS          = 4;
    public static final int SCAN_CODE_ALLOCATION            = 5;
    public static final int SCAN_CODE_TRANSFER              = 6;
    public static final int SCAN_CODE_BEGINNING_CHECK       = 7;
    public static final int SCAN_CODE_GROUP_BUY             = 8;
    public static final int SCAN_CODE_WAREHOUSING_ING = 20;

    //出货类型 1:经销商出货；2:小店出货；3:团购出货；4:KA出货；5:其他出货
    public static final int SCAN_CODE_OUT_TYPE_T1 = 1;
    public static final int SCAN_CODE_OUT_TYPE_SHOP = 2;
    public static final int SCAN_CODE_OUT_TYPE_GROUPON = 3;
    public static final int SCAN_CODE_OUT_TYPE_KA = 4;
    public static final int SCAN_CODE_OUT_TYPE_OTHER = 5;

    //极光推送
    public static final String JPUSH_B_TYPE_UPDATA = "1";   //bType：1更新接口
    public static final String JPUSH_B_TYPE_NOTICE = "2";   //bType：2消息接口

    /**
     * Barcode status codes are strings, so they must be compared with equals, not ==.
     */
    public static final String BARCODE_STATUS_ALL       = "all";    //所有码
    public static final String BARCODE_STATUS_NORMAL    = "0";      //正常码
    public static final String BARCODE_STATUS_EXCEPTIONS= "1";      //异常码

    public static final int ENTER_OUT_FORMS_REPORT = 8;
    public static final int NOW_INVENTORY_REPORT = 9;

    /**
     * 判断是否 T1 或 T2
     */
    public static boolean isT1T2() {
        // True when the logged-in object type is 2 or 3. The chain dereferences whatever
        // getLoginInfo returns, so login info must be present.
        return UserModel.getInstance().getLoginInfo().getObjType() == OBJ_TYPE_T2||UserModel.getInstance().getLoginInfo().getObjType() == OBJ_TYPE_T1;
    }

    /**
     * 判断是否 SD
     */
    public static boolean isSD() {
        // Each helper reads the user model again on every call instead of caching it, so the
        // result follows the current login.
        return UserModel.getInstance().getLoginInfo().getObjType() == OBJ_TYPE_SD;
    }

    /**
     * 判断是否 T1
     */
    public static boolean isT1() {
        return UserModel.getInstance().getLoginInfo().getObjType() == OBJ_TYPE_T1;
    }

}
