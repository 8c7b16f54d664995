package com.biz.sjf.shuijingfangdms.event;

//盘库的事件
public class InventoryEvent {
}
