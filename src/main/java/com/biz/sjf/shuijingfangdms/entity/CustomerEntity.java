/*
 * Holds a customer's name, code and numeric status, and turns the status into the label shown in
 * the list.
 */
package com.biz.sjf.shuijingfangdms.entity;

/**
 * One customer of the inventory check. Only status 1 (enabled) may go on to the check.
 */
public class CustomerEntity {

    private String name;
    private String code;
    private int status;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The raw value; compare it with 1 to decide whether the check may start.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Status 1 reads "启用"; every other value, 0 included, reads "禁用".
     */
    public String getStatusString() {
        return status == 1 ? "启用" : "禁用";
    }
}
