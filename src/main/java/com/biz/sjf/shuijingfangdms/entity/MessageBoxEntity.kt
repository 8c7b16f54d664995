package com.biz.sjf.shuijingfangdms.entity

/**
 * Every category is nullable, so an absent category stays null; totalNotReadNum defaults to 0.
 */
data class MessageBoxEntity(
    var waitForSign: MessageBoxItemEntity?, //待签收
    var negativeStorage: MessageBoxItemEntity?, //负库存提醒
    var availStorageOffset: MessageBoxItemEntity?, //可用库存不平
    var questionaire: MessageBoxItemEntity?, //问卷
    var annoucement: MessageBoxItemEntity?, //公告通知
    var oneMonthNotSign: MessageBoxItemEntity?, //一个月未签收验货提醒
    var abnormalWarehousing: MessageBoxItemEntity?, //异常入库提醒
    var inconsistentReceipt: MessageBoxItemEntity?, //进销差异
    var totalNotReadNum: Int = 0,
    var currentDay: String?
)
