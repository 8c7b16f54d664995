/*
 * One message-box entry with its items and link; showTime reformats the raw time through
 * TimeShowUtil on every read.
 */
package com.biz.sjf.shuijingfangdms.entity

import com.biz.sjf.shuijingfangdms.fragment.message.TimeShowUtil

data class MessageBoxContentEntity(
    var time:String?,
    var messageTitle:String?,
    var messageList:List<MessageNowContentItemEntity>?,
    var id:String?,
    var url:String?
){
    val showTime
        get() = TimeShowUtil.getTimeFormatText(time)
}
