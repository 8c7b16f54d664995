/*
 * Records one error code entry with its product, scan node, code type, scan time, order and
 * exception type, plus a selection flag.
 */
package com.biz.sjf.shuijingfangdms.entity;

public class ErrorCodeEntity {

    public String barCode;//出错码
    public String productCode;//产品代码
    public String productName;//产品名
    public String scanNode;//扫码节点
    public String barCodeType;//条码类型
    public long scanTime;
    public String orderNum;
    public String exceptionType;//异常类型
    public boolean isSelected = false;//是否选中
}
