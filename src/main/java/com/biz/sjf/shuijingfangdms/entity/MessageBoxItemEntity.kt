package com.biz.sjf.shuijingfangdms.entity

import android.text.TextUtils

data class MessageBoxItemEntity(
    var messages: List<MessageBoxContentEntity>?,
    var isOpen: Boolean = false,
    var title: String?,
    var notReadNum: Int = 0,
    var type: String = "",
    var titleChild: String = ""
) {
    /**
     * Only the first message's time is shown; a null or empty messages list gives an empty string.
     */
    fun getShowTime(): String {
        messages?.let {
            if (it.size > 0) {
                return it[0].showTime
            }
        }
        return ""
    }

    fun getMessageTitle(): String {
        var messageTitle = messages?.let {
            if (it.size > 0) {
                return@let it[0].messageTitle
            }
            return@let ""
        }
        // TextUtils.isEmpty treats null as empty, so reaching the !! means messageTitle is
        // non-null and non-empty.
        if (!TextUtils.isEmpty(messageTitle)) return messageTitle!!

        // Fall back to the content of the first item of the first message
        messages?.let {
            if (it.size > 0) {
                it[0]?.messageList?.let { list ->
                    if (list.size > 0) {
                        return list[0]?.content ?: ""
                    }
                }
                // A first message without a non-empty messageList gives an empty string; later
                // messages are never checked.
                return ""
            }
        }
        return ""
    }
}
