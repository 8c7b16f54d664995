package com.biz.sjf.shuijingfangdms.entity

/**
 * One scanned barcode of a group-buy order product.
 */
data class ScanCodeItemEntity(
    var barcode: String?,
    var barcodeType: String?,
    var status: String?
)
