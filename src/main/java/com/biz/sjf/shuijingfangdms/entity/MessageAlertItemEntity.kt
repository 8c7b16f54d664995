/*
 * One alert message: id, title and content, each nullable.
 */
package com.biz.sjf.shuijingfangdms.entity

data class MessageAlertItemEntity(
    var messageId:String?,
    var messageTitle:String?,
    var messageContent:String?
)
