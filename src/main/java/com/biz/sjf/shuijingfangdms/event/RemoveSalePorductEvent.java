package com.biz.sjf.shuijingfangdms.event;

/*
入库销售单中删除一行销售单产品事件
 */
public class RemoveSalePorductEvent {
}
