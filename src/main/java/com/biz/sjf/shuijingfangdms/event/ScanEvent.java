package com.biz.sjf.shuijingfangdms.event;

//扫描到了事件
public class ScanEvent {
}
