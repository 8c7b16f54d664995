package com.biz.sjf.shuijingfangdms.entity

/**
 * One day of messages. Every group is nullable, so an absent group stays null and is left out of
 * the list; currentDay is "yyyy-MM-dd".
 */
data class MessageNowEntity(
    var waitForSign: MessageNowItemEntity?, //待签收
    var negativeStorage: MessageNowItemEntity?, //负库存
    var availStorageOffset: MessageNowItemEntity?, //可用库存差异
    var questionaire: MessageNowItemEntity?, //问卷
    var annoucement: MessageNowItemEntity?, //公告
    var currentDay: String?
)
