package com.biz.sjf.shuijingfangdms.entity

/**
 * Both fields may be null, so every reader has to handle a missing value.
 */
data class MessageNowContentItemEntity(
    var boxAndCas: String?,
    var content: String?
)
