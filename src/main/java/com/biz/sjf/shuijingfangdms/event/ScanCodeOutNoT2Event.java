package com.biz.sjf.shuijingfangdms.event;

//扫描出货运单得不属于自己的码产生的事件
public class ScanCodeOutNoT2Event {
}
