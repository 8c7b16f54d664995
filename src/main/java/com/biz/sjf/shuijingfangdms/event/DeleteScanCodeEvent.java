package com.biz.sjf.shuijingfangdms.event;

//删除轨迹扫码事件
public class DeleteScanCodeEvent {
}
