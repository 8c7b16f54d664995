/*
 * Holds one product's code, name and two typed counts. Only the counts have setters, so a screen
 * edits boxNum and caseNum in place while code and name stay as received.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One product of a quantity check. The counts are strings as typed by the user; an empty count
 * means nothing has been entered yet. The whole object is also stored as JSON and sent back to
 * the server, so the field names are the JSON names.
 */
public class CheckGoodsEntity {

    private String productCode;
    private String productName;
    private String boxNum;
    private String caseNum;

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getBoxNum() {
        return boxNum;
    }

    /**
     * Stores the text as given; nothing here parses it or checks its range, so a non-numeric value
     * is kept unchanged.
     */
    public void setBoxNum(String boxNum) {
        this.boxNum = boxNum;
    }

    public String getCaseNum() {
        return caseNum;
    }

    public void setCaseNum(String caseNum) {
        this.caseNum = caseNum;
    }
}
