package com.biz.sjf.shuijingfangdms.entity

/**
 * 商品实体类
 */

data class Craft(
        val productCode:String?,
        val productName:String?,
        val engravingType:String?,
        val textProcess:String,
        val textColor:String,
        val engravingTxt: String)
