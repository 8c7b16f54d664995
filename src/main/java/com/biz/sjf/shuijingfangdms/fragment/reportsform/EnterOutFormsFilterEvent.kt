package com.biz.sjf.shuijingfangdms.fragment.reportsform

/**
 * 功能:过滤选取完成事件
 *
 */
class EnterOutFormsFilterEvent {

}
