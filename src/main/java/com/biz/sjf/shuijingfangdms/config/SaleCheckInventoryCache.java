/*
 * Serializes CheckGoodsEntity values into one SPUtils preference file, and clear removes every key
 * in that file.
 */
package com.biz.sjf.shuijingfangdms.config;

import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;
import com.biz.util.GsonUtil;
import com.blankj.utilcode.util.SPUtils;

public class SaleCheckInventoryCache {

    private static String spName = "NUM_CHECK_INVENTORY_SP_NAME";

    public static void save(String orderNum,String product, CheckGoodsEntity entity) {
    // The key is orderNum, an underscore, then product, so A1 and P9 give A1_P9; saving the same
    // pair again overwrites the stored string.
    SPUtils.getInstance(spName).put(orderNum+"_"+product, GsonUtil.toJson(entity));
    }

    public static void clear() {
        SPUtils.getInstance(spName).clear();
    }

}
