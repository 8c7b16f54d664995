/*
 * Wraps a list of CheckGoodsEntity passed at construction. The getter returns that same list
 * reference, not a copy.
 */
package com.biz.sjf.shuijingfangdms.event;

import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;

import java.util.List;

//选择寄存货品的事件
public class SelectCheckGoodsEvent {

    private List<CheckGoodsEntity> checkGoodsList;

    public SelectCheckGoodsEvent(List<CheckGoodsEntity> checkGoodsList) {
        this.checkGoodsList = checkGoodsList;
    }

    public List<CheckGoodsEntity> getCheckGoodsList() {
        return checkGoodsList;
    }
}
