package com.biz.sjf.shuijingfangdms.entity

/**
 * One message group. title and isOpen are set by the screen, not by the server.
 */
data class MessageNowItemEntity(
    var title: String?,
    var isOpen: Boolean = false,
    var messageTitle: String?,
    var messageList: List<MessageNowContentItemEntity>?
)
