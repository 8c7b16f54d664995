package com.biz.sjf.shuijingfangdms.event;

//手持机入库销售单状态改变事件
public class SDInStorageSaveEvent {
}
