/*
 * Has no setters or constructor arguments, so both fields stay null until a JSON mapper fills
 * them.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One allocation or transfer source. The code goes on to the scan screen as KEY_PARAMS3.
 */
public class AllocationAndTransferEntity {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
