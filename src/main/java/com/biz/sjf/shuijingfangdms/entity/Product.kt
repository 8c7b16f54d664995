package com.biz.sjf.shuijingfangdms.entity

/**
 * One product of a group-buy order. planUnit and actUnit are the planned and shipped amounts as
 * text; actUnit is null before anything was shipped. outBoxNum/outCaseNum are the planned counts,
 * boxNum/caseNum the scanned ones.
 */
data class Product(
    var productName: String?,
    var productCode: String?,
    var planUnit: String?,
    var actUnit: String?,
    var outBoxNum: String?,
    var boxNum: String?,
    var outCaseNum: String?,
    var caseNum: String?
)
