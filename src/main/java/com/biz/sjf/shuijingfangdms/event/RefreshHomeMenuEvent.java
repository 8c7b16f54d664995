package com.biz.sjf.shuijingfangdms.event;

/**
 * 修改主页入口图标
 *
 */
public class RefreshHomeMenuEvent {
}
