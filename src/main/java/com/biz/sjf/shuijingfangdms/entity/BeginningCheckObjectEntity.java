/*
 * A read-only name and code pair; with no setters, both stay null unless a JSON mapper writes the
 * fields.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One object of the beginning inventory check. The code goes on to the scan screen as
 * KEY_PARAMS3.
 */
public class BeginningCheckObjectEntity {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
