/*
 * Wraps the list of alert messages; the list may be null.
 */
package com.biz.sjf.shuijingfangdms.entity

data class MessageAlertEntity(
var messageList:List<MessageAlertItemEntity>?
)
